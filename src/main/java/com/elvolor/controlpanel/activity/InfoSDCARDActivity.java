/*
 * Shows external storage as a panel: a background, a gray full-length bar with a scaled free-space
 * bar over it, and total and free text lines. add builds the entities and computes total capacity
 * once from a StatFs on the external storage directory. Before API 18 it uses block size times
 * block count; on later versions it uses getTotalBytes. setText re-stats the same path for
 * available space and redraws, but it runs at most once every ten seconds, tracked by lastUpdate.
 * setPosition and remove follow the same null-guarded pattern as the other panels. The sensor
 * methods are empty.
 */
package com.elvolor.controlpanel.activity;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import java.io.File;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoSDCARDActivity implements IInfoBlockActivity {

	StartControlActivity lwp;
	SpriteDither spriteBack;
	Sprite spriteFullRange;
	Sprite spriteCurrentRange;
	Text textTotal;
	Text textFree;
	
	File path;
	StatFs stat;
	/**
	 * Boxed Float; it is unboxed in the greater-than-zero check in setText, which only runs once
	 * add has set it.
	 */
	Float totalInternal;
	long lastUpdate = 0;
	
	String strTotal ;
	float WIDTH = 6.0f;
	float HEIGHT = 1.5f;
	
	float x = 0, y = 0;
	@SuppressLint("NewApi")
	@Override
	public void add(StartControlActivity lwp) {
		this.lwp = lwp;
		
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),lwp.regionBack,lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		spriteFullRange = new Sprite(0, 0, getRealWidth()*0.9f, getRealHeight()*0.25f,lwp.regionElemGray,lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteFullRange);

		spriteCurrentRange = new Sprite(0, 0, getRealWidth()*0.9f, getRealHeight()*0.25f,lwp.regionElem,lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteCurrentRange);

		// The initial string fixes the Text's character capacity in AndEngine, so later totals
		// must not exceed its length.
		textTotal = new Text(0, 0, lwp.fontSmall, "Total SDCRAD 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textTotal);
		
		textFree = new Text(0, 0, lwp.fontSmall, "Free SDCARD 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textFree);
		
		path = Environment.getExternalStorageDirectory();
		// StatFs is made once; each refresh of free space re-reads it.
		stat = new StatFs(path.getPath());
		long total = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) 
        {
        	// Both factors are cast to long before multiplying, since block size times block count
        	// can pass the int range. For example, 4096 times 8000000 is about 32.8 billion.
        	total = ((long) stat.getBlockSize() * (long) stat.getBlockCount());
        } 
        else
        {
        	total = stat.getTotalBytes();
        }
		
		// Integer division first truncates to whole megabytes, then dividing by 1024 gives
		// gigabytes. For example, 32768000000 bytes gives 31250 MB, then 30.52.
		totalInternal = (float)(total/1048576);
		
		totalInternal = totalInternal / 1024.0f;
		
		strTotal = "Total SDCARD "+Float2String2Digits(totalInternal)+" Gb";
		// lastUpdate is 0 here, so this first call passes the ten-second throttle and fills the
		// texts.
		setText();
		// The reset lets the first update after add refresh right away instead of waiting ten
		// seconds.
		lastUpdate = 0;
	}

	
	private String Float2String2Digits(float total){
		long tmp = (long)(total*100);
		float tmp2 = tmp /100.0f;
		return Float.toString(tmp2);
	}
	
	@Override
	public void remove() {
		if(spriteBack!=null){
			spriteBack.detachSelf();
			spriteBack = null;
		}
		
		if(spriteFullRange!=null){
			spriteFullRange.detachSelf();
			spriteFullRange = null;
		}
		
		if(spriteCurrentRange!=null){
			spriteCurrentRange.detachSelf();
			spriteCurrentRange = null;
		}

		if(textTotal!=null){
			textTotal.detachSelf();
			textTotal = null;
		}
		
		if(textFree!=null){
			textFree.detachSelf();
			textFree = null;
		}
		
	}

	@Override
	public void add(StartControlActivity lwp, Sensor sensor) {

	}

	@Override
	public void setSensor(Sensor sensor) {

	}

	@Override
	public Sensor getSensor() {
		return null;
	}

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		
		if(spriteBack!=null && textTotal!=null && textFree!=null && spriteCurrentRange!=null && spriteFullRange!=null){
			spriteBack.setPosition(x, y);

			spriteCurrentRange.setPosition(x, y);
			spriteFullRange.setPosition(x, y);

				// Same centre-based layout as the memory panel, but with each text centre 0.55 of
				// its width right of the left edge.
				textTotal.setPosition(spriteBack.getX()-spriteBack.getWidth()*0.5f+textTotal.getWidth()*0.55f,spriteBack.getY()+ spriteBack.getHeight()*0.5f-textTotal.getHeight()*0.85f);
				textFree.setPosition(spriteBack.getX()-spriteBack.getWidth()*0.5f+textFree.getWidth()*0.55f,spriteBack.getY()-spriteBack.getHeight()*0.5f+textFree.getHeight()*0.85f);

		}		
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getWidthInUnity() {
		return WIDTH;
	}

	@Override
	public float getHeightInUnity() {
		return HEIGHT;
	}

	@Override
	public float getRealWidth() {
		return WIDTH * App.ONEUNITY;
	}

	@Override
	public float getRealHeight() {
		return HEIGHT * App.ONEUNITY;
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
		if(now - lastUpdate<10000){
			return;
		}
		
		lastUpdate = now;
		
		
		if(textTotal!=null && textFree!=null && spriteCurrentRange!=null){
			// Refreshes the cached StatFs figures so that available space reflects the current
			// state.
			stat.restat(path.getPath());
			long free = 0;
			
			 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) 
		        {
		        	free = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
		        } 
		        else
		        {
		        	free =  stat.getAvailableBytes();
		        }			
				// Truncated to whole megabytes, then to gigabytes, just as the total is computed
				// in add.
				float freeInternal = (float)(free/1048576);
				freeInternal /=1024.0;
				
				String strFree = "Free SDCARD "+Float2String2Digits(freeInternal)+" Gb";
				
				textTotal.setText(strTotal);
				textFree.setText(strFree);
				
				// Skips the bar when total capacity is zero, so the scale is never a division by
				// zero.
				if(totalInternal>0){
					float scale = freeInternal/totalInternal;
					spriteCurrentRange.setScaleX(scale);
					// Moves the scaled bar's centre so that its left edge stays on the full bar's
					// left edge.
					spriteCurrentRange.setPosition(spriteFullRange.getX()-spriteFullRange.getWidth()*0.5f+spriteCurrentRange.getWidth()*scale*0.5f, spriteFullRange.getY());
				}
				
		}
	}

	@Override
	public void touch(int type, float x, float y) {}
}
