/*
 * Shows a one-line date block, such as "3 Feb, Wednesday", on a background sprite in the host
 * scene. add builds both entities and fills the text at once, and each update call rebuilds the
 * string from the current clock. remove detaches and clears them, after which update does nothing.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoDateActivity implements IInfoBlockActivity{

	float WIDTH = 9f;
	float HEIGHT = 0.7f;
	
	float x = 0;
	float y = 0;

	
	SpriteDither spriteBack;
	Text text;
	
	public void add(StartControlActivity lwp) {
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		// AndEngine sizes a Text's character buffer from its initial string, so this placeholder
		// bounds how long later date strings can be.
		text = new Text(0, 0, lwp.font, "+++03 Feb, Wednesday+++", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(text);

		setDate();
	}

	public void remove() {
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}
		if (text != null) {
			text.detachSelf();
			text = null;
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
		if (spriteBack != null && text != null) {
			spriteBack.setPosition(x, y);
			// The text takes the same position as the background, so both share one anchor point.
			text.setPosition(x, y);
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
		
		setDate();
		
	}
	
	/**
	 * Month and weekday names come from the default locale, and the month keeps at most its first
	 * three characters, so a short month name such as "sept." becomes "sep". The day of month has
	 * no leading zero, so the 3rd shows as "3".
	 */
	private void setDate() {
		if (text != null) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat month_date = new SimpleDateFormat("MMM");
			String month_name = month_date.format(cal.getTime());
			// some locales give month names shorter than three characters
			if (month_name.length() > 3) {
				month_name = month_name.substring(0, 3);
			}

			// Date
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			Date d = new Date();
			String dayOfTheWeek = sdf.format(d);
			String tmp = Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + " "
					+ month_name + ", " + dayOfTheWeek;
			text.setText(tmp);
		}
	}

	public void touch(int action, float x, float y) {
		
	}
}
