/*
 * Shows a panel with total and free RAM as two text lines, plus a bar whose coloured part is free
 * memory's share of the total. add() builds the sprites and texts and attaches them to the shared
 * scene. It then reads the total once from /proc/meminfo and caches its label. Each update() asks
 * ActivityManager for available memory and rewrites the free label and the bar. setPosition() lays
 * everything out around a centre point and remove() detaches it all; the null checks make layout
 * and refresh do nothing before add() or after remove().
 */
package com.elvolor.controlpanel.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import java.io.RandomAccessFile;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoMemory implements IInfoBlock 
{
	SpriteDither spriteBack;
	Text textTotal;
	Text textFree;
	Sprite spriteFullRange;
	Sprite spriteCurrentRange;
	
	ActivityManager activityManager;
	ActivityManager.MemoryInfo mi;
	
	LiveWallpaperService lwp;
	
	/**
	 * Size in layout units; getRealWidth and getRealHeight multiply these by App.ONEUNITY to get
	 * scene size.
	 */
	float WIDTH = 4.5f;
	float HEIGHT = 1.5f;
	
	float x = 0;
	float y = 0;

	String totalMemory = "";
	/**
	 * Starts at 1 and holds the total in GB after add(); setText divides the free amount by it to
	 * get the bar's fill fraction.
	 */
	float totalMemoryFloat = 1;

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
		
		// The wide placeholder string sets how many characters this AndEngine Text can hold later,
		// so the real labels must not be longer.
		textTotal = new Text(0, 0, lwp.fontSmall, "Total RAM 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textTotal);
		
		textFree = new Text(0, 0, lwp.fontSmall, "Free RAM 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textFree);
		
		mi = new ActivityManager.MemoryInfo();
        activityManager = (ActivityManager) lwp.getSystemService(Context.ACTIVITY_SERVICE);
		
        // kB from /proc/meminfo converted to Gb
        totalMemoryFloat = this.getTotalMemory();
        // Example: 3906250 kB / 1024 / 1024 ≈ 3.7253, shown as "3.72".
        totalMemoryFloat /= 1024;
        totalMemoryFloat /= 1024;
        
        totalMemory = "Total RAM " + Float2String2Digits(totalMemoryFloat); 
        totalMemory += " Gb";
        
        setText();
	}
	
	/**
	 * Cuts rather than rounds to two decimals: 3.729 becomes 372.9, then 372, then 3.72.
	 * Float.toString drops trailing zeros, so 3.70 shows as "3.7".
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
			// The coloured bar is re-centred here; setText moves it back to start at the grey
			// bar's left edge on its next run.
			spriteCurrentRange.setPosition(x, y);
			spriteFullRange.setPosition(x, y);
			// Both labels are offset from the background's edges, computed from its centre
			// coordinates, one near each horizontal edge.
			textTotal.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.5f + textTotal.getWidth() * 0.6f, 
					spriteBack.getY() + spriteBack.getHeight() * 0.5f - textTotal.getHeight() * 0.85f);
			textFree.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.5f + textFree.getWidth() * 0.6f, 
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

	@SuppressWarnings("deprecation")
	private void setText()
	{
		if (null != textTotal && null != textFree ) 
		{
			if (null != activityManager)
			{
				textTotal.setText(totalMemory);
	        	activityManager.getMemoryInfo(mi);
	            // availMem is in bytes, and the two long divisions drop it to whole MB before the
	            // float division: 1610612736 bytes gives 1536 MB, then 1.5 GB.
	            long avaliableMemory = mi.availMem/1024;
	            float tmp = avaliableMemory/1024/1024f;
	            textFree.setText("Free RAM " + Float2String2Digits(tmp) + " Gb");
	            // With 1.5 GB free of 3.7253 GB the scale is about 0.40.
	            float scale = tmp / totalMemoryFloat;
	            
	            spriteCurrentRange.setScaleX(scale);
	            // setScaleX shrinks the bar around its centre and getWidth stays unscaled. So the
	            // centre is moved to the grey bar's left edge plus half the scaled width, keeping
	            // both bars left-aligned.
	            spriteCurrentRange.setPosition(spriteFullRange.getX() - spriteFullRange.getWidth() * 0.5f + spriteCurrentRange.getWidth() * scale * 0.5f, spriteFullRange.getY());
			}
		}
	}	
	
	// Reads the MemTotal value (in kB) from the first line of /proc/meminfo
	private long getTotalMemory() 
	{
	    RandomAccessFile reader; 
	    
		// Returned when the first token of the line lacks "total", or when reading or parsing
		// throws.
		long l = 0;

		try 
		{
			reader = new RandomAccessFile("/proc/meminfo", "r");
            String tmp = reader.readLine();
    	    reader.close();

            // Splitting on single spaces turns the padding into empty tokens, which the length
            // check skips. The "kB" token fails to parse, so the first numeric token wins.
            String[] toks = tmp.split(" ");
            if (toks[0].toLowerCase().contains("total") )
            {
                for (int i=1; i<toks.length;i++)
                {
                    if (toks[i].length()>1)
                    {	                    	
                    	try
                    	{
                        	l = Long.parseLong(toks[i]);
                        	return l;
                    	}
                    	catch (Exception e)
                    	{
                    	}
                    }
                }
                
        		return Long.parseLong(toks[9]);  
            }
            else
            {
            	return l;
            }
		} 
		catch (Exception e)
		{
			return l;
		}
	}
}
