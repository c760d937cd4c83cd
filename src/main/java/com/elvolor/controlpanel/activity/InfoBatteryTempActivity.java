/*
 * Shows the host's battery temperature as one text line over a dithered background. add creates
 * both, setPosition places them at the same point, and each update rebuilds the text from
 * batteryTemperature. The text is in Celsius or Fahrenheit depending on App.EUROPEAN_MEASURE.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoBatteryTempActivity implements IInfoBlockActivity {
	StartControlActivity lwp;
	Text text;
	SpriteDither spriteBack;

	float WIDTH = 6.0f; 
	float HEIGHT = 0.7f; 

	float x = 0;
	float y = 0;

	@Override
	public void add(StartControlActivity startControlActivity) {
		lwp = startControlActivity;
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		// The placeholder string is replaced by setText straight away.
		text = new Text(0, 0, lwp.font, "Battery temp 1000 F", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(text);
		setText();
	}

	@Override
	public void remove() {
		if (spriteBack!=null)
		{ spriteBack.detachSelf(); spriteBack = null; }
		if (text!=null)
		{ text.detachSelf(); text = null; }	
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
		if (spriteBack!=null && text!=null)
		{
			spriteBack.setPosition(x, y);
			text.setPosition(x, y);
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
		if (text!=null && lwp!=null)
		{			
			float temp = lwp.batteryTemperature;
			String tmp = "Battery temp ";
			
			// The value is truncated, not rounded. For example, 36.7 shows "36 C", or in
			// Fahrenheit 1.8*36.7+32 = 98.06 shows "98 F".
			if (App.EUROPEAN_MEASURE)
			{
				tmp += Integer.toString((int)temp) + " C";
			}
			else
			{
				temp = 1.8f*temp + 32;
				tmp += Integer.toString((int)temp) + " F";
			}
			text.setText(tmp);
		}
	}

	@Override
	public void touch(int action, float x, float y) {}
}
