/*
 * Runs an AndEngine live wallpaper that lays out the info blocks held in
 * App.infoBlocksOnScreenList on a virtual scene, lets the user pan it with a finger drag, and
 * feeds sensor, compass and battery readings into the blocks. onCreateEngineOptions sizes the
 * scene from the real screen before the camera exists, and onCreateResources loads textures and
 * fonts. onCreateScene then registers a per-frame handler that keeps zoom, the GPS service, sensor
 * registrations and block layout in step with the shared App state. PutBlocks places the blocks
 * and calls setLimits, whose bounds _onTouch uses to clamp panning. onResume and onPause attach
 * and detach the battery receiver, the GPS service and the sensor listeners.
 */
package com.elvolor.controlpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elvolor.controlpanel.wallpaper.IInfoBlock;
import com.elvolor.controlpanel.wallpaper.InfoLevel;

import java.io.IOException;

import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.IGameInterface;
import org.andengine.util.adt.color.Color;
import org.andengine.utils.MScene;

public class LiveWallpaperService extends BaseLiveWallpaperService implements
		SensorEventListener {

	private Camera mCamera;
	/**
	 * Both scene dimensions derive from this value. For a 1080x1920 portrait screen the scene is
	 * 1200*1080/1920 = 675 units wide and 1200 high.
	 */
	float WIDTH = 1200; //scene size along the longer screen side
	public MScene mScene;
	public ITextureRegion regionBack;
	public ITextureRegion regionBack0;
	public ITextureRegion regionBack1;
	public ITextureRegion regionElem;
	public ITextureRegion regionElemGray;
	public ITextureRegion regionLevel;
	public ITextureRegion regionCompassInternal;
	public ITextureRegion regionCompassExternal;
	public ITextureRegion regionFlashLight;
	public Font font;
	public Font fontSmall;
	int realScreenWidth = 0;
	int realScreenHeight = 0;
	public float newScreenWidth = 0;  //scene width for this device
	public float newScreenHeight = 0; //scene height for this device
	int homeScreensCount = 0;
	int currentScreen = 0;
	
	@Override
	public LimitedFPSEngine onCreateEngine(EngineOptions pEngineOptions) {
		// Caps the engine at 60 frames per second, so the update handler below runs at most that
		// often.
		return new LimitedFPSEngine(pEngineOptions, 60);

	}
	
	
	
	
	//texture atlas
	BitmapTextureAtlas atlasCompasExternal = null;
	BitmapTextureAtlas atlasCompasInternal = null;
	BitmapTextureAtlas atlasFlashLight = null;
	BitmapTextureAtlas atlasBack0 = null;
	BitmapTextureAtlas atlasBack1 = null;
	BitmapTextureAtlas atlasElem = null;
	BitmapTextureAtlas atlasElemGray = null;
	BitmapTextureAtlas atlasLevel = null;
	
	
	/**
	 * Bounding box of all blocks in zoom-scaled scene units, filled by setLimits and read by
	 * _onTouch to clamp camera panning.
	 */
	float minX;
	float maxX;
	float minY;
	float maxY;

	void setLimits() {
		if (mCamera == null || mScene == null || App.infoBlocksOnScreenList == null){
			prfZoom = App.prfZoom;
		}	
		prfZoom = App.prfZoom;
		
		mScene.setScale(prfZoom);
		// The box starts as the single scene-center point, so it always contains the center; with
		// an empty block list it stays zero-sized there.
		minY = (newScreenHeight * 0.5f);
		maxY = (newScreenHeight * 0.5f);
		minX = (newScreenWidth * 0.5f);
		maxX = (newScreenWidth * 0.5f);


		// Zoom below 1 is clamped to 1 for this first centering only; the final setCenter below
		// replaces it.
		float scale = prfZoom;
		if (scale < 1){
			scale = 1;
		}
		
		mCamera.setCenter(newScreenWidth * 0.5f * scale,  newScreenHeight * 0.5f * scale);
		mScene.setPosition(0,0);

		// Block x/y are centers, so each block widens the box by half its real width and height on
		// each side.
		for (int i = 0; i < App.infoBlocksOnScreenList.size(); i++) {
			IInfoBlock itm = App.infoBlocksOnScreenList.get(i);
			if (itm.getY() - itm.getRealHeight() * 0.5f < minY) {
				minY = itm.getY() - itm.getRealHeight() * 0.5f;
			}
			if (itm.getY() + itm.getRealHeight() * 0.5f > maxY) {
				maxY = itm.getY() + itm.getRealHeight() * 0.5f;
			}
			if (itm.getX() - itm.getRealWidth() * 0.5f < minX) {
				minX = itm.getX() - itm.getRealWidth() * 0.5f;
			}
			if (itm.getX() + itm.getRealWidth() * 0.5f > maxX) {
				maxX = itm.getX() + itm.getRealWidth() * 0.5f;
			}
		}

		// Scales the box by the zoom factor so it is in the same units as the camera center it is
		// compared with while panning.
		minX = minX * prfZoom;
		maxX = maxX * prfZoom;
		minY = minY * prfZoom;
		maxY = maxY * prfZoom;

		// Centers the camera on the middle of the box; for example minX 100 and maxX 700 give a
		// center X of 400.
		mCamera.setCenter((maxX - minX) * .5f + minX, (maxY - minY) * .5f + minY);

	}

	/**
	 * Drag state: startX/startY hold the previous touch point in scene units so each MOVE pans by
	 * only the latest delta.
	 */
	boolean isCameraMoving = false;
	float startY = 0;
	float startX = 0;
	

	@Override
	public void _onTouch(MotionEvent evnt) {
		if (evnt != null) {
			// Converts pixels to scene units and flips Y, because scene Y grows upward. Example:
			// on 1080x1920 with a 675x1200 scene, a touch at (540, 480) becomes (337.5, 1200 - 300
			// = 900).
			float mTouchX = (evnt.getX() * newScreenWidth) / realScreenWidth;
			float mTouchY = newScreenHeight - (evnt.getY() * newScreenHeight) / realScreenHeight;
			// Shifts the screen-space point by the camera offset so blocks get touch positions in
			// scene coordinates.
			float newTouchX = mCamera.getCenterX() + mTouchX - newScreenWidth * 0.5f;
			float newTouchY = mCamera.getCenterY() + mTouchY - newScreenHeight * 0.5f;
			int action = evnt.getAction();
			if (App.infoBlocksOnScreenList != null) {
				for (int i = 0; i < App.infoBlocksOnScreenList.size(); i++) {
					// Every block sees every action before panning is handled, including the moves
					// of a drag.
					App.infoBlocksOnScreenList.get(i).touch(action, newTouchX, newTouchY);
				}
			}
			switch (evnt.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				isCameraMoving = true;
				startY = mTouchY;
				startX = mTouchX;
				long curTime = System.currentTimeMillis();
				// double tap opens the settings
				if ((curTime - (lastTouch )) > 1 &&  (curTime - (lastTouch)) < 300  && App.prfDoubleTap) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClass(getApplicationContext(), Prefs.class);
					// Required when starting an activity from a non-activity context such as a
					// service.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}else{
					lastTouch = curTime;
				}

				break;
			}
			case MotionEvent.ACTION_UP:
				if (isCameraMoving) {
					isCameraMoving = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isCameraMoving) {
					// Delta from the previous point, scaled by zoom; moving the finger left lowers
					// mTouchX, giving a positive delta that moves the camera right.
					float touchPositionY = (startY - mTouchY) * prfZoom; 
					float touchPositionX = (startX - mTouchX) * prfZoom;
					startY = mTouchY;
					startX = mTouchX;
					// Keeps the camera center at least 45% of the screen width inside the block
					// box horizontally, and 35% of the height vertically below. With minX 0 and
					// width 675 the lowest allowed center X is 303.75. If both limits conflict,
					// the later check decides.
					if (mCamera.getCenterX() + touchPositionX < minX + newScreenWidth * 0.45f)
						touchPositionX = (minX + newScreenWidth * 0.45f) - mCamera.getCenterX();

					if (mCamera.getCenterX() + touchPositionX > maxX - newScreenWidth * 0.45f)
						touchPositionX = (maxX - newScreenWidth * 0.45f) - mCamera.getCenterX();

					if (mCamera.getCenterY() + touchPositionY < minY + newScreenHeight * 0.35f)
						touchPositionY = (minY + newScreenHeight * 0.35f) - mCamera.getCenterY();
					if (mCamera.getCenterY() + touchPositionY > maxY - newScreenHeight * 0.35f)
						touchPositionY = (maxY - newScreenHeight * 0.35f) - mCamera.getCenterY();
					float newX = mCamera.getCenterX() + touchPositionX;
					float newY = mCamera.getCenterY() + touchPositionY;
					
					// When zoomed out and the content fits within the screen width, horizontal
					// panning is disabled and X is pinned to the box middle.
					if (prfZoom < 1 && maxX < newScreenWidth) {
						newX = (maxX - minX) * .5f + minX;
					}
					mCamera.setCenter(newX, newY);
				}

				break;
			// Any other action, such as cancel, ends the drag.
			default:
				isCameraMoving = false;
			}
		}
	}

													
	/**
	 * Seconds accumulated since sensorless blocks were last refreshed; reset once it reaches 1.
	 */
	float infoBlocksNotUpdated = 0;
	/**
	 * True while this service has started GPSService; it prevents repeated start or stop calls.
	 */
	public boolean gpsServiceStarted = false;

	/**
	 * Reads the default display size in pixels into realScreenWidth and realScreenHeight.
	 */
	void getScreenWidthHeight(){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		realScreenWidth = metrics.widthPixels;
		realScreenHeight = metrics.heightPixels;
	}
	/**
	 * Each atlas is built only while its field is null, so repeated calls keep the loaded
	 * textures. Each atlas holds one image at (0,0) and is sized to fit it, e.g. 45x7 for the
	 * element strips. The callback must run last so the engine can move on to scene creation.
	 */
	@Override
	public void onCreateResources(
			IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) {
		
		getScreenWidthHeight();

		if(atlasCompasInternal == null) {
		atlasCompasInternal = new BitmapTextureAtlas(getTextureManager(), 256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		regionCompassInternal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				atlasCompasInternal, this, "gfx/compass/internal.png", 0,0);
		atlasCompasInternal.load();
		}
		
		if(atlasCompasExternal == null) {
		atlasCompasExternal = new BitmapTextureAtlas(getTextureManager(), 256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		regionCompassExternal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				atlasCompasExternal, this, "gfx/compass/external.png", 0,0);
		atlasCompasExternal.load();
		}

		if(atlasBack0 == null) {
			atlasBack0 = new BitmapTextureAtlas(getTextureManager(), 256, 256,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionBack0 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				atlasBack0, this, "gfx/back.png", 0,0);
			atlasBack0.load();
		}
		// regionBack is set to regionBack0 on every call, even when the atlas already existed.
		regionBack = regionBack0;

		if (atlasElem == null){
			atlasElem = new BitmapTextureAtlas(getTextureManager(), 45, 7,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionElem = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					atlasElem, this, "gfx/elem.png", 0,0);
			atlasElem.load();
		}

		if (atlasElemGray == null){
			atlasElemGray = new BitmapTextureAtlas(getTextureManager(), 45, 7,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionElemGray = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					atlasElemGray, this, "gfx/elem_gray.png", 0,0);
			atlasElemGray.load();
		}	

		if(atlasFlashLight == null) {
		atlasFlashLight = new BitmapTextureAtlas(getTextureManager(), 128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		regionFlashLight = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				atlasFlashLight, this, "gfx/flashlight.png", 0,0);
		atlasFlashLight.load();
		}
		if(atlasLevel == null) {
			atlasLevel = new BitmapTextureAtlas(getTextureManager(), 128, 128,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionLevel = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					atlasLevel, this, "gfx/level.png", 0,0);
			atlasLevel.load();
		}
		
		if (font == null) {

			// Fonts are created white so text color can be changed later without reloading; 41 and
			// 35 are the two text sizes.
			int colorInt = new Color(1f,1f,1f).getABGRPackedInt();
			font = FontFactory.createFromAsset(this.mEngine.getFontManager(),
					this.mEngine.getTextureManager(), 512, 256, getAssets(),
					"font.ttf", 41, true, colorInt);
			font.load();
		}

		if (fontSmall == null) {

			int colorInt = new Color(1f,1f,1f).getABGRPackedInt();
			fontSmall = FontFactory.createFromAsset(this.mEngine.getFontManager(),
					this.mEngine.getTextureManager(), 512, 256, getAssets(),
					"font.ttf", 35, true, colorInt);
			fontSmall.load();
		}
		
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Maps a 0..1 color channel to 0..255 by truncation, so 0.5 becomes 127.
	 */
	private int FloatColorToInt(float colorVal) {
		return (int) (colorVal * 255);

	}	
	/**
	 * Time in ms of the last single tap; starting at 0 means the first tap can never count as a
	 * double tap.
	 */
	long lastTouch = 0;
	/**
	 * Copy of App.prfZoom last applied to the scene; the frame handler compares against it to spot
	 * a zoom change.
	 */
	float prfZoom = 1;
	
	/**
	 * The handler runs every frame and applies changes other code writes into App fields. The
	 * scene itself starts empty, and blocks are placed on the first frame because
	 * needReLoadInfoBlocks is set to true here.
	 */
	@Override
	public void onCreateScene(
			IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) {

		mEngine.registerUpdateHandler(new FPSLogger() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// setLimits copies the new zoom into prfZoom, so this runs once per change.
				if (prfZoom != App.prfZoom && mScene != null) {
					 setLimits();
				}
				
				if (App.INFO_ON_SCREEN[App.INFO_GPS] && !gpsServiceStarted) {
					LiveWallpaperService.this.startService(new Intent(
							LiveWallpaperService.this, GPSService.class));
					gpsServiceStarted = true;
				}
				if (!App.INFO_ON_SCREEN[App.INFO_GPS] && gpsServiceStarted) {
					LiveWallpaperService.this.stopService(new Intent(
							LiveWallpaperService.this, GPSService.class));
					gpsServiceStarted = false;
				}

				// Registers each sensor not yet flagged if it is shown, or if the level is on, or
				// if it is the magnetic or accelerometer sensor and the compass is available. The
				// flag stops it from registering again on later frames.
				if (App.sensorRegistered != null) {
					for (int i = 0; i < App.sensorRegistered.length; i++) {
						if (!App.sensorRegistered[i]) {
							if (App.sensorShowsOnScreen[i] || App.INFO_ON_SCREEN[App.INFO_LEVEL]
                                    || (App.compasIsEnableOnDevice && (App.sensorsList.get(i).getType() ==  Sensor.TYPE_MAGNETIC_FIELD
                                    ||  App.sensorsList.get(i).getType() ==  Sensor.TYPE_ACCELEROMETER)  ) )
							{
								App.sensorRegistered[i] = true;
								App.mSensorManager.registerListener(LiveWallpaperService.this, App.sensorsList.get(i),
										SensorManager.SENSOR_DELAY_UI);
							}
						}

					}
				}

				if (App.needReLoadInfoBlocks) {
					if (App.needReLoadInfoBlocks)
						Log.e("App.needReLoadInfoBlocks","App.needReLoadInfoBlocks");
					// PutBlocks clears the flag only when atlasBack0 and mScene exist, so until
					// then this retries every frame.
					PutBlocks();
				}

				// At 60 fps about 60 frames pass before blocks with no sensor get update(null).
				infoBlocksNotUpdated += (pSecondsElapsed);
				if (App.infoBlocksOnScreenList != null
						&& infoBlocksNotUpdated >= 1.0f) {
					for (int i = 0; i < App.infoBlocksOnScreenList.size(); i++) {
						if (App.infoBlocksOnScreenList.get(i).getSensor() == null) {
							App.infoBlocksOnScreenList.get(i).update(null);
						}

					}
					infoBlocksNotUpdated = 0;

				}

			}

			@Override
			public void reset() {
			}
		});
		
		mScene = new MScene();
		
		prfZoom = App.prfZoom;
		mScene.setScale(prfZoom);
		App.needReLoadInfoBlocks = true;
		pOnCreateSceneCallback.onCreateSceneFinished(mScene);

	}
	
	/**
	 * Orientation decides which side gets WIDTH. Example: a 1920x1080 landscape screen gives a
	 * 1200x675 scene.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {

		getScreenWidthHeight();
		//with this algoritm we found best size of scene witch looks better at any size of a screen
		if (realScreenHeight > realScreenWidth) {
			newScreenWidth = (WIDTH * realScreenWidth) / realScreenHeight;
			newScreenHeight = WIDTH;
		} else {
			newScreenWidth = WIDTH;
			newScreenHeight = (WIDTH * realScreenHeight) / realScreenWidth;
		}

		mCamera = new Camera(0, 0,  newScreenWidth, newScreenHeight);
		mCamera.setCenter(newScreenWidth / 2f, newScreenHeight / 2f);
		// Lets the camera follow surface size changes; onSurfaceChanged also recomputes the scene
		// size itself.
		mCamera.setResizeOnSurfaceSizeChanged(true);
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				this.mCamera);
		return engineOptions;
	}
	
	@Override
	public void onSurfaceChanged(GLState pGLState, int pWidth, int pHeight) {

		// Recomputes the scene size only when the pixel size really changed. The camera is still
		// recentered and blocks re-laid out on every call.
		if (realScreenWidth != pWidth || realScreenHeight != pHeight) {
			realScreenWidth = pWidth;
			realScreenHeight = pHeight;
			if (realScreenHeight > realScreenWidth) {
				newScreenWidth = (WIDTH * realScreenWidth) / realScreenHeight;
				newScreenHeight = WIDTH;
			} else {
				newScreenWidth = WIDTH;
				newScreenHeight = (WIDTH * realScreenHeight) / realScreenWidth;
			}
		}

		mCamera.setSurfaceSize(0,0,realScreenWidth, realScreenHeight);

		mCamera.setCenter(newScreenWidth / 2f, newScreenHeight / 2f);
		PutBlocks();

		super.onSurfaceChanged(pGLState, pWidth, pHeight);
	}
	/**
	 * Snapshot of App.prfColor taken whenever blocks are reloaded.
	 */
	int prfColor;
	
 
	/**
	 * Lays out blocks in list order. The first goes top-center; each later one tries up, right,
	 * left and down of every earlier block in turn, with a 20-unit gap, and takes the first free
	 * spot. If none is free, it goes below the lowest block.
	 */
	private void PutBlocks() {
		if (atlasBack0 != null && mScene != null){
			// The flag is cleared before preferences are reloaded, so a reload requested during
			// that call is not lost.
			if (App.needReLoadInfoBlocks || App.infoBlocksOnScreenList == null) {
				prfColor = App.prfColor;
				App.needReLoadInfoBlocks = false;	
				App.getSensorsFromPrefs(this); 
			}
			int i;
			for (i = 0; i < App.infoBlocksOnScreenList.size(); i++) {
				// Parks every block off-scene before placement, so placement begins from known
				// positions.
				App.infoBlocksOnScreenList.get(i).setPosition(-1000, -1000);
			}

			for (i = 0; i < App.infoBlocksOnScreenList.size(); i++) {
				IInfoBlock block = App.infoBlocksOnScreenList.get(i);
				if (i != 0) {
					float blockW = block.getRealWidth();
					float blockH = block.getRealHeight();
					boolean have = false;
					mainfor: for (int j = 0; j < i; j++) {
						IInfoBlock blockJ = App.infoBlocksOnScreenList
								.get(j);
						for (int k = 0; k <= 3; k++) {
							// Checked at the start of each candidate so the first free spot found
							// ends both loops.
							if (have)
								break mainfor;
							float probX = 0, probY = 0;
							switch (k) {
							case 0: // up
								probX = blockJ.getX();
								// Example: blockJ at y 1000 with height 200 and a block of height
								// 100 gives a candidate y of 1000 + 100 + 50 + 20 = 1170.
								probY = blockJ.getY()
										+ blockJ.getRealHeight() * 0.5F
										+ block.getRealHeight() * 0.5F + 20F;
								if (isSpaceFree(probX, probY, blockW, blockH,
										i)) {
									block.setPosition(probX, probY);
									have = true;
								}
								break;
							case 1: // right
								probX = blockJ.getX()
										+ blockJ.getRealWidth() * 0.5F + 0.5F
										* blockW + 20F;
								probY = blockJ.getY();
								if (isSpaceFree(probX, probY, blockW, blockH,
										i)) {
									block.setPosition(probX, probY);
									have = true;
								}
								break;
							case 2: // left
								probX = blockJ.getX()
										- blockJ.getRealWidth() * 0.5F - 0.5F
										* blockW - 20F;
								probY = blockJ.getY();
								if (isSpaceFree(probX, probY, blockW, blockH,
										i)) {
									block.setPosition(probX, probY);
									have = true;
								}
								break;
							case 3: // down
								probX = blockJ.getX();
								probY = blockJ.getY()
										- blockJ.getRealHeight() * 0.5F
										- block.getRealHeight() * 0.5F - 20F;
								if (isSpaceFree(probX, probY, blockW, blockH,
										i)) {
									block.setPosition(probX, probY);
									have = true;
								}
								break;
							}

						}
					}
					// no free place next to placed blocks: put it below the lowest one
					if (!have) {
						// Starts from the top-of-screen position, lowers it to the bottom edge of
						// the lowest placed block, then puts this block 20 units under it,
						// horizontally centered.
						float tmpMinY = newScreenHeight - block.getRealHeight()
								* 0.5f;
						for (int tmpJ = 0; tmpJ < i; tmpJ++) {
							IInfoBlock blockTmpJ = App.infoBlocksOnScreenList
									.get(tmpJ);
							if (blockTmpJ.getY() - blockTmpJ.getRealHeight()
									* 0.5f < tmpMinY) {
								tmpMinY = blockTmpJ.getY()
										- blockTmpJ.getRealHeight() * 0.5f;
							}
						}

						block.setPosition(newScreenWidth * 0.5f, tmpMinY
								- block.getRealHeight() * 0.5f - 20F);

					}
				} else {
					// The first block sits flush with the top edge at the horizontal center.
					block.setPosition(newScreenWidth * 0.5f, newScreenHeight
							- block.getRealHeight() * 0.5f);
				}

			}// for i

			// Recomputes pan limits and camera center from the new positions.
			setLimits();

		}
	}
 
	
	/**
	 * Tests a block of size blockW x blockH centered at (probX, probY) against the scene edges and
	 * the first j blocks, which PutBlocks passes as the ones already placed.
	 */
	private boolean isSpaceFree(float probX, float probY, float blockW,
			float blockH, int j) {
		float minX = probX - 0.5F * blockW;
		float maxX = probX + 0.5F * blockW;
		float minY = probY - 0.5F * blockH;
		float maxY = probY + 0.5F * blockH;
		
		// Top, left and right edges are checked but not the bottom, so layout can grow downward
		// past the scene and be reached by panning.
		if (maxY > newScreenHeight || minX < 0 || maxX > newScreenWidth)

			return false;

		for (int i = 0; i < j; i++) {
			IInfoBlock block = App.infoBlocksOnScreenList
					.get(i);
			float blockMinX = block.getX() - 0.5F
					* block.getRealWidth();
			float blockMaxX = block.getX() + 0.5F
					* block.getRealWidth();
			float blockMinY = block.getY() - 0.5F
					* block.getRealHeight();
			float blockMaxY = block.getY() + 0.5F
					* block.getRealHeight();
			// Candidates whose integer center matches a placed block are rejected even when sizes
			// would allow them.
			if (((int) probX == (int) block.getX())
					&& ((int) probY == (int) block.getY()))
				return false;
			// Strict comparisons let rectangles share an edge, so the 20-unit gaps could shrink to
			// zero without being rejected.
			if (minX < blockMaxX && maxX > blockMinX && minY < blockMaxY
					&& maxY > blockMinY)
				return false;
			if (blockMinX < maxX && blockMaxX > minX && blockMinY < maxY
					&& blockMaxY > minY)
				return false;
		}
		return true;
	}	
	
	/**
	 * Adds nothing to the scene; blocks are placed later by PutBlocks, and only the completion
	 * callback is needed here.
	 */
	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws IOException {

		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}
	
	/**
	 * Battery charge in percent and temperature in degrees, both written by mBatInfoReceiver.
	 */
	public float batteryLife = 0;
	public float batteryTemperature = 0;
	/**
	 * Guards against registering the receiver twice or unregistering it when it is not registered,
	 * which Android rejects with an exception.
	 */
	boolean batteryReceiverRegistered = false;

	BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				// Percentage from level and scale; level 45 of scale 50 gives 90.
				batteryLife = ((float) level / scale) * 100;
			} catch (Exception e) {
				try {
					int level = intent.getIntExtra("level", 0);
					batteryLife = level;
				} catch (Exception e2) {
					batteryLife = 100;
				}

			}
			
			try {
				int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				// The extra is reported in tenths of a degree, so 285 becomes 28.5.
				batteryTemperature = temp / 10f;
			} catch (Exception e) {
 			}

		}
	};

	/**
	 * compassR and compassI hold 3x3 matrices as nine values each; the fill flags record that a
	 * fresh reading of each kind has arrived.
	 */
	float[] compassAccData = new float[3];
	float[] compassMagneticData = new float[3];
	float [] compassR = new float[9];
	float [] compassI = new float[9];
	float[] compassOrientation = new float[3];
	boolean compassAccDataFilled = false;
	boolean compassMagneticDataFilled = false;
	
	/**
	 * Compass heading in degrees, with the sign flipped from the orientation angle.
	 */
	public float compassAzimuth = 0;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (App.sensorShowsOnScreen != null && event != null && event.values != null
				&& App.infoBlocksOnScreenList != null) {
             
			if (App.INFO_ON_SCREEN[App.INFO_COMPASS]
                    && App.compasIsEnableOnDevice == true){
               if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				   compassAccData[0] = event.values[0];
				   compassAccData[1] = event.values[1];
				   compassAccData[2] = event.values[2];
				   compassAccDataFilled = true;
			   }

               if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				   compassMagneticData[0] = event.values[0];
				   compassMagneticData[1] = event.values[1];
				   compassMagneticData[2] = event.values[2];
				   compassMagneticDataFilled = true;
			   }

               if (compassAccDataFilled && compassMagneticDataFilled) {
               	   // Clearing both flags means the next heading waits for a new reading of each
               	   // sensor.
               	   compassAccDataFilled = false;
				   compassMagneticDataFilled = false;
               	   for(int i=0;i<compassR.length;i++){
                       compassR[i] = 0;
                       compassI[i] = 0;
				   }
                   // Returns false when gravity is too weak to use, for example in free fall,
                   // leaving the previous azimuth unchanged.
                   boolean rotOK = SensorManager.getRotationMatrix(compassR, compassI, compassAccData, compassMagneticData);

                    if (rotOK) {
                    	SensorManager.getOrientation(compassR, compassOrientation);

						// radians to degrees
						compassAzimuth =  -compassOrientation[0]*360/6.28318f;
					}
               }

			}

			for (int i = 0; i < App.infoBlocksOnScreenList.size(); i++) {
				// Only blocks whose class is exactly InfoLevel get accelerometer values together
				// with the sensor's maximum range.
				if (App.INFO_ON_SCREEN[App.INFO_LEVEL]
                        && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && App.infoBlocksOnScreenList.get(i).getClass() == InfoLevel.class ){
					InfoLevel infolevel = ((InfoLevel) App.infoBlocksOnScreenList
							.get(i));
					infolevel.update(event.values,event.sensor.getMaximumRange() );
				}
				// Blocks are matched to events by sensor object identity, so each block gets only
				// its own sensor's values.
				if (App.infoBlocksOnScreenList.get(i).getSensor() != null
						&& event.sensor == App.infoBlocksOnScreenList.get(i)
								.getSensor()) {
					App.infoBlocksOnScreenList.get(i).update(event.values);
				}
			}

		}
	}
	
	/**
	 * Unlike the frame handler, this loop does not check App.sensorRegistered before registering a
	 * matching sensor.
	 */
	@Override
	protected synchronized void onResume() {
		super.onResume();

		if(!batteryReceiverRegistered){
		registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		batteryReceiverRegistered = true;
		}
		if (App.INFO_ON_SCREEN[App.INFO_GPS] && !gpsServiceStarted) {
			startService(new Intent(this, GPSService.class));
			gpsServiceStarted = true;

		}

		if (App.sensorRegistered != null)
			for (int i = 0; i < App.sensorRegistered.length; i++) {

				if (App.sensorShowsOnScreen[i] || App.INFO_ON_SCREEN[App.INFO_LEVEL]
						|| (App.compasIsEnableOnDevice
                        && ( App.sensorsList.get(i).getType() ==  Sensor.TYPE_MAGNETIC_FIELD
						||  App.sensorsList.get(i).getType() ==  Sensor.TYPE_ACCELEROMETER) ) )
				{
					App.sensorRegistered[i] = true;
					App.mSensorManager.registerListener(this,
							App.sensorsList.get(i),
							SensorManager.SENSOR_DELAY_UI);
				}

			}
	}

	/**
	 * Detaches everything before super.onPause(). unregisterListener removes this listener from
	 * all sensors at once, and any failure there is ignored.
	 */
	@Override
	protected void onPause() {
		if(batteryReceiverRegistered) {
			unregisterReceiver(mBatInfoReceiver);
			batteryReceiverRegistered = false;
		}
		
		if (gpsServiceStarted) {
			stopService(new Intent(this, GPSService.class));
			gpsServiceStarted = false;
		}
		try {
			App.mSensorManager.unregisterListener(this);
		} catch (Exception e) {

		}
		super.onPause();
	}

	/**
	 * Stops GPSService if onPause has not already done so.
	 */
	@Override
	public void onDestroy() {
		if (gpsServiceStarted) {
			stopService(new Intent(this, GPSService.class));
			gpsServiceStarted = false;
		}

		super.onDestroy();
	}
 
}
