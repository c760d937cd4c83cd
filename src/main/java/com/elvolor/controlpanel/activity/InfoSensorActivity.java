/*
 * Shows one sensor as a panel: its name cut to 25 characters and three value texts in a row below
 * it. Only the two-argument add builds the entities; the one-argument add does nothing, so the
 * panel is empty if only that is called. update writes up to the first three values, at most once
 * per second, each shown with two truncated decimals and capped at eight characters. Any exception
 * while updating is logged with the sensor's name.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;
import android.util.Log;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoSensorActivity implements IInfoBlockActivity {

	SpriteDither spriteBack;
	Text textName;
	Text textValue1;
	Text textValue2;
	Text textValue3;
	
	float WIDTH = 7f;
	float HEIGHT = 1f;
	long lastUpdate = 0;
	
	Sensor sensor;
	float x = 0, y = 0;
	
	@Override
	public void add(StartControlActivity lwp) 
	{

	}
	
	

	private String Float2String2Digits(float total)
	{
		long tmp = (long)(total*100);
		float tmp2 = tmp /100.0f;
		return Float.toString(tmp2);
	}
	
	@Override
	public void remove() {
		if(textName!=null){
			textName.detachSelf();
			textName = null;
		}
		

		if(textValue1!=null){
			textValue1.detachSelf();
			textValue1 = null;
		}
		

		if(textValue2!=null){
			textValue2.detachSelf();
			textValue2 = null;
		}
		

		if(textValue3!=null){
			textValue3.detachSelf();
			textValue3 = null;
		}
		
		if(spriteBack!=null){
			spriteBack.detachSelf();
			spriteBack = null;
		}
	}

	@Override
	public void add(StartControlActivity lwp, Sensor sensor) 
	{
		this.sensor = sensor;
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),lwp.regionBack,lwp.getVertexBufferObjectManager());

		lwp.mScene.attachChild(spriteBack);
		
		
		String name = sensor.getName();
		// Names longer than 25 characters are cut so the header text stays within the panel width.
		if(name.length()>25){
			name = name.substring(0,25);
		}
		textName = new Text(0, 0,lwp.fontSmall, name, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textName);
		
		
		// Eight characters wide, which sets each value Text's capacity in AndEngine and matches
		// the eight-character cap in update.
		String strValue = "-0000.00";
		
		textValue1 = new Text(0, 0,lwp.fontSmall, strValue, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textValue1);
		
		textValue2 = new Text(0, 0,lwp.fontSmall, strValue, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textValue2);
		
		textValue3 = new Text(0, 0,lwp.fontSmall, strValue, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textValue3);
		
	}

	@Override
	public void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}

	@Override
	public Sensor getSensor() {
		return sensor;
	}

	@Override
	public void setPosition(float x, float y) 
	{
		this.x = x;
		this.y = y;
		
		
		
		if(spriteBack!=null && textName!=null && textValue1!=null && textValue2!=null && textValue3!=null){
			spriteBack.setPosition(x, y);
			
				textName.setPosition(spriteBack.getX()-spriteBack.getWidth()*0.5f+textName.getWidth()*0.6f,spriteBack.getY()+ spriteBack.getHeight()*0.5f-textName.getHeight()*0.85f);
				// The three values sit at -0.3, 0 and +0.3 of the panel width from its centre,
				// each a fifth of the height below centre.
				textValue1.setPosition(spriteBack.getX()-spriteBack.getWidth()*0.3f,spriteBack.getY()-spriteBack.getHeight()*0.20f);
				textValue2.setPosition(spriteBack.getX()-spriteBack.getWidth()*0.0f,spriteBack.getY()-spriteBack.getHeight()*0.20f);
				textValue3.setPosition(spriteBack.getX()-spriteBack.getWidth()*(-0.3f),spriteBack.getY()-spriteBack.getHeight()*0.20f);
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
	public void update(float[] values) {
		// Does nothing before add has built the texts or when values is null.
		if(spriteBack!=null && textName!=null && textValue1!=null && textValue2!=null && textValue3!=null && values!=null){
		
		// refresh at most once per second
		long now = System.currentTimeMillis();
		// lastUpdate starts at 0, so the first call always passes this throttle.
		if(now - lastUpdate<1000){
			return;
		}
		
		lastUpdate = now;
		
		try{
			if(values.length > 0){
				String text = 	Float2String2Digits(values[0]);
				// Keeps the text within its capacity, e.g. "-12345.67" (nine characters) becomes
				// "-12345.6".
				if(text.length()>8){
					text = text.substring(0,8);
				}
				textValue1.setText(text);
			} 
			// When the array holds fewer than three values, the remaining texts keep their
			// previous contents.
			if(values.length > 1){
				String text = 	Float2String2Digits(values[1]);
				if(text.length()>8){
					text = text.substring(0,8);
				}
				textValue2.setText(text );
			} 
			if(values.length > 2){
				String text = Float2String2Digits(values[2]);
				if(text.length()>8){
					text = text.substring(0,8);
				}
				textValue3.setText(text);
			} 
		} catch(Exception ex){
			Log.e("sensor update error","Update sensor "+sensor.getName());
		}
		}
	}

	@Override
	public void touch(int type, float x, float y) {}
}
