/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.opengl.font;

public class Font {
	private final float mSize;

	Font(float pSize) {
		mSize = pSize;
	}

	public float getLineHeight() {
		// AndEngine takes line height from font metrics, not the size.
		return mSize;
	}

	/** Nothing to upload without GL. */
	public void load() {
	}
}
