/*
 * Shows the service's battery temperature as one text line over a background strip, in Celsius
 * when App.EUROPEAN_MEASURE is set and in Fahrenheit otherwise. add builds both entities and fills
 * the text, update refreshes it, setPosition centres both on the stored point and remove detaches
 * them.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoBatteryTemp implements IInfoBlock {

	LiveWallpaperService lwp;

	SpriteDither spriteBack;
	Text text;

	float WIDTH = 6f;
	float HEIGHT = 0.7f;

	float x = 0;
	float y = 0;

	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;

		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		// In AndEngine the initial string's length sets how many characters the Text can hold, so
		// this sample string bounds what setText can show later.
		text = new Text(0, 0, lwp.font, "Battery temp 1000 F",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(text);

		setText();
	}

	public void add(LiveWallpaperService lwp, Sensor sensor) {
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

	public void setSensor(Sensor sensor) {
	}

	public Sensor getSensor() {
		return null;
	}

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;

		// Before add, only the coordinates are kept and nothing moves.
		if (spriteBack == null || text == null)
			return;

		spriteBack.setPosition(x, y);
		text.setPosition(x, y);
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
		setText();
	}

	private void setText() {
		if (text == null || lwp == null)
			return;

		String tmp;
		float temp = lwp.batteryTemperature;

		tmp = "Battery temp ";

		// Worked case: 25 C becomes 32 + 1.8 * 25 = 77 F; the int cast truncates, so 36.9 C shows
		// as 36 C.
		if (App.EUROPEAN_MEASURE) {
			tmp = tmp + Integer.toString((int) temp) + " C";
		} else {
			temp = 32.0f + 1.8f * temp;
			tmp = tmp + Integer.toString((int) temp) + " F";
		}

		text.setText(tmp);

	}

	@Override
	public void touch(int action, float x, float y) {
	}
}
