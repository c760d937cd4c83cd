/*
 * Shows one sensor's name and up to three of its readings in a row of three text columns over a
 * background. Only add(lwp, sensor) builds the display. add(lwp) does nothing, so a block added
 * that way keeps all its nodes null and skips layout and updates. update() receives a value array
 * and, at most once a second, writes its first three entries, truncated to two decimals and cut to
 * eight characters, to the columns. The sensor reference survives remove(), so getSensor() still
 * returns it afterwards.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;
import android.util.Log;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoSensor  implements IInfoBlock 
{
	SpriteDither spriteBack;
	Text textName;
	Text textValue1;
	Text textValue2;
	Text textValue3;
	
	Sensor sensor;
	
	float WIDTH = 7;
	float HEIGHT = 1;
	
	float x = 0;
	float y = 0;

	@Override
	public void add(LiveWallpaperService lwp) 
	{
		
		
	}

	/**
	 * Truncates to two decimals: 9.8066 becomes 980.66, then 980, then "9.8", since Float.toString
	 * drops trailing zeros.
	 */
	private String Float2String2Digits(float total)
	{
        long tmp = (long)(total * 100);
        float tmp2 = (float)tmp / 100;
        return Float.toString(tmp2);
	}

	@Override
	public void remove() 
	{
		if (null != textName)
		{
			textName.detachSelf();
			textName = null;
		}
		if (null != textValue1)
		{
			textValue1.detachSelf();
			textValue1 = null;
		}
		if (null != textValue2)
		{
			textValue2.detachSelf();
			textValue2 = null;
		}
		if (null != textValue3)
		{
			textValue3.detachSelf();
			textValue3 = null;
		}
		if (null != spriteBack)
		{
			spriteBack.detachSelf();
			spriteBack = null;
		}
	}

	/**
	 * Millisecond stamp of the last shown reading; 0 lets the first update through.
	 */
	long lastUpdate = 0;
	
	@Override
	public void add(LiveWallpaperService lwp, Sensor sensor) 
	{
		this.sensor = sensor;
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		// The name label is fixed here; a later setSensor call does not change it.
		String name = sensor.getName();
		if (name.length() > 25)
		{
			name = name.substring(0, 25);
		}
		textName = new Text(0, 0, lwp.fontSmall, name, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textName);
		
		// Eight characters, the same limit update() cuts each value to, so every value fits the
		// Text capacity set here.
		String strValue = "-0000.00";
		
		textValue1 = new Text(0, 0, lwp.fontSmall, strValue, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textValue1);
		
		textValue2 = new Text(0, 0, lwp.fontSmall, strValue, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textValue2);
		
		textValue3 = new Text(0, 0, lwp.fontSmall, strValue, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textValue3);
	}

	@Override
	public void setSensor(Sensor sensor) 
	{
		this.sensor = sensor;
	}

	@Override
	public Sensor getSensor() 
	{
		return sensor;
	}

	@Override
	public void setPosition(float x, float y) 
	{
		this.x = x;
		this.y = y;
		if (null != spriteBack && 
			null != textName &&
			null != textValue1 &&
			null != textValue2 &&
			null != textValue3)
		{
			spriteBack.setPosition(x, y);
			textName.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.5f + textName.getWidth() * 0.6f, 
					spriteBack.getY() + spriteBack.getHeight() * 0.5f - textName.getHeight() * 0.85f);
			
			// The columns sit at -0.3, 0 and +0.3 of the background width from its centre, all at
			// the same height; the third uses a negated factor to land right of centre.
			textValue1.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.3f, 
					spriteBack.getY() - spriteBack.getHeight() * 0.2f);
			textValue2.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.0f, 
					spriteBack.getY() - spriteBack.getHeight() * 0.2f);
			
			textValue3.setPosition(spriteBack.getX() - spriteBack.getWidth() * -0.3f, 
					spriteBack.getY() - spriteBack.getHeight() * 0.2f);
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
		if (null != spriteBack && 
				null != textName &&
				null != textValue1 &&
				null != textValue2 &&
				null != textValue3)
		{
			
			// A null array, or one shorter than three, leaves the missing columns showing their
			// previous text.
			if (null != values)
			{
				// refresh at most once per second
				long now = System.currentTimeMillis();
				if (now - lastUpdate >= 1000)
				{
					lastUpdate = now;
					try
					{
						if (values.length > 0)
						{
							String text = this.Float2String2Digits(values[0]);
							
							// Large values or values in scientific notation can exceed eight
							// characters; only the first eight are kept.
							if (text.length() > 8)
							{
								text = text.substring(0, 8);
							}
							textValue1.setText(text);
						}
						if (values.length > 1)
						{
							String text = this.Float2String2Digits(values[1]);
							
							if (text.length() > 8)
							{
								text = text.substring(0, 8);
							}
							textValue2.setText(text);
						}
						if (values.length > 2)
						{
							String text = this.Float2String2Digits(values[2]);
							
							if (text.length() > 8)
							{
								text = text.substring(0, 8);
							}
							textValue3.setText(text);
						}
					}
					catch (Exception e)
					{
						// Any exception is only logged with the sensor's name; the stamp is
						// already set, so the next attempt waits a second.
						Log.e("sensor update error", "Update sensor " + sensor.getName());
					}
				}
			}
		}
	}	
}
