/*
 * Shows total and free space of the device data directory as two text lines and a bar. The bar's
 * coloured part shows the free fraction of a grey full-length bar. add measures the total once
 * with StatFs and caches its label, while setText re-measures free space at most every 10 seconds,
 * however often update is called. setPosition centres all sprites on the block and pins the texts
 * near its top and bottom edges. setText then shifts the coloured bar so its left edge meets the
 * grey bar's.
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

public class InfoInternalStorageActivity implements IInfoBlockActivity{

	float WIDTH = 8;
	float HEIGHT = 1.5f;
	StatFs stat;
	long lastUpdate = 0;
	
	float x = 0;
	float y = 0;
	String strTotal;
	Float totalInternal;
	File path; 
	
	SpriteDither spriteBack;
	Sprite spriteFullRange;
	Sprite spriteCurrentRange;
	Text textTotal;
	Text textFree;
	
	StartControlActivity lwp;

	@SuppressLint("NewApi")
	public void add(StartControlActivity lwp) {
		
		this.lwp = lwp;
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), 
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		spriteFullRange = new Sprite(0, 0, getRealWidth()*0.9f, getRealHeight()*0.25f, lwp.regionElemGray, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteFullRange);
		spriteCurrentRange = new Sprite(0, 0, getRealWidth() * 0.9f, getRealHeight()*0.25f, lwp.regionElem, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteCurrentRange);
		
		textTotal = new Text(0, 0, lwp.fontSmall, "Total internal storage 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textTotal);

		textFree = new Text(0, 0, lwp.fontSmall, "Free internal storage 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textFree);
		
				
		path = Environment.getDataDirectory();
		stat = new StatFs(path.getPath());
		long total;
		
		// Below API 18 the byte count is block size times block count, with the first factor cast
		// to long so the product is computed in long.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			total = (long) stat.getBlockSize() * stat.getBlockCount();
		} else {
			total = stat.getTotalBytes();
		}
		
		// тотал на данный момент
		totalInternal = (float) (total / (1024 * 1024));
		totalInternal = totalInternal / 1024f;
		strTotal = "Total internal storage " + Float2String2Digits(totalInternal) + " Gb";
		
		setText();
		
		// setText has just stamped lastUpdate, so resetting it here lets the first update call
		// refresh the labels again at once.
		lastUpdate = 0;
	}
	
	/**
	 * Truncates rather than rounds: 12.3456 becomes 1234 and then "12.34", and a whole value such
	 * as 3 prints as "3.0".
	 */
	private String Float2String2Digits(float tmpFloat) {
		// truncate to two decimal places
		long tmpNum = (long)(tmpFloat*100);
		float tmp = ((float)tmpNum) / 100;
		return Float.toString(tmp);
	}
	
	public void remove() {
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}
		if (spriteFullRange != null) {
			spriteFullRange.detachSelf();
			spriteFullRange = null;
		}
		if (spriteCurrentRange != null) {
			spriteCurrentRange.detachSelf();
			spriteCurrentRange = null;
		}
		if (textTotal != null) {
			textTotal.detachSelf();
			textTotal = null;
		}
		if (textFree != null) {
			textFree.detachSelf();
			textFree = null;
		}

	}
	
	public void add(StartControlActivity lwp, Sensor sensor) {
		
	}

	public void setSensor(Sensor sensor) {
		
	}

	public Sensor getSensor() {
		return null;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		if (spriteBack != null && textTotal != null 
				&& textFree != null && spriteCurrentRange != null
				&& spriteFullRange != null) {
			spriteBack.setPosition(x, y);
			spriteCurrentRange.setPosition(x, y);
			spriteFullRange.setPosition(x, y);
			
			// Each text's left edge sits 5% of its own width in from the block's left edge. The
			// total line is offset inward from one horizontal edge, and the free line from the
			// other, by 0.85 of its own height.
			textTotal.setPosition(spriteBack.getX() - spriteBack.getWidth() * (0.5f) + textTotal.getWidth()*0.55f,
					spriteBack.getY() + spriteBack.getHeight()*(0.5f) - textTotal.getHeight()*0.85f);
			
			textFree.setPosition(spriteBack.getX() - spriteBack.getWidth() * (0.5f) + textFree.getWidth()*0.55f,
					spriteBack.getY() - spriteBack.getHeight()*(0.5f) + textFree.getHeight()*0.85f);
			
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidthInUnity() {
		return WIDTH;
	}

	public float getHeightInUnity() {
		return HEIGHT;
	}

	public float getRealWidth() {
		return WIDTH * App.ONEUNITY;
	}

	public float getRealHeight() {
		return HEIGHT * App.ONEUNITY;
	}

	public void update(float[] values) {
		setText();
	}
	
	@SuppressLint("NewApi")
	private void setText(){
		// не чаще чем каждые 10 секунд
		long now = System.currentTimeMillis();
        if ((now - lastUpdate) >= 10000) {
            lastUpdate = now;
            
            if (textTotal != null && textFree != null && spriteCurrentRange != null){
            	// restat reloads the figures for the same path, so the StatFs built in add is
            	// reused.
            	stat.restat(path.getPath());
    			long free;
    			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
    				free = (long) stat.getBlockSize() * stat.getAvailableBlocks();
    			} else {
    				free = stat.getAvailableBytes();
    			}
    			
    			// свободно на данный момент
                float freeInternal = free / (1024 * 1024);
                freeInternal = freeInternal / 1024f;
                
                String strFree = "Free internal storage " + Float2String2Digits(freeInternal) + " Gb";
                
            	textTotal.setText(strTotal);
            	textFree.setText(strFree);
            	//свободно/максимум
            	if (totalInternal > 0){
	            	float scale = freeInternal / totalInternal;
	            	spriteCurrentRange.setScaleX(scale);
	            	//спозиционировать сразу, с учетом увеличения размеров
	            	spriteCurrentRange.setPosition(spriteFullRange.getX()-spriteFullRange.getWidth()*0.5f +
	            			spriteCurrentRange.getWidth()*scale*0.5f, spriteFullRange.getY());
            	}
            }
        }
	}
	
	public void touch(int action, float x, float y) {
		
	}
	
}
