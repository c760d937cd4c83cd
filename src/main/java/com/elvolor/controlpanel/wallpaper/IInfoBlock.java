/*
 * Contract for one wallpaper panel: it is added to and removed from a wallpaper service's scene,
 * positioned, sized in units and real size, refreshed by update and sent touches.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.LiveWallpaperService;

public interface IInfoBlock {
	public void add(LiveWallpaperService lwp);
	public void add(LiveWallpaperService lwp, Sensor sensor);
	public void remove();
	
	public void setSensor(Sensor sensor);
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
