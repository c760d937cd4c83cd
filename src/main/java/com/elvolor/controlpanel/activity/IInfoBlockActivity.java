/*
 * Contract for a dashboard info block. A block is added to a StartControlActivity scene,
 * positioned, refreshed through update and detached by remove, and it reports its size both in
 * layout units and in scene units.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;

import com.elvolor.controlpanel.StartControlActivity;

public interface IInfoBlockActivity {

	public void add(StartControlActivity startControlActivity);
	public void add(StartControlActivity startControlActivity, Sensor buildSensor);
	public void remove();
	public void setSensor(Sensor sens);
	public Sensor getSensor();
	public void setPosition(float x, float y);
	public float getX();
	public float getY();
	public float getWidthInUnity();
	public float getHeightInUnity();
	public float getRealWidth();
	public float getRealHeight();
	public void update(float[] values);
	public void touch(int action, float x, float y);
}
