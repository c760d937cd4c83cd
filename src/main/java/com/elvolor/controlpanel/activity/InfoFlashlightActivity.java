/*
 * Toggles a flashlight from a square button block drawn as a background and an icon sprite. A
 * touch release inside the background calls changeFlashLightState. That method flips
 * flashLightIsOn, turns the scene background white or black, and tries two light sources: the
 * camera in torch mode and, when add resolved it by reflection, a hidden system hardware service.
 * Each source sits in its own try block, so a failure in one is logged and does not stop the
 * other. remove switches the light off before detaching the sprites, so the camera is released.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.IBinder;
import android.util.Log;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import java.lang.reflect.Method;

import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;
import org.andengine.utils.SpriteDither;

public class InfoFlashlightActivity implements IInfoBlockActivity {

	float WIDTH = 1.2f;
	float HEIGHT = 1.2f;

	float x = 0;
	float y = 0;
	boolean flashLightIsOn = false;

	SpriteDither spriteFlashLight;
	SpriteDither spriteBack;
	StartControlActivity lwp;
	
	Camera camera;

	public void add(StartControlActivity lwp) {
		this.lwp = lwp;
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack,
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		// The icon is 95% of the block size, which leaves a rim of background visible around it.
		spriteFlashLight = new SpriteDither(0, 0, getRealWidth()*0.95f, getRealHeight()*0.95f, lwp.regionFlashLight,
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteFlashLight);
		setFlashLightColor();
		
		
		// Looks up the hidden ServiceManager and IHardwareService by reflection. If any step
		// throws, droidLedInitOk stays false and only the camera path is used.
		try {
			Class<?> sm = Class.forName("android.os.ServiceManager");

			Object hwBinder = sm.getMethod("getService", String.class).invoke(
					null, "hardware");

			Class<?> hwsstub = Class
					.forName("android.os.IHardwareService$Stub");

			Method asInterface = hwsstub.getMethod("asInterface",
					IBinder.class);

			svc = asInterface.invoke(null, (IBinder) hwBinder);

			Class<?> svcClass = svc.getClass();

			getFlashlightEnabled = svcClass.getMethod("getFlashlightEnabled");

			setFlashlightEnabled = svcClass.getMethod("setFlashlightEnabled",
					boolean.class);
			droidLedInitOk = true;
		} catch (Exception e) {
			droidLedInitOk = false;
		}
		
		
	}

	/**
	 * A full white tint marks the light as on, and a 0.7 grey dims the icon when it is off.
	 */
	void setFlashLightColor() {
		if (spriteFlashLight != null) {
			if (flashLightIsOn) {
				spriteFlashLight.setColor(1.0f, 1.0f, 1.0f);
			} else {
				spriteFlashLight.setColor(0.7f, 0.7f, 0.7f);
			}
		}
	}

	private Object svc = null;

	private Method getFlashlightEnabled = null;
	private Method setFlashlightEnabled = null;
	
	boolean droidLedInitOk = false;

	/**
	 * The flag is flipped before any hardware call, so the icon and background follow the
	 * requested state even when both light sources fail.
	 */
	void changeFlashLightState() {
		if (flashLightIsOn == false) {
			// пытаемся включить
			flashLightIsOn = true;
			
			try{
				lwp.mScene.setBackground(new Background(new Color(1, 1, 1)));
			}catch(Exception e){
				
			}
			
			try {
				// The opened camera is kept in the field so that the off branch can stop its
				// preview and release it.
				camera = Camera.open();
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				camera.startPreview();
				camera.autoFocus(new Camera.AutoFocusCallback() {
		            @Override
		            public void onAutoFocus(boolean success, Camera camera) {
		            }
		        });
			} catch (Exception e) {
				Log.e("Flashlight turn on", "method2 error");
			}
			
			try {
				if (droidLedInitOk) {
					
					setFlashlightEnabled.invoke(svc, true);
					
				}
			} catch (Exception e) {
				Log.e("Flashlight turn on", "method3 error");
			}
			
		} else {
			// пытаемся выключить
			flashLightIsOn = false;
			
			try{
				lwp.mScene.setBackground(new Background(new Color(0, 0, 0)));
			}catch(Exception e){
				
			}
			
			try {
				// When the camera was never opened, this throws and the error is only logged. The
				// hardware-service path below still runs.
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				Log.e("Flashlight turn off", "method2 error");
			}

			try {
				if (droidLedInitOk) {
					
					setFlashlightEnabled.invoke(svc, false);
					
				}
			} catch (Exception e) {
				Log.e("Flashlight turn off", "method3 error");
			}

		}
		setFlashLightColor();
	}

	public void remove() {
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

	public void update(float[] values) {

	}

	/**
	 * Only ACTION_UP inside the background toggles the light, so one tap switches it once rather
	 * than on both press and release.
	 */
	public void touch(int action, float x, float y) {
		if (action == TouchEvent.ACTION_UP) {
			if (spriteBack != null) {
				if (spriteBack.contains(x, y)) {
					// switch flashlight
					changeFlashLightState();

				}
			}
		}
	}
}
