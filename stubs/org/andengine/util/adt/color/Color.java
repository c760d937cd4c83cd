/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.util.adt.color;

public class Color {
	private final float mRed;
	private final float mGreen;
	private final float mBlue;

	public Color(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public int getABGRPackedInt() {
		return (255 << 24) | ((int) (255 * mBlue) << 16)
				| ((int) (255 * mGreen) << 8) | (int) (255 * mRed);
	}
}
