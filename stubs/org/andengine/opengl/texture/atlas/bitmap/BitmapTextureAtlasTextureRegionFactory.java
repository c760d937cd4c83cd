/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.ITextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	/**
	 * Opens the PNG asset and reads its size from the header, so a missing asset, or one that does
	 * not fit the atlas at the given place, fails as it does on a device.
	 */
	public static ITextureRegion createFromAsset(BitmapTextureAtlas pBitmapTextureAtlas,
			Context pContext, String pAssetPath, int pTextureX, int pTextureY) {
		int width;
		int height;
		try {
			InputStream in = pContext.getAssets().open(pAssetPath);
			try {
				DataInputStream data = new DataInputStream(in);
				data.skipBytes(16); // signature, IHDR length and type
				width = data.readInt();
				height = data.readInt();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed loading asset: " + pAssetPath, e);
		}
		if (pTextureX + width > pBitmapTextureAtlas.mWidth
				|| pTextureY + height > pBitmapTextureAtlas.mHeight) {
			throw new IllegalArgumentException(pAssetPath + " exceeds the bounds of its texture");
		}
		return new ITextureRegion() {
		};
	}
}
