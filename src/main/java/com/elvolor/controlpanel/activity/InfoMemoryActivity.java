/*
 * Shows a RAM panel in the scene: a background, a gray full-length bar with a second bar drawn
 * over it and scaled to the free share of memory, and two text lines for total and free RAM. add
 * builds and attaches these entities. It then reads total memory once from /proc/meminfo, caches
 * it in gigabytes, and calls setText, which queries ActivityManager for available memory on each
 * call. update simply calls setText again. setPosition only moves the entities after add has
 * created them, and remove detaches them and nulls them. The sensor methods do nothing for this
 * panel.
 */
package com.elvolor.controlpanel.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import java.io.RandomAccessFile;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoMemoryActivity implements IInfoBlockActivity {

	StartControlActivity lwp;
	SpriteDither spriteBack;
	Sprite spriteFullRange;
	Sprite spriteCurrentRange;
	Text textTotal;
	Text textFree;
	
	float WIDTH = 4.5f;
	float HEIGHT = 1.5f;
	
	float x = 0, y = 0;
	
	String totalMemory = "";
	/**
	 * Holds total RAM in gigabytes once add has run; setText divides free gigabytes by it to get
	 * the bar's horizontal scale.
	 */
	float totalMemoryFloat = 1.0f;

	
	ActivityManager.MemoryInfo mi;
	ActivityManager activityManager;
	
	@Override
	public void add(final StartControlActivity lwp) {
		this.lwp = lwp;
				
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),lwp.regionBack,lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		spriteFullRange = new Sprite(0, 0, getRealWidth()*0.9f, getRealHeight()*0.25f,lwp.regionElemGray,lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteFullRange);

		spriteCurrentRange = new Sprite(0, 0, getRealWidth()*0.9f, getRealHeight()*0.25f,lwp.regionElem,lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteCurrentRange);

		// In AndEngine the initial string sets the Text's character capacity, so every later
		// setText string must fit within this length.
		textTotal = new Text(0, 0, lwp.fontSmall, "Total RAM 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textTotal);
		
		textFree = new Text(0, 0, lwp.fontSmall, "Free RAM 1000.99Gb", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textFree);
				
		
		mi = new ActivityManager.MemoryInfo();
		activityManager = (ActivityManager) lwp.getSystemService(Context.ACTIVITY_SERVICE);




		// getTotalMemory returns kilobytes; dividing twice by 1024 gives gigabytes, e.g. 3906250
		// kB becomes about 3.72.
		totalMemoryFloat = getTotalMemory();

		// kB -> GB
		totalMemoryFloat /=1024;
		totalMemoryFloat /=1024;

		totalMemory = "Total RAM "+Float2String2Digits(totalMemoryFloat)+" Gb";       
		
		setText();
	}
	
	/**
	 * Truncates toward zero rather than rounding, e.g. 3.7254 becomes 372 and then "3.72". A
	 * trailing zero is dropped by Float.toString, so 2.50 prints as "2.5".
	 */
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
		
		// Before add, the entities are null, so only x and y are stored.
		if(spriteBack!=null && textTotal!=null && textFree!=null && spriteCurrentRange!=null && spriteFullRange!=null){
			spriteBack.setPosition(x, y);

			spriteCurrentRange.setPosition(x, y);
			spriteFullRange.setPosition(x, y);

			// Treats positions as centres: the background's left edge is its x minus half its
			// width, and each text centre sits 0.6 of its own width right of that edge. textTotal
			// is held inside the +y edge and textFree inside the -y edge.
			textTotal.setPosition(spriteBack.getX()-spriteBack.getWidth()*0.5f+textTotal.getWidth()*0.6f,spriteBack.getY()+ spriteBack.getHeight()*0.5f-textTotal.getHeight()*0.85f);
			textFree.setPosition(spriteBack.getX()-spriteBack.getWidth()*0.5f+textFree.getWidth()*0.6f,spriteBack.getY()-spriteBack.getHeight()*0.5f+textFree.getHeight()*0.85f);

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


	private void setText()
	{
		if(textTotal!=null && textFree!=null && activityManager!=null){
			textTotal.setText(totalMemory);
			
			activityManager.getMemoryInfo(mi);
			
			// Bytes go to kilobytes here; the next line divides by 1024 as an integer to whole
			// megabytes, then by 1024.0 to gigabytes. For example, 2147483648 bytes gives 2097152
			// kB, then 2048 MB, then 2.0.
			long avaliableMemory = (mi.availMem / 1024);	
			float tmp = avaliableMemory/1024 / 1024.0f;
			
			textFree.setText("Free RAM "+Float2String2Digits(tmp)+" Gb");
			// Free over total, e.g. 2.0 / 3.72 is about 0.54, so the bar shows 54% of the full
			// length.
			float scale = tmp/totalMemoryFloat;
			spriteCurrentRange.setScaleX(scale);
			// scaleX shrinks the bar around its centre, so the centre is moved to the full bar's
			// left edge plus half the scaled width. This keeps both bars left-aligned, because
			// getWidth returns the unscaled width.
			spriteCurrentRange.setPosition(spriteFullRange.getX()-spriteFullRange.getWidth()*0.5f+spriteCurrentRange.getWidth()*scale*0.5f, spriteFullRange.getY());
			
		}
	}

	@Override
	public void touch(int type, float x, float y) {}
	
	// Reads MemTotal (in kB) from the first line of /proc/meminfo
	private long getTotalMemory()
	{
		// Stays 0 if the file can't be read, the first line lacks "total", or no number parses.
		long result = 0;
	    try 
	    {
	    	RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String tmp = reader.readLine();
			reader.close();
			// Splitting on single spaces yields empty tokens for the padding, e.g. "MemTotal:",
			// "", "", "3906250", "kB". The loop skips tokens of one character or less and returns
			// the first one that parses as a long, so "kB" is passed over.
			String[] toks = tmp.split(" ");
			if(toks[0].toLowerCase().contains("total"))
			{
				for(int i = 1; i < toks.length;i++)
				{
					if(toks[i].length()>1)
					{
						try
						{
							return Long.parseLong(toks[i]);
						}
						catch(Exception ex)
						{
							
						}
					}
				}
				// Fallback when no token parsed; a missing tenth token or a bad number throws and
				// is caught below, giving 0.
				return Long.parseLong(toks[9]);
			}
		} 
	    catch (Exception e) 
	    {
		}
	    
	    return result;
	}
}
