/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.opengl.util;

/** Keeps the GL switches that drawing turns on and off; there is no GL behind it. */
public class GLState {
	private boolean mDitherEnabled;

	public void enableDither() {
		mDitherEnabled = true;
	}

	public void disableDither() {
		mDitherEnabled = false;
	}
}
