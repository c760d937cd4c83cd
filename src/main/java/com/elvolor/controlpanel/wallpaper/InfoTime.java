/*
 * Shows the current time as one text line centred on a background block. It is rebuilt from
 * Calendar in add() and on every update() call, with no throttling. It uses 24-hour form unless
 * App.EUROPEAN_MEASURE is false, then 12-hour form with an AM or PM suffix.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import java.util.Calendar;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoTime implements IInfoBlock
{
	float WIDTH = 3f;
	float HEIGHT = 0.7f;
	
	float x = 0;
	float y = 0;

	
	SpriteDither spriteBack;
	Text text;
	
	@Override
	public void add(LiveWallpaperService lwp) 
	{
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		
		// The 11-character placeholder sets the Text's capacity; the longest result, "12:59:59PM",
		// has 10.
		text = new Text(0, 0, lwp.font, "24:12:30 PM", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(text);
		setDate();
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
		if (null != text)
		{
			text.detachSelf();
			text = null;
		}
	}

	@Override
	public void setSensor(Sensor sensor) {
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
			null != text)
		{
			spriteBack.setPosition(x, y);
			// The text is centred on the same point as the background.
			text.setPosition(x, y);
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
		return this.WIDTH;
	}

	@Override
	public float getHeightInUnity() {
		return this.HEIGHT;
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
		setDate();
	}
	
	private void setDate()
	{
		if (null != text)
		{
			Calendar cal = Calendar.getInstance();
			// Hours are not padded but minutes and seconds are, so 09:05:07 shows as "9:05:07".
			String tmp = Integer.toString(cal.get(Calendar.HOUR_OF_DAY))+":"
					+ TWOLETTERS(cal.get(Calendar.MINUTE))+":"+ TWOLETTERS(cal.get(Calendar.SECOND));
			// AM or PM is appended with no space, so 21:05:07 shows as "9:05:07PM".
			if ( !App.EUROPEAN_MEASURE )
			{
				// Calendar.HOUR runs 0 to 11; noon and midnight show as 12.
				tmp = Integer.toString(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR))+":"
						+ TWOLETTERS(cal.get(Calendar.MINUTE))+":"
						+ TWOLETTERS(cal.get(Calendar.SECOND))
						+ AMPPM(cal.get(Calendar.AM_PM));
			}

			text.setText(tmp);
		}
	}

	private String AMPPM(int i)
	{
		// Calendar.AM is 0; any other value is treated as PM.
		if (i == 0)
			return "AM";
		return "PM";	
	}

	private String TWOLETTERS(int i)
	{
		String tmp = Integer.toString(i);
		// Pads only one-digit values: 7 becomes "07", 42 stays "42".
		if (tmp.length() < 2)
		{
			tmp = "0"+tmp;
		}
		return tmp;
	}
	
}
