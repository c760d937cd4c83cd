/*
 * Shows cpu0's maximum frequency, read once in add, and its current scaling frequency, re-read on
 * each update, as two text lines over a background. Both values are converted from the kilohertz
 * figures in sysfs to gigahertz and cut to two decimals. setPosition stores the point, moves the
 * background and then left-aligns both lines against it; remove detaches the entities.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import java.io.RandomAccessFile;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoCPUFreq  implements IInfoBlock {
	
	LiveWallpaperService lwp;
	
	SpriteDither spriteBack;
	Text textMaxFreq;
	Text textCurFreq;
	
	float WIDTH = 4.5f;
	float HEIGHT = 1.3f;
	
	float x = 0;
	float y = 0;

	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		// Worked case: 1512000 kHz / 1000000 gives 1.512, shown as 1.51; a failed read yields 0,
		// shown as 0.0.
		String maxfreq = "Max freq: " + Float2String2Digits(getMaxFreq() / 1000000) + " Gh";
		textMaxFreq = new Text(0, 0, lwp.fontSmall, maxfreq, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textMaxFreq);
		
		// The sample string only sets the Text's character capacity; setText replaces it on the
		// same call path.
		textCurFreq = new Text(0, 0, lwp.fontSmall, "Cur freq: 1000,14 Gh", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textCurFreq);
		
		setText();
	}
	
	public void add(LiveWallpaperService lwp, Sensor sensor) {
	}
	
	/**
	 * Truncates rather than rounds: 1.519 becomes 151 and then 1.51; Float.toString drops trailing
	 * zeros, so 1.50 prints as 1.5.
	 */
	private String Float2String2Digits(float total){
		long tmp  = (long)(total * 100);
		float tmp2 = tmp / 100.0f;
		return Float.toString(tmp2);
	}
	
	/**
	 * Returns 0 when the file can't be opened or its first line is not an integer.
	 */
	private float getMaxFreq() {
		try
		{
			RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
			String load = reader.readLine();
			reader.close();
			
			return Long.parseLong(load);
		}
		catch(Exception ex)
		{			
		}
		
		return 0;
	}
	
	private float getCurFreq() {
		try
		{
			RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "r");
			String load = reader.readLine();
			reader.close();
			
			return Long.parseLong(load);
		}
		catch(Exception ex)
		{			
		}
		return 0;
	}

	@Override
	public void remove() {
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}
		
		if (textMaxFreq != null) {
			textMaxFreq.detachSelf();
			textMaxFreq = null;
		}	
		
		if (textCurFreq != null) {
			textCurFreq.detachSelf();
			textCurFreq = null;
		}	
	}
	
	public void setSensor(Sensor sensor) {
	}

	public Sensor getSensor() {
		return null;
	}

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		
		// Before add, only the coordinates are kept.
		if (spriteBack == null)
			return;
		
		spriteBack.setPosition(x, y);
		UpdateTextPosition();
	}
	
	void UpdateTextPosition() {
		if (textMaxFreq == null || textCurFreq == null || spriteBack == null)
			return;
		
		// The formula treats positions as centres: adding half the text width puts each line's
		// left edge 0.45 of the background width left of centre, with max at +0.2 and current at
		// -0.2 of the height from centre.
		textMaxFreq.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.45f + textMaxFreq.getWidth() * 0.5f, spriteBack.getY() + spriteBack.getHeight()*0.2f);
		textCurFreq.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.45f + textCurFreq.getWidth() * 0.5f, spriteBack.getY() - spriteBack.getHeight()*0.2f);
	}

	@Override
	public float getX() {
		return x;
	}
	
	@Override
	public float getY() {
		return y;
	}

	public float getWidthInUnity() {
		return WIDTH;
	}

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
	public void update(float[] values) {
		setText();
	}
	
	private void setText(){
		if (textCurFreq == null)
			return;
		
		String curfreq = "Cur freq: " + Float2String2Digits(getCurFreq() / 1000000) + " Gh";
		textCurFreq.setText(curfreq);		
		// The text width changes with its content, so the line is realigned after each setText to
		// keep its left edge in place.
		textCurFreq.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.45f + textCurFreq.getWidth() * 0.5f, spriteBack.getY() - spriteBack.getHeight()*0.2f);
	}

	@Override
	public void touch(int action, float x, float y) {
	}
}
