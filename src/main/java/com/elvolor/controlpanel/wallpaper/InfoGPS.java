/*
 * Two small lines of text over a background tile show GPS status taken from static App strings,
 * refreshed on add and on each update. setText picks the content in this order: NO DATA when
 * latitude, longitude and the service message are all empty; otherwise the service message if
 * there is one; otherwise the latitude and longitude strings. A touch released inside the tile
 * shares those two strings through a chooser, but only when lwp reports the GPS service started
 * and there is no service message.
 */
package com.elvolor.controlpanel.wallpaper;

import android.content.Intent;
import android.hardware.Sensor;
import android.util.Log;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.utils.SpriteDither;

public class InfoGPS implements IInfoBlock {
	Text textLatitude, textLongitude;
	SpriteDither spriteBack;

	float WIDTH = 6.3f;
	float HEIGHT = 1.5f;

	float x = 0f, y = 0f;
	LiveWallpaperService lwp;

	@Override
	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		// The placeholder lengths set how many characters each Text can hold later, so longer
		// coordinate or message strings must fit within them.
		textLatitude = new Text(0, 0, lwp.fontSmall, "GPS out of service GPS xxx",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textLatitude);
		textLongitude = new Text(0, 0, lwp.fontSmall, "GPS out of service GPS xxx",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textLongitude);
		setText();
	}

	@Override
	public void remove() {
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}
		if (textLatitude != null) {
			textLatitude.detachSelf();
			textLatitude = null;
		}
		if (textLongitude != null) {
			textLongitude.detachSelf();
			textLongitude = null;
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
		this.x = x;
		this.y = y;

		// The text is placed relative to the sprite's current position, so the sprite has to move
		// first.
		if (spriteBack != null) {
			spriteBack.setPosition(x, y);
			UpdateTextPosition();
		}
	}

	/**
	 * Each line starts 5% of the tile width in from its left edge, and the two lines sit 0.2 of
	 * the height on either side of its centre. For example, with a tile at x 100 and width 200 and
	 * a text 60 wide: 100 − 90 + 30 = 40, so the text spans 10–70 and the tile's edge is at 0. It
	 * runs again after each setText because the text width changes.
	 */
	void UpdateTextPosition() {
		if (textLatitude != null && textLongitude != null && spriteBack != null) {
			textLatitude.setPosition(
					spriteBack.getX() - spriteBack.getWidth() * 0.45f
							+ textLatitude.getWidth() * 0.5f, spriteBack.getY()
							+ spriteBack.getHeight() * 0.2f);
			textLongitude.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.45f
					+ textLongitude.getWidth() * 0.5f, spriteBack.getY()
							- spriteBack.getHeight() * 0.2f);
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
		setText();
	}

	private void setText() {
		if (textLatitude != null && lwp != null && textLongitude != null) {
			// This only logs; the lines below still display whatever App holds.
			if (lwp.gpsServiceStarted == false)
				Log.e("InfoGPS", "GPS listenere not registered");

			if (App.strLatitude.length() == 0
					&& App.strLongitude.length() == 0
					&& App.gpsServiceMessage.length() == 0) {
				textLatitude.setText("Latitude: NO DATA");
				textLongitude.setText("Longitude: NO DATA");
				UpdateTextPosition();
			} else if (App.gpsServiceMessage.length() != 0) {
				textLatitude.setText("Service message:");
				textLongitude.setText(App.gpsServiceMessage);
				UpdateTextPosition();
			} else {
				textLatitude.setText(App.strLatitude);
				textLongitude.setText(App.strLongitude);
				UpdateTextPosition();
			}
		}
	}

	@Override
	public void touch(int action, float x, float y) {
		if (action == TouchEvent.ACTION_UP && spriteBack != null
				&& spriteBack.contains(x, y)) {
			sendCoords();
		}
	}

	private void sendCoords() {
		if (lwp != null && lwp.gpsServiceStarted
				&& App.gpsServiceMessage.length() == 0) {
			try {
				String shareBody = App.strLatitude + "\n" + App.strLongitude;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "My coordinates");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
				// context, not from an Activity.
				lwp.startActivity(Intent.createChooser(sharingIntent,
						"Send your gps coordinates").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (Exception e) {
				Log.e("sendCoords", "sendCoords intent error");
			}
		}
	}
}
