/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.engine.camera;

public class Camera {
	private float mCenterX;
	private float mCenterY;

	public Camera(float pX, float pY, float pWidth, float pHeight) {
		setCenter(pX + pWidth * 0.5f, pY + pHeight * 0.5f);
	}

	public void setCenter(float pCenterX, float pCenterY) {
		mCenterX = pCenterX;
		mCenterY = pCenterY;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	/** The stand-in has no viewport to resize. */
	public void setResizeOnSurfaceSizeChanged(boolean pResizeOnSurfaceSizeChanged) {
	}

	/** The stand-in has no viewport to resize. */
	public void setSurfaceSize(int pSurfaceX, int pSurfaceY, int pSurfaceWidth, int pSurfaceHeight) {
	}
}
