/*
 * Draws a compass as a dithered background with two equally sized rings, all placed at one point.
 * add attaches the background, the internal ring and the external ring in that order. update turns
 * only the internal ring by the host's compassAzimuth and ignores its values argument.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import org.andengine.utils.SpriteDither;

public class InfoCompasActivity implements IInfoBlockActivity {
	StartControlActivity lwp;
	
	SpriteDither spriteBack;	
	SpriteDither spriteInternal;	
	SpriteDither spriteExternal;	

	float WIDTH = 4.0f; 
	float HEIGHT = 4.0f; 

	float x = 0;
	float y = 0;

	@Override
	public void add(StartControlActivity startControlActivity) {
		lwp = startControlActivity;
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);
		
		// The rings are 93.5% of the block size, so a border of background stays visible; at 4
		// units the rings are 3.74 units across.
		spriteInternal = new SpriteDither(0, 0, getRealWidth()*0.935f, getRealHeight()*0.935f, lwp.regionCompassInternal, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteInternal);

		spriteExternal = new SpriteDither(0, 0, getRealWidth()*0.935f, getRealHeight()*0.935f, lwp.regionCompassExternal, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteExternal);
	}

	@Override
	public void remove() {
		if (spriteBack!=null)
		{ spriteBack.detachSelf(); spriteBack = null; }
		if (spriteInternal!=null)
		{ spriteInternal.detachSelf(); spriteInternal = null; }
		if (spriteExternal!=null)
		{ spriteExternal.detachSelf(); spriteExternal = null; }		
	}
	
	@Override
	public void add(StartControlActivity startControlActivity, Sensor buildSensor) {}

	@Override
	public void setSensor(Sensor sens) {}
	
	@Override
	public Sensor getSensor() { return null; }

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		// Nothing moves until add has created all three sprites.
		if (spriteBack!=null && spriteInternal!=null && spriteExternal!=null)
		{
			spriteBack.setPosition(x, y);
			spriteInternal.setPosition(x, y);
			spriteExternal.setPosition(x, y);
		}
	}

	@Override
	public float getX() { return x; }
	@Override
	public float getY() { return y; }
	@Override
	public float getWidthInUnity() { return WIDTH; }
	@Override
	public float getHeightInUnity() { return HEIGHT; }

	@Override
	public float getRealWidth() { return WIDTH * App.ONEUNITY; }
	@Override
	public float getRealHeight() { return HEIGHT * App.ONEUNITY; }

	@Override
	public void update(float[] values) {
		if (lwp!=null && spriteInternal!=null)
		{
			// When the host's screen is wider than it is tall, the azimuth is used as is;
			// otherwise 90 degrees are subtracted, so an azimuth of 30 turns the ring to -60.
			if (lwp.newScreenWidth > lwp.newScreenHeight)
				spriteInternal.setRotation(lwp.compassAzimuth);
			else
				spriteInternal.setRotation(lwp.compassAzimuth - 90.0f);
		}
	}

	@Override
	public void touch(int action, float x, float y) {}
}
