/*
 * A square tile that switches the device's light on and off when a touch is released inside it.
 * Each switch tries three routes, each in its own try so that one failing does not stop the
 * others: the scene background turns white or black, the camera is opened in torch flash mode or
 * released, and a hardware-service LED call is made if add's reflection lookup worked.
 * flashLightIsOn holds the state and sets the icon tint. remove switches the light off before it
 * detaches the sprites.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.IBinder;
import android.util.Log;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import java.lang.reflect.Method;

import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;
import org.andengine.utils.SpriteDither;

public class InfoFlashlight implements IInfoBlock {
	SpriteDither spriteBack, spriteFlashLight;
	float WIDTH = 1.2f;
	float HEIGHT = 1.2f;

	float x = 0f, y = 0f;
	/**
	 * This flips before any hardware call, so it tracks what the user asked for even when every
	 * route fails.
	 */
	boolean flashLightIsOn = false;

	Camera camera;
	LiveWallpaperService lwp;

	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;

		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		// The icon is 95% of the tile, which leaves a border of background showing around it.
		spriteFlashLight = new SpriteDither(0, 0, getRealWidth() * 0.95f,
				getRealHeight() * 0.95f, lwp.regionFlashLight,
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteFlashLight);
		setFlashLightColor();

		// Hidden hardware service LED control, looked up by reflection
		try {
			// Every lookup is made by reflection. If any step throws, droidLedInitOk stays false
			// and changeFlashLightState skips the LED route. On success, svc and
			// setFlashlightEnabled are filled for later calls.
			Class<?> sm = Class.forName("android.os.ServiceManager");
			Object hwBinder = sm
					.getMethod("getService", String.class).invoke(null,
							"hardware");
			Class<?> hwsstub = Class.forName("android.os.IHardwareService$Stub");
			Method asInterface = hwsstub.getMethod("asInterface", IBinder.class);
			svc = asInterface.invoke(null, (IBinder) hwBinder);
			Class<?> proxy = svc.getClass();
			getFlashlightEnabled = proxy.getMethod("getFlashlightEnabled");
			setFlashlightEnabled = proxy.getMethod("setFlashlightEnabled",
					boolean.class);
			droidLedInitOk = true;
		} catch (Exception e) {
			droidLedInitOk = false;
		}

	}

	/**
	 * Full white when on and 70% grey when off, so the icon looks lit only while the light is on.
	 */
	void setFlashLightColor() {
		if (spriteFlashLight != null) {
			if (flashLightIsOn)
				spriteFlashLight.setColor(1, 1, 1);
			else
				spriteFlashLight.setColor(0.7f, 0.7f, 0.7f);
		}
	}

	void changeFlashLightState() {
		if (!flashLightIsOn) {
			flashLightIsOn = true;

			try {
				lwp.mScene.setBackground(new Background(new Color(1, 1, 1)));
			} catch (Exception e) {
			}

			try {
				// The Camera is kept in a field until the off branch stops its preview and
				// releases it. The torch mode is set in the parameters before startPreview, and
				// the autoFocus callback is left empty.
				camera = Camera.open();
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);

				camera.startPreview();
				camera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
					}
				});

			} catch (Exception e) {
				Log.e("Flashlight turn on", "method2 error");
			}

			try {
				if (droidLedInitOk)
					setFlashlightEnabled.invoke(svc, true);
			} catch (Exception e) {
				Log.e("Flashlight turn on", "method3 error");
			}

		} else {
			flashLightIsOn = false;

			try {
				lwp.mScene.setBackground(new Background(new Color(0, 0, 0)));
			} catch (Exception e) {
			}
			try {
				// If the open in the on branch failed, this throws. The exception is caught and
				// logged, and the LED route below still runs.
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				Log.e("Flashlight turn off", "method2 error");
			}

			try {
				if (droidLedInitOk)
					setFlashlightEnabled.invoke(svc, false);
			} catch (Exception e) {
				Log.e("Flashlight turn off", "method3 error");
			}
		}

		setFlashLightColor();
	}

	@Override
	public void update(float[] values) {
	}

	public void remove() {
		// The light is switched off first so that the camera and LED are freed before the tile
		// goes away.
		if (flashLightIsOn)
			changeFlashLightState();
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}
		if (spriteFlashLight != null) {
			spriteFlashLight.detachSelf();
			spriteFlashLight = null;
		}
	}

	public void add(LiveWallpaperService lwp, Sensor sensor) {

	}

	@Override
	public void setSensor(Sensor sensor) {
	}

	@Override
	public Sensor getSensor() {
		return null;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;

		if (spriteFlashLight != null) {
			spriteBack.setPosition(x, y);
			spriteFlashLight.setPosition(x, y);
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

	/**
	 * These stay null until add's reflection block fills them.
	 */
	private Object svc = null;
	private Method getFlashlightEnabled = null, setFlashlightEnabled = null;
	boolean droidLedInitOk = false;

	public void touch(int action, float x, float y) {
		// Only ACTION_UP counts, so one press toggles the light once, on release.
		if (action == TouchEvent.ACTION_UP && spriteBack != null
				&& spriteBack.contains(x, y)) {
			changeFlashLightState();
		}
	}
}
