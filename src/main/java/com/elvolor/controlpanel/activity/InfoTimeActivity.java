/*
 * Shows the current local time as a single text centred on a small background. add builds both
 * entities and fills the text once. Each update call rewrites the text from the current Calendar,
 * without any throttle. App.EUROPEAN_MEASURE chooses a 24-hour format; otherwise a 12-hour format
 * with an AM or PM suffix is used. remove detaches both entities, and the sensor methods are
 * empty.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import java.util.Calendar;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoTimeActivity implements IInfoBlockActivity {

	SpriteDither spriteBack;
	Text text;
	
	float WIDTH = 3.0f;
	float HEIGHT = 0.7f;
	
	float x = 0, y = 0;
	
	@Override
	public void add(StartControlActivity lwp) {
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),lwp.regionBack,lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		// The eleven-character initial string sets the Text's capacity; the longest output is
		// "12:15:00PM" at ten characters.
		text = new Text(0, 0,lwp.font,  "24:12:30 PM", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(text);

		
		setDate();
		
	}

	@Override
	public void remove() {
		
		if(spriteBack!=null){
			spriteBack.detachSelf();
			spriteBack = null;
		}
		

		if(text!=null){
			text.detachSelf();
			text = null;
		}

	}

	@Override
	public void add(StartControlActivity lwp, Sensor sensor) {}

	@Override
	public void setSensor(Sensor sensor) {}

	@Override
	public Sensor getSensor() {return null;}

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		if(spriteBack!=null && text!=null){
			spriteBack.setPosition(x, y);
			// Both the text and the background are positioned on the same point, which keeps the
			// text centred on the background.
			text.setPosition(x,y);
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
			setDate();
	}

	// 24-hour format in European mode, otherwise 12-hour with AM/PM
	private void setDate()
	{
		if(text!=null){
			Calendar cal = Calendar.getInstance();
			// Hours are not padded but minutes and seconds are, e.g. 9:05:07.
			String tmp = Integer.toString(cal.get(Calendar.HOUR_OF_DAY)) + ":" + TWOLETTERS(cal.get(Calendar.MINUTE)) + ":" + TWOLETTERS(cal.get(Calendar.SECOND));
			if(!App.EUROPEAN_MEASURE){
				// Calendar.HOUR runs 0-11; noon and midnight show as 12, e.g. "12:15:00PM"; the
				// suffix is appended with no space.
				tmp = Integer.toString(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" + TWOLETTERS(cal.get(Calendar.MINUTE)) + ":" + TWOLETTERS(cal.get(Calendar.SECOND)) + AMPPM(cal.get(Calendar.AM_PM));

			}
			text.setText(tmp);
		}
	}
	
	private String AMPPM(int amPm){
		// Calendar.AM is 0, so 0 gives "AM" and any other value gives "PM".
		return (amPm == 0? "AM": "PM");
	}
	
	/**
	 * Pads a single digit with a leading zero, e.g. 7 becomes "07"; values of two or more digits
	 * are left unchanged.
	 */
	private String TWOLETTERS(int number){
		String tmp = Integer.toString(number);
		if(tmp.length()<2){
			tmp = "0"+tmp;
		}
		return tmp;
	}

	@Override
	public void touch(int type, float x, float y) {}}
