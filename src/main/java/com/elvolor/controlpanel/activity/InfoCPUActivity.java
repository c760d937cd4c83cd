/*
 * Draws a CPU load history as fifteen columns, each a gray back bar with a front bar scaled
 * vertically to a load fraction, plus "CPU" and percentage texts. Each update calls readUsage,
 * which samples the first line of /proc/stat, shifts the cpuUsage history toward index 0 and
 * appends the newest fraction. The front bars are then rescaled, and the newest value is shown as
 * a percentage. CPU_DATA and IDLE_DATA keep the previous and current counter totals, so the first
 * sample after add is compared against zero and covers all ticks counted since boot.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import java.io.RandomAccessFile;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoCPUActivity implements IInfoBlockActivity {
	StartControlActivity lwp;
	Text textCPU;	
	Text textPersentage;
	final int LINES_COUNT = 15;
	Sprite[] spritesBackLine = new Sprite[LINES_COUNT];
	Sprite[] spritesFrontLine = new Sprite[LINES_COUNT];
	SpriteDither spriteBack;

	float WIDTH = 5.0f; 
	float HEIGHT = 2.0f; 

	float x = 0;
	float y = 0;
	
    /**
     * Load fractions, oldest at index 0 and newest at the last index; zeros until enough samples
     * have arrived.
     */
    float[] cpuUsage = new float[LINES_COUNT];
    /**
     * Index 0 holds the previous /proc/stat total and index 1 the latest; add resets both to zero.
     */
    long[] CPU_DATA = new long[2];
    long[] IDLE_DATA = new long[2];

	@Override
	public void add(StartControlActivity startControlActivity) {
		lwp = startControlActivity;
		
		for (int i=0; i<cpuUsage.length; i++)
			cpuUsage[i] = 0;

		CPU_DATA[0] = 0; CPU_DATA[1] = 0;
		IDLE_DATA[0] = 0; IDLE_DATA[1] = 0;
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		for (int i=0; i<spritesBackLine.length; i++)
		{
			// Back and front bars have the same size, 1/25 of the block width and 85% of its
			// height, so a front bar at scale 1 covers its back bar.
			spritesBackLine[i] = new Sprite(0, 0, getRealWidth()/25.0f, getRealHeight() * 0.85f, lwp.regionElemGray, lwp.getVertexBufferObjectManager());
			lwp.mScene.attachChild(spritesBackLine[i]);			
		}

		for (int i=0; i<spritesFrontLine.length; i++)
		{
			spritesFrontLine[i] = new Sprite(0, 0, getRealWidth()/25.0f, getRealHeight() * 0.85f, lwp.regionElem, lwp.getVertexBufferObjectManager());
			lwp.mScene.attachChild(spritesFrontLine[i]);			
		}
		

		textCPU = new Text(0, 0, lwp.fontSmall, "CPU", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textCPU);

		textPersentage = new Text(0, 0, lwp.fontSmall, "100%", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textPersentage);

		setText();
	}

	@Override
	public void remove() {
		if (spriteBack!=null)
		{ spriteBack.detachSelf(); spriteBack = null; }
		if (textCPU!=null)
		{ textCPU.detachSelf(); textCPU = null; }
		if (textPersentage!=null)
		{ textPersentage.detachSelf(); textPersentage = null; }
		for (int i=0; i<spritesBackLine.length; i++)
		{
			if (spritesBackLine[i]!=null)
			{ spritesBackLine[i].detachSelf(); spritesBackLine[i] = null; }
		}
		for (int i=0; i<spritesFrontLine.length; i++)
		{
			if (spritesFrontLine[i]!=null)
			{ spritesFrontLine[i].detachSelf(); spritesFrontLine[i] = null; }
		}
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
		// Layout waits until add has built the sprites.
		if (spriteBack!=null && textPersentage!=null && textCPU!=null)
		{
			spriteBack.setPosition(x, y);
			
			textCPU.setPosition(spriteBack.getX() + spriteBack.getWidth()*0.5f - textCPU.getWidth()*0.7f, y + spriteBack.getHeight() * 0.1f); 
			textPersentage.setPosition(spriteBack.getX() + spriteBack.getWidth()*0.5f - textPersentage.getWidth()*0.7f, y - spriteBack.getHeight() * 0.1f); 

			int elCount = spritesBackLine.length;
			
			// The first column sits 0.42 of the block width left of x. Each step is 1.2 bar
			// widths, or 0.048 of the block width, so the fifteenth column lands 14*0.048 = 0.672
			// of the width further right.
			float xBeg = spriteBack.getX() - spriteBack.getWidth() * 0.42f;			

			for (int i=0; i<elCount; i++)
			{
				spritesBackLine[i].setPosition(xBeg, y);
				spritesFrontLine[i].setPosition(xBeg, y);
				xBeg += spritesBackLine[i].getWidth() * 1.2f;
			}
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
		if (textPersentage!=null && lwp!=null)
		{
			readUsage();
			 
			// Newest value as a truncated integer percent; for example, 0.237 shows "23%".
			String tmp = Integer.toString((int)(cpuUsage[cpuUsage.length-1] * 100.0f)) + "%"; 
			textPersentage.setText(tmp);
			
			for (int i=0; i<cpuUsage.length; i++)
			{
				float dScY = cpuUsage[i];
				
				// The floor keeps the Y scale above zero.
				if (dScY<=0.001f)
					dScY = 0.001f;
				
				spritesFrontLine[i].setScaleY(dScY);
				// Aligns the scaled front bar's minus-y edge with its back bar's edge: front y =
				// back y - half back height + half the scaled front height. For example, height
				// 100 at usage 0.3 puts the front bar 50 - 15 = 35 below the back bar's y.
				spritesFrontLine[i].setPosition(
						spritesBackLine[i].getX(), 
						spritesBackLine[i].getY()-0.5f*spritesBackLine[i].getHeight() + 0.5f*spritesFrontLine[i].getHeight()*spritesFrontLine[i].getScaleY());
			} 
		}
		
	}
	
	// Shifts the usage history and appends the load since the previous /proc/stat sample
	private void readUsage() {
	    // Opening, reading and parsing all happen before the counters shift, so any swallowed
	    // exception leaves the counters and history unchanged.
	    try {
	        RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
	        String load = reader.readLine();
	 
	        // The aggregate "cpu" line starts with a double space, so splitting on single spaces
	        // leaves an empty token at index 1. That makes toks[5] the idle count and toks 2, 3,
	        // 4, 6, 7 and 8 the other counters summed as busy time.
	        String[] toks = load.split(" ");
	 
	        long idle1 = Long.parseLong(toks[5]);
	        long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
	                + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
	        
	        reader.close();
	        
	        CPU_DATA[0] = CPU_DATA[1];
	        IDLE_DATA[0] = IDLE_DATA[1];
	        
	        CPU_DATA[1] = cpu1;
	        IDLE_DATA[1] = idle1;
	        
	        // The divisor is the change in total busy-plus-idle ticks since the previous sample;
	        // when nothing changed, the history is left as it is.
	        float divBy = (CPU_DATA[1] + IDLE_DATA[1] - (CPU_DATA[0] + IDLE_DATA[0])); 
	        if (divBy!=0.0)
	        {
	        	// Example: busy rises by 30 and idle by 70, so divBy is 100 and the new value is
	        	// 0.3. Results above 1 are clamped to 1, and non-positive ones become 0.001.
	        	float newValue = (CPU_DATA[1] - CPU_DATA[0]) / divBy;
	    		if (newValue>1.0f)
					newValue = 1.0f;

	    		if (newValue<=0.0f)
	    			newValue = 0.001f;
	    		
	    		// Drops the oldest sample by moving every value one slot toward index 0.
	    		for (int i=1; i<cpuUsage.length; i++)
	    			cpuUsage[i-1] = cpuUsage[i];

	    		cpuUsage[cpuUsage.length-1] = newValue;	
	        }
	 
	    } catch (Exception ex) {
	    }
	}

	@Override
	public void touch(int action, float x, float y) {}
}
