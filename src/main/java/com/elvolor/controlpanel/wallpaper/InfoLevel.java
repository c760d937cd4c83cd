/*
 * A bubble level made of a background, a tinted translucent water disc and a small bubble, all
 * drawn from scene sprites. update(values, maxRange) maps the first two sensor values to an offset
 * of the bubble from the water's centre and clamps it so the bubble stays inside. The one-argument
 * update does nothing. setPosition puts all three sprites at the same point, which recentres the
 * bubble until the next two-argument update.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.utils.SpriteDither;

public class InfoLevel implements IInfoBlock {
	SpriteDither spriteBack, spriteWater, spriteBubble;
	LiveWallpaperService lwp;

	float WIDTH = 4f;
	float HEIGHT = 4f;
	float x = 0f, y = 0f;

	@Override
	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;

		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		spriteWater = new SpriteDither(0, 0, getRealWidth() * 0.95f, getRealHeight()
				* 0.95f, lwp.regionLevel, lwp.getVertexBufferObjectManager());
		// The colour is set, then alpha 0.5 with standard alpha blending, so the background shows
		// through the water.
		spriteWater.setColor(0.71f, 1, 0.07f);
		spriteWater.setAlpha(0.5f);
		spriteWater.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		lwp.mScene.attachChild(spriteWater);

		// The bubble is 15% of the tile and uses the same texture region as the water.
		spriteBubble = new SpriteDither(0, 0, getRealWidth() * 0.15f,
				getRealHeight() * 0.15f, lwp.regionLevel,
				lwp.getVertexBufferObjectManager());
		spriteBubble.setAlpha(0.5f);
		spriteBubble.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		lwp.mScene.attachChild(spriteBubble);
	}

	@Override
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

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;

		if (spriteBack != null && spriteWater != null && spriteBubble != null) {
			spriteBack.setPosition(x, y);
			spriteWater.setPosition(x, y);
			spriteBubble.setPosition(x, y);
		}
	}

	public void update(float[] values, float maxRange) {
		// A maxRange of 0 would divide by zero below, and the sprites are null before add or after
		// remove.
		if (maxRange == 0 || values == null || spriteBubble == null
				|| spriteWater == null)
			return;

		float xValue = values[0];
		float yValue = values[1];

		// A reading of 20% of maxRange maps to half the water's width. For example, with water 190
		// wide and maxRange 10, a value of 1 gives 95 × 1 / 2 = 47.5.
		float xPlus = (spriteWater.getWidth() * 0.5f) * xValue / (maxRange * 0.2f);
		float yPlus = (spriteWater.getHeight() * 0.5f) * yValue
				/ (maxRange * 0.2f);

		// This is how far the bubble's centre may move from the water's centre before it pokes
		// out. For example, with water 190 wide and a bubble 30 wide, the limit is 95 − 15 = 80.
		// The width is used for both axes, which fits this square tile.
		float maxDistance = spriteWater.getWidth() * 0.5f
				- spriteBubble.getWidth() * 0.5f;

		if (xPlus > maxDistance)
			xPlus = maxDistance;

		if (xPlus < -maxDistance)
			xPlus = -maxDistance;

		if (yPlus > maxDistance)
			yPlus = maxDistance;

		if (yPlus < -maxDistance)
			yPlus = -maxDistance;

		// The offset is taken from the water's position each time rather than added up, so the
		// bubble never drifts.
		spriteBubble.setPosition(spriteWater.getX() + xPlus, spriteWater.getY()
				+ yPlus);
	}

	/**
	 * This overload does nothing; the bubble only moves through the overload that takes maxRange.
	 */
	@Override
	public void update(float[] values) {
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
	public void touch(int action, float x, float y) {
	}
}
