/*
 * Shows the current day of the month, a three-letter month and the weekday name as one line of
 * text over a background tile. add attaches both to the wallpaper scene and fills the text, update
 * refreshes it, and remove detaches them. The sensor hooks and touch do nothing here.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoDate implements IInfoBlock {
	Text text;
	SpriteDither spriteBack;

	/**
	 * WIDTH and HEIGHT are in layout units; getRealWidth and getRealHeight multiply them by
	 * App.ONEUNITY to get the size in the scene.
	 */
	float WIDTH = 9f;
	float HEIGHT = 0.7f;

	float x = 0f, y = 0f;

	@Override
	public void add(LiveWallpaperService lwp) {
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		// In AndEngine the length of the starting string sets how many characters this Text can
		// hold later, so every string setDate builds must fit within it.
		text = new Text(0, 0, lwp.font, "+++03 Feb, Wednesday+++",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(text);
		setDate();
	}

	@Override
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

	@Override
	public void add(LiveWallpaperService lwp, Sensor sensor) {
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
		// The position is kept even before add, so getX and getY report the slot before the
		// sprites exist.
		this.x = x;
		this.y = y;

		if (spriteBack != null && text != null) {
			spriteBack.setPosition(x, y);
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
		setDate();
	}

	private void setDate() {
		// Before add or after remove the text is null, so this does nothing.
		if (text != null) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat month_date = new SimpleDateFormat("MMM");
			String month_name = month_date.format(cal.getTime());
			// Month names follow the default locale, and some come out longer than three letters.
			// For example "Sept" is cut to "Sep", giving a line such as "3 Feb, Wednesday".
			if (month_name.length() > 3)
				month_name = month_name.substring(0, 3);

			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			Date d = new Date();
			String dayOfTheWeek = sdf.format(d);

			String tmp = Integer.toString(cal.get(Calendar.DATE)) + " "
					+ month_name + ", " + dayOfTheWeek;
			text.setText(tmp);
		}
	}

	@Override
	public void touch(int action, float x, float y) {
	}
}
