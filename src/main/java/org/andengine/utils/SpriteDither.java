/*
 * Draws a sprite with OpenGL dithering on only while the sprite itself is drawn, so smooth
 * gradients in its texture avoid visible colour bands.
 */
package org.andengine.utils;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A sprite drawn with dithering on, so the gradients of the block backgrounds show no banding.
 */
public class SpriteDither extends Sprite {

	public SpriteDither(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	@Override
	protected void preDraw(GLState pGLState, Camera pCamera) {
		super.preDraw(pGLState, pCamera);
		// Enabled after the parent's preDraw, so the parent has finished setting up the GL state
		// for this sprite first.
		pGLState.enableDither();
	}

	@Override
	protected void postDraw(GLState pGLState, Camera pCamera) {
		// Turned off before the parent's postDraw, so entities drawn after this one render without
		// dithering.
		pGLState.disableDither();
		super.postDraw(pGLState, pCamera);
	}
}
