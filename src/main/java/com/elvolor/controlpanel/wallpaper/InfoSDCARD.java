/*
 * Shows total and free space of the external storage directory as two labels and a bar filled to
 * the free fraction, in the same layout as the RAM panel. add() builds and attaches the sprites
 * and texts, creates a StatFs for the directory, caches the total label in GB, and does a first
 * refresh. update() calls setText(), which at most every ten seconds re-stats the path and
 * rewrites the free label and the bar. Layout and refresh are skipped while the sprites are null,
 * before add() or after remove().
 */
package com.elvolor.controlpanel.wallpaper;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import java.io.File;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoSDCARD implements IInfoBlock 
{
	SpriteDither spriteBack;
	Text textTotal;
	Text textFree;
	Sprite spriteFullRange;
	Sprite spriteCurrentRange;
	
    StatFs stat; 
    File path;
    
    String strTotal;
    Float totalInternal;
	
	LiveWallpaperService lwp;
	
	/**
	 * Time of the last refresh in milliseconds; 0 lets the first call through the ten-second gate.
	 */
	long lastUpdate = 0;
	
	float WIDTH = 6f;
	float HEIGHT = 1.5f;
	
	float x = 0;
	float y = 0;

	@SuppressLint("NewApi")
	@Override
	public void add(LiveWallpaperService lwp) 
	{
		this.lwp = lwp;
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		spriteFullRange = new Sprite(0, 0, getRealWidth()*0.9f, getRealHeight()*0.25f, lwp.regionElemGray, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteFullRange);
		
		spriteCurrentRange = new Sprite(0, 0, getRealWidth()*0.9f, getRealHeight()*0.25f, lwp.regionElem, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteCurrentRange);
		
		// The placeholder's length sets how many characters this Text can hold later.
		textTotal = new Text(0, 0, lwp.fontSmall, "Total SDCRAD 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textTotal);
		
		textFree = new Text(0, 0, lwp.fontSmall, "Free SDCARD 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textFree);
		
		
        // The StatFs is made once here and re-read by each refresh in setText().
        path = Environment.getExternalStorageDirectory();
        stat = new StatFs(path.getPath());
        
        long total = 1;
        
        // Before API 18 only the int block getters are used, so both are cast to long before
        // multiplying to keep large volumes from overflowing int.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 )
        {
        	total = ((long)stat.getBlockSize() * (long)stat.getBlockCount());
        }
        else
        {
        	total = stat.getTotalBytes();
        }
        
        // total / (1024 * 1024) is long division giving whole MB: 31914983424 bytes become 30436
        // MB, then 29.72 GB after the float division and formatting.
        totalInternal = (float) (total / (1024 * 1024));
        totalInternal = totalInternal / 1024;

        strTotal = "Total SDCARD " + Float2String2Digits(totalInternal); 
        strTotal += " Gb";
        
        setText();
        // setText just stamped lastUpdate with the current time; resetting it lets the first
        // update() refresh at once instead of waiting ten seconds.
        lastUpdate = 0;
	}
	
	/**
	 * Truncates to two decimals: 29.7226 becomes 2972, then "29.72".
	 */
	private String Float2String2Digits(float total)
	{
        long tmp = (long)(total * 100);
        float tmp2 = (float)tmp / 100;
        return Float.toString(tmp2);
	}

	@Override
	public void add(LiveWallpaperService lwp, Sensor sensor) 
	{
	}

	@Override
	public void remove() 
	{
		if (null != spriteBack)
		{
			spriteBack.detachSelf();
			spriteBack = null;
		}
		if (null != spriteFullRange)
		{
			spriteFullRange.detachSelf();
			spriteFullRange = null;
		}
		if (null != spriteCurrentRange)
		{
			spriteCurrentRange.detachSelf();
			spriteCurrentRange = null;
		}
		if (null != textTotal)
		{
			textTotal.detachSelf();
			textTotal = null;
		}
		if (null != textFree)
		{
			textFree.detachSelf();
			textFree = null;
		}
	}

	@Override
	public void setSensor(Sensor sensor) 
	{
	}

	@Override
	public Sensor getSensor() 
	{
		return null;
	}

	@Override
	public void setPosition(float x, float y) 
	{
		this.x = x;
		this.y = y;
		if (null != spriteBack &&
			null != textTotal && 
			null != textFree &&
			null != spriteCurrentRange &&
			null != spriteFullRange)
		{
			spriteBack.setPosition(x, y);
			// The coloured bar is re-centred here; the next refresh left-aligns it again, which
			// may take up to ten seconds.
			spriteCurrentRange.setPosition(x, y);
			spriteFullRange.setPosition(x, y);
			textTotal.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.5f + textTotal.getWidth() * 0.55f, 
					spriteBack.getY() + spriteBack.getHeight() * 0.5f - textTotal.getHeight() * 0.85f);
			textFree.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.5f + textFree.getWidth() * 0.55f, 
					spriteBack.getY() - spriteBack.getHeight() * 0.5f + textFree.getHeight() * 0.85f);
		}
	}

	@Override
	public float getX() 
	{
		return x;
	}

	@Override
	public float getY() 
	{
		return y;
	}

	@Override
	public float getWidthInUnity() 
	{
		return WIDTH;
	}

	@Override
	public float getHeightInUnity() 
	{
		return HEIGHT;
	}
	
	@Override
	public float getRealWidth() 
	{
		return WIDTH * App.ONEUNITY;
	}

	@Override
	public float getRealHeight() 
	{
		return HEIGHT * App.ONEUNITY;
	}

	@Override
	public void touch(int action, float x, float y) 
	{
	}

	@Override
	public void update(float[] values) 
	{
		setText();
	}

	@SuppressLint("NewApi")
	private void setText()
	{
		// refresh at most every 10 seconds
		long now = System.currentTimeMillis();
		if (now - lastUpdate >= 10000)
		{
			// The stamp is taken before the null check, so a call after remove() still uses up the
			// ten-second window.
			lastUpdate = now;
			if (null != textTotal && null != textFree && null != spriteCurrentRange) 
			{
		        stat.restat(path.getPath());
		        long free = 1;
		        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 )
		        {
		        	free = ((long)stat.getBlockSize() * (long)stat.getAvailableBlocks());
		        }
		        else
		        {
		        	free = stat.getAvailableBytes();
		        }
	        	float freeInternal = (float) (free / (1024 * 1024));
	        	freeInternal = freeInternal / 1024;
		        String strFree = "Free SDCARD " + Float2String2Digits(freeInternal);
		        strFree += " Gb";
		        textTotal.setText(strTotal);
		        textFree.setText(strFree);
		        
		        // Guards the division; when the total rounds down to 0 MB the bar keeps its last
		        // scale.
		        if (totalInternal > 0)
		        {
		            float scale = freeInternal / totalInternal;
		            spriteCurrentRange.setScaleX(scale);
		            // Same left-alignment as the RAM bar: the centre moves to the grey bar's left
		            // edge plus half the scaled width.
		            spriteCurrentRange.setPosition(spriteFullRange.getX() - spriteFullRange.getWidth() * 0.5f + spriteCurrentRange.getWidth() * scale * 0.5f, spriteFullRange.getY());
		        }
			}
		}
	}	
}
