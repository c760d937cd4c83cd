/*
 * Shows cpu0's maximum and current clock frequency as two text lines over a dithered background.
 * The maximum is read from sysfs once, in add. Each update re-reads scaling_cur_freq, rewrites the
 * current-frequency text and re-aligns it, because its width may change. The kHz values from sysfs
 * are divided by 1,000,000 for display.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import java.io.RandomAccessFile;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoCPUFreqActivity implements IInfoBlockActivity {
	StartControlActivity lwp;
	Text textMaxFreq;	
	Text textCurFreq;	
	SpriteDither spriteBack;

	float WIDTH = 4.5f; 
	float HEIGHT = 1.3f; 

	float x = 0;
	float y = 0;

	@Override
	public void add(StartControlActivity startControlActivity) {
		lwp = startControlActivity;
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		// Example: a maximum of 2265600 gives 2.2656, which Float2String2Digits turns into "2.26".
		String maxfreq = "Max freq: " + Float2String2Digits(getMaxFreq()/1000000.0f) + " Gh";
		textMaxFreq = new Text(0, 0, lwp.fontSmall, maxfreq, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textMaxFreq);

		textCurFreq = new Text(0, 0, lwp.fontSmall, "Cur freq: 1000,14 Gh", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textCurFreq);

		setText();
	}
	
	/**
	 * Cuts the value to two decimals by truncating through a long cast. Float.toString may then
	 * print fewer digits, so 1.5 shows "1.5" and 0 shows "0.0".
	 */
	private String Float2String2Digits(float val)
	{
		long tmp = (long) (val*100.0f);
		float newval = tmp / 100.0f;
		return Float.toString(newval);
	}

	/**
	 * Returns 0 when the file is missing, unreadable or not a number, so the text then reads "0.0
	 * Gh".
	 */
	private float getMaxFreq() {
	    try {
	        RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
	        String load = reader.readLine();	        
	        reader.close();	        
	        return Long.parseLong(load);	        
	    } catch (Exception ex) {	    	
	    }
	    return 0;
	}

	/**
	 * Same fallback to 0 as getMaxFreq, but this one is read again on every update.
	 */
	private float getCurFreq() {
	    try {
	        RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "r");
	        String load = reader.readLine();	        
	        reader.close();	        
	        return Long.parseLong(load);	        
	    } catch (Exception ex) {	    	
	    }
	    return 0;
	}

	@Override
	public void remove() {
		if (spriteBack!=null)
		{ spriteBack.detachSelf(); spriteBack = null; }
		if (textMaxFreq!=null)
		{ textMaxFreq.detachSelf(); textMaxFreq = null; }
		if (textCurFreq!=null)
		{ textCurFreq.detachSelf(); textCurFreq = null; }	
	}
	
	@Override
	public void add(StartControlActivity startControlActivity, Sensor buildSensor) {}

	@Override
	public void setSensor(Sensor sens) {}
	
	@Override
	public Sensor getSensor() { return null; }

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		// Text placement lives in UpdateTextPosition, which also waits until both texts exist.
		if (spriteBack!=null)
		{
			spriteBack.setPosition(x, y);
			UpdateTextPosition();
		}
	}
	
	void UpdateTextPosition()
	{
		if (textMaxFreq!=null && textCurFreq!=null && spriteBack!=null)
		{
			// Each text's x is the block's x minus 45% of its width plus half the text's own
			// width, so both lines start at the same edge whatever their length. The two lines sit
			// 20% of the height above and below y.
			textMaxFreq.setPosition(spriteBack.getX() - spriteBack.getWidth()*0.45f + textMaxFreq.getWidth()*0.5f, spriteBack.getY() + spriteBack.getHeight()*0.2f);
			textCurFreq.setPosition(spriteBack.getX() - spriteBack.getWidth()*0.45f + textCurFreq.getWidth()*0.5f, spriteBack.getY() - spriteBack.getHeight()*0.2f);
		}
	}

	@Override
	public float getX() { return x; }
	@Override
	public float getY() { return y; }
	@Override
	public float getWidthInUnity() { return WIDTH; }
	@Override
	public float getHeightInUnity() { return HEIGHT; }

	@Override
	public float getRealWidth() { return WIDTH * App.ONEUNITY; }
	@Override
	public float getRealHeight() { return HEIGHT * App.ONEUNITY; }

	@Override
	public void update(float[] values) {
		setText();			
	}
	
	private void setText()
	{
		if (textCurFreq!=null)
		{			
			String curfreq = "Cur freq: " + Float2String2Digits(getCurFreq()/1000000.0f) + " Gh";
			textCurFreq.setText(curfreq);
			// Re-placed after every text change, because a new string width would otherwise shift
			// its starting edge.
			textCurFreq.setPosition(spriteBack.getX() - spriteBack.getWidth()*0.45f + textCurFreq.getWidth()*0.5f, spriteBack.getY() - spriteBack.getHeight()*0.2f);
		}
	}

	@Override
	public void touch(int action, float x, float y) {}
}
