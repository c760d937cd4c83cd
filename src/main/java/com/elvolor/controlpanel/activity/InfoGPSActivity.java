/*
 * Shows the latest GPS latitude and longitude, read from shared App fields, as two small text
 * lines on a background block. add builds the entities and fills them. Each update call re-reads
 * App.strLatitude, App.strLongitude and App.gpsServiceMessage and re-aligns the lines, because
 * their widths change with the text. A touch release inside the block opens a share chooser with
 * the coordinates, but only when the host reports the GPS service started and no service message
 * is pending.
 */
package com.elvolor.controlpanel.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.util.Log;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.utils.SpriteDither;

public class InfoGPSActivity implements IInfoBlockActivity {

	float WIDTH = 6.3f;
	float HEIGHT = 1.5f;

	float x = 0;
	float y = 0;

	SpriteDither spriteBack;
	Text textLatitude;
	Text textLongitude;
	StartControlActivity lwp;

	public void add(StartControlActivity lwp) {

		this.lwp = lwp;
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		textLatitude = new Text(0, 0, lwp.fontSmall, "GPS out of service GPS xxx",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textLatitude);
		
		textLongitude = new Text(0, 0, lwp.fontSmall, "GPS out of service GPS xxx",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textLongitude);
		
		setText();
	}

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
		if (spriteBack != null) {
			spriteBack.setPosition(x, y);
			
			UpdateTextPosition();
		}
	}

	/**
	 * The arithmetic treats positions as centres, so each line's left edge lands 5% of the block
	 * width in from the block's left edge. For example, a 600-wide block centred at 300 with a
	 * 200-wide text gives 300 − 270 + 100 = 130, a left edge of 30, which is 5% of 600. Latitude
	 * is offset by +0.2 of the block height and longitude by −0.2.
	 */
	void UpdateTextPosition() {
		if (textLatitude != null && textLongitude != null && spriteBack != null) {

			textLatitude.setPosition(
					spriteBack.getX() -spriteBack.getWidth() * 0.45f
							+ textLatitude.getWidth()*0.5f,
							spriteBack.getY() + spriteBack.getHeight()* 0.2f
									);
			
			textLongitude.setPosition(
					spriteBack.getX() -spriteBack.getWidth() * 0.45f
							+ textLongitude.getWidth()*0.5f,
							spriteBack.getY() - spriteBack.getHeight()* 0.2f
									);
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
		setText();
	}

	private void setText() {
		// A stopped GPS service is only logged, and the lines are still filled from whatever App
		// holds.
		if (textLatitude != null && lwp != null && textLongitude != null) {

			// получаем и выводим данные ГПС
			if (!lwp.gpsServiceStarted) {
				Log.e("InfoGPS", "GPS listenere not registered");
			}
			
			// NO DATA appears only when both coordinates and the message are empty. Any service
			// message takes priority over coordinates. If just one coordinate is empty, the else
			// branch shows both as they are.
			if ((App.strLatitude.length() == 0 && App.strLongitude.length() == 0) && App.gpsServiceMessage.length() == 0) {
				textLatitude.setText("Latitude: NO DATA");
				textLongitude.setText("Longitude: NO DATA");
				UpdateTextPosition();
			} else if (App.gpsServiceMessage.length() != 0) {
				textLatitude.setText("Service message:");
				textLongitude.setText(App.gpsServiceMessage);
				UpdateTextPosition();
			}else {
				textLatitude.setText(App.strLatitude);
				textLongitude.setText(App.strLongitude);
				UpdateTextPosition();
			}

		}
	}

	public void touch(int action, float x, float y) {
		if (action == TouchEvent.ACTION_UP) {
			if (spriteBack != null) {

				if (spriteBack.contains(x, y)) {

					sendCoords();

				}
			}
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
				lwp.startActivity(Intent.createChooser(sharingIntent,
						"Send your gps coordinates"));

			} catch (Exception e) {
				Log.e("sendCoords", "sendCoords intent error");
			}
		}

	}
}
