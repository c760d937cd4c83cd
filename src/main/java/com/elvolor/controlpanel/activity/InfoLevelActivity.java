/*
 * Draws a spirit level: a tinted, half-transparent water sprite over a background, with a smaller
 * bubble sprite that moves with device tilt. The one-argument update does nothing. The host must
 * call update(values, maxRange) with sensor readings, which offsets the bubble from the water
 * centre along X and Y and clamps it inside the water.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.utils.SpriteDither;

public class InfoLevelActivity implements IInfoBlockActivity {

	float WIDTH = 4;
	float HEIGHT = 4;

	float x = 0;
	float y = 0;

	SpriteDither spriteWater;
	SpriteDither spriteBubble;
	SpriteDither spriteBack;
	StartControlActivity lwp;

	public void add(StartControlActivity lwp) {
		this.lwp = lwp;
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		spriteWater = new SpriteDither(0, 0, getRealWidth() * 0.95f, getRealHeight() * 0.95f,
				lwp.regionLevel, lwp.getVertexBufferObjectManager());
		spriteWater.setColor(0.71f, 1.0f, 0.07f);
		spriteWater.setAlpha(0.5f);
		// Standard alpha blending lets the background show through the half-transparent water and
		// bubble.
		spriteWater.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		lwp.mScene.attachChild(spriteWater);
		
		spriteBubble = new SpriteDither(0, 0, getRealWidth() * 0.15f, getRealHeight() * 0.15f,
				lwp.regionLevel, lwp.getVertexBufferObjectManager());
		spriteBubble.setAlpha(0.5f);
		spriteBubble.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		lwp.mScene.attachChild(spriteBubble);
	}

	public void remove() {
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}
		if (spriteWater != null) {
			spriteWater.detachSelf();
			spriteWater = null;
		}
		if (spriteBubble != null) {
			spriteBubble.detachSelf();
			spriteBubble = null;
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
		// The bubble is re-centred on the water here, and the next two-argument update moves it
		// out again by the tilt offset.
		if (spriteBack != null && spriteWater != null && spriteBubble != null) {
			spriteBack.setPosition(x, y);
			spriteWater.setPosition(x, y);
			spriteBubble.setPosition(x, y);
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
	 * A reading of 20% of maxRange moves the bubble by half the water width, and the clamp keeps
	 * it within half the water width minus half the bubble width. Example: with water 200 wide,
	 * bubble 30 and maxRange 10, an X reading of 1 gives 100 × 1 / 2 = 50, inside the limit of 85,
	 * while a reading of 3 gives 150, clamped to 85. A zero maxRange skips everything and avoids
	 * division by zero.
	 */
	public void update(float[] values, float maxRange) {
		if (maxRange != 0 && values != null && spriteBubble != null
				&& spriteWater != null) {
			float xValue = values[SensorManager.DATA_X];
			float yValue = values[SensorManager.DATA_Y];

			float xPlus = spriteWater.getWidth() * 0.5f * xValue
					/ (maxRange * 0.2f);
			float yPlus = spriteWater.getHeight() * 0.5f * yValue
					/ (maxRange * 0.2f);

			// The width-based limit also serves the vertical axis, which fits while the water is
			// as tall as it is wide, as here with WIDTH and HEIGHT both 4.
			float maxDistance = spriteWater.getWidth() * 0.5f - spriteBubble.getWidth() * 0.5f; 
			if (xPlus > maxDistance) {
				xPlus = maxDistance;
			}
			if (xPlus < -maxDistance) {
				xPlus = -maxDistance;
			}

			if (yPlus > maxDistance) {
				yPlus = maxDistance;
			}
			if (yPlus < -maxDistance) {
				yPlus = -maxDistance;
			}

			spriteBubble.setPosition(spriteWater.getX() + xPlus,
					spriteWater.getY() + yPlus);
		}
	}

	public void touch(int action, float x, float y) {
		
	}
}
