/*
 * Draws a compass: a background with two dial sprites at 93.5 percent of its size, stacked on the
 * same centre, of which only the internal one turns. update ignores its values argument and
 * rotates the internal dial from the service's compassAzimuth, with a 90 degree offset unless the
 * screen is wider than it is tall. add attaches the sprites back to front, setPosition centres all
 * three and remove detaches them.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import org.andengine.utils.SpriteDither;

public class InfoCompas implements IInfoBlock {
	LiveWallpaperService lwp;

	SpriteDither spriteBack;
	SpriteDither spriteInternal;
	SpriteDither spriteExternal;

	float WIDTH = 4.0f;
	float HEIGHT = 4.0f;

	float x = 0;
	float y = 0;

	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;

		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		// Attach order sets draw order: background first, then the internal dial, then the
		// external one on top of it.
		spriteInternal = new SpriteDither(0, 0, getRealWidth() * 0.935f,
				getRealHeight() * 0.935f, lwp.regionCompassInternal,
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteInternal);

		spriteExternal = new SpriteDither(0, 0, getRealWidth() * 0.935f,
				getRealHeight() * 0.935f, lwp.regionCompassExternal,
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteExternal);
	}

	public void add(LiveWallpaperService lwp, Sensor sensor) {
	}

	@Override
	public void remove() {
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}
		
		if (spriteInternal != null) {
			spriteInternal.detachSelf();
			spriteInternal = null;
		}
		
		if (spriteExternal != null) {
			spriteExternal.detachSelf();
			spriteExternal = null;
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

		// Before add, only the coordinates are kept.
		if (spriteBack == null || spriteInternal == null || spriteExternal == null)
			return;

		spriteBack.setPosition(x, y);
		spriteInternal.setPosition(x, y);
		spriteExternal.setPosition(x, y);
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	public float getWidthInUnity() {
		return WIDTH;
	}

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
		if (lwp == null || spriteInternal == null)
			return;

		// Worked case: azimuth 30 turns the dial to 30 degrees when the width exceeds the height,
		// and to -60 otherwise, a square screen included.
		if (lwp.newScreenWidth > lwp.newScreenHeight)
			spriteInternal.setRotation(lwp.compassAzimuth);
		else
			spriteInternal.setRotation(lwp.compassAzimuth - 90.0f);
	}

	@Override
	public void touch(int action, float x, float y) {
	}
}
