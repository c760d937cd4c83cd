/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;

public class FontFactory {
	/** Opens the font asset, so a missing one fails as it does on a device. */
	public static Font createFromAsset(FontManager pFontManager, TextureManager pTextureManager,
			int pTextureWidth, int pTextureHeight, AssetManager pAssetManager, String pAssetPath,
			float pSize, boolean pAntiAlias, int pColorARGBPackedInt) {
		try {
			pAssetManager.open(pAssetPath).close();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed loading font asset: " + pAssetPath, e);
		}
		return new Font(pSize);
	}
}
