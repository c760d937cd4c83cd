/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.io.IOException;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An activity that runs a game in a full view: once the view has a size, the resources and the
 * scene are made and the engine shows the scene; resume and pause start and stop its frames.
 */
public abstract class SimpleBaseGameActivity extends Activity {
	protected Engine mEngine;
	private final GLState mGLState = new GLState();
	private boolean mGameCreated;

	public abstract EngineOptions onCreateEngineOptions();

	public abstract Engine onCreateEngine(EngineOptions pEngineOptions);

	protected abstract void onCreateResources() throws IOException;

	protected abstract Scene onCreateScene();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onCreateEngine(onCreateEngineOptions());
		// In this stub a plain View replaces AndEngine's GL surface, so resources and scene are
		// made on the UI thread, not the GL thread.
		setContentView(new View(this) {
			@Override
			protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
				if (!mGameCreated) {
					mGameCreated = true;
					try {
						onCreateResources();
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
					mEngine.setScene(onCreateScene());
				}
				onSurfaceChanged(mGLState, pWidth, pHeight);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEngine.stop();
	}

	public void onSurfaceChanged(GLState pGLState, int pWidth, int pHeight) {
	}

	public Engine getEngine() {
		return mEngine;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mEngine.getVertexBufferObjectManager();
	}

	public TextureManager getTextureManager() {
		return mEngine.getTextureManager();
	}
}
