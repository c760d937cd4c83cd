/*
 * Runs a full-screen AndEngine activity that lays out the info blocks held in
 * App.infoBlocksOnScreenListActivity, feeds them sensor, battery and compass readings, and lets
 * the user drag the camera across them. onCreateEngineOptions scales the screen so its longer side
 * is WIDTH units. onSurfaceChanged recomputes that size and calls PutBlocks, which places the
 * blocks one by one and then calls setLimits to centre the camera on their bounding box. Sensor
 * events update the compass azimuth and the matching blocks, while a per-frame handler from
 * onCreateScene watches shared App flags for zoom, GPS, sensor registration and relayout requests.
 * Touches are mapped into scene units, passed to every block, and pan the camera within the limits
 * that setLimits stored.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elvolor.controlpanel.activity.IInfoBlockActivity;
import com.elvolor.controlpanel.activity.InfoLevelActivity;

import java.io.IOException;

import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.adt.color.Color;
import org.andengine.utils.MScene;

public class StartControlActivity extends SimpleBaseGameActivity implements SensorEventListener {

	private Camera mCamera;
	
	public MScene mScene;

	public ITextureRegion regionCompassExternal;
	public ITextureRegion regionCompassInternal;
	public ITextureRegion regionFlashLight;
	public ITextureRegion regionBack;
	public ITextureRegion regionElem;
	public ITextureRegion regionElemGray;
	public ITextureRegion regionLevel;

	public Font font;
	public Font fontSmall;

	/**
	 * Length in scene units given to the longer screen side; the shorter side is scaled from it so
	 * the device aspect ratio is kept.
	 */
	float WIDTH = 1200.0f;

	/**
	 * Pixel size of the surface, read from display metrics and later replaced by onSurfaceChanged;
	 * _touch divides by these to convert touch pixels into scene units.
	 */
	int realScreenWidth = 0;
	int realScreenHeight = 0;
	/**
	 * Scene size in units derived from WIDTH; a 1080x1920 portrait screen gives 675x1200.
	 */
	public float newScreenWidth = 0;
	public float newScreenHeight = 0;
	
	int homeScreensCount = 0;
	int currentScreen = 0;

	/*
	 *  resources textures
	 */
	BitmapTextureAtlas atlasCompasExternal = null;
	BitmapTextureAtlas atlasCompasInternal = null;
	BitmapTextureAtlas atlasFlashLight = null;
	BitmapTextureAtlas atlasBack = null;
	BitmapTextureAtlas atlasElem = null;
	BitmapTextureAtlas atlasElemGray = null;
	BitmapTextureAtlas atlasLevel = null;
	
	/*
	 *  touch control
	 */
	boolean isCameraMoving = false; // перемещение камеры
	float startY = 0; // начальная точка для перемещения камеры
	float startX = 0; // начальная точка для перемещения камеры
	/**
	 * Seconds added up since blocks without their own sensor were last refreshed; the update
	 * handler resets it after each refresh, which happens at one second or more.
	 */
	float infoBlocksNotUpdated = 0; // сколько не обновляем
	
	/**
	 * Tracks whether GPSService is running so that onResume, onPause, onDestroy and the update
	 * handler start or stop it only on a change of state.
	 */
	public boolean gpsServiceStarted = false;
	
	/**
	 * Time in milliseconds of the last touch-down that was not taken as a double tap.
	 */
	long lastTouch = 0;
	
	/**
	 * Zoom currently applied to the scene; compared each frame with App.prfZoom so that a changed
	 * preference triggers setLimits.
	 */
	float prfZoom = 1.0f;	

	/*
	 *  инфо с батареи
	 */
	public float batteryLife = 0;
	public float batteryTemperature = 0;
	boolean batteryReceiverRegistered = false;
	/**
	 * Receives battery-changed broadcasts while registered between onResume and onPause, storing
	 * charge as a percentage and temperature in degrees.
	 */
	BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent intent) {
			try {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				// Level 45 with scale 50 gives 90. If scale is 0, the float division gives
				// infinity or NaN instead of throwing.
				batteryLife = ((float) level / scale) * 100.0f;
			} catch (Exception e) {
				try {
					int level = intent.getIntExtra("level", 0);
					batteryLife = level;
				} catch (Exception e0) {
					batteryLife = 100;
				}
			}
			try {
				// The battery extra reports temperature in tenths of a degree Celsius, so 312
				// becomes 31.2.
				batteryTemperature = intent.getIntExtra("temperature", 0)/10.0f;
			} catch (Exception e) {
			}
		}
	};
	
	// compass
	float[] compassAccData = new float[3];
	float[] compassMagneticData = new float[3];
	float[] compassR = new float[9];
	float[] compassI = new float[9];
	float[] compassOrientation = new float[3];
	boolean compassAccDataFilled = false;
	boolean compassMagneticDataFilled = false;
	/**
	 * Compass heading in degrees, with the sign flipped relative to the SensorManager azimuth.
	 */
	public float compassAzimuth = 0;
	

	@Override
	public LimitedFPSEngine onCreateEngine(final EngineOptions pEngineOptions) {
		// Caps the engine's update and draw rate at 60 frames per second.
		return new LimitedFPSEngine(pEngineOptions, 60);
	}
	
	/**
	 * Applies the current zoom and computes minX, maxX, minY and maxY as the bounding box of the
	 * screen centre and all blocks, scaled by zoom, then centres the camera on that box. Because
	 * the box starts as the screen-centre point, it is never empty. For example, blocks spanning x
	 * from 100 to 900 at zoom 2 give minX 200, maxX 1800 and a camera centre x of 1000. It needs
	 * mCamera, mScene and the block list to exist, since it dereferences all three.
	 */
	void setLimits(){
		if (mCamera == null || mScene == null || App.infoBlocksOnScreenListActivity == null){
			prfZoom = App.prfZoom;
		}
		prfZoom = App.prfZoom;
		mScene.setScale(prfZoom);
		
		minY = newScreenHeight*0.5f;
		maxY = newScreenHeight*0.5f;
		
		minX = newScreenWidth*0.5f;
		maxX = newScreenWidth*0.5f;
		
		// Zoom below 1 is treated as 1 for this provisional centre, which the final setCenter
		// below then replaces.
		float tmp_prfZoom = prfZoom;
		if (tmp_prfZoom<1){
			tmp_prfZoom = 1;
		}
		mCamera.setCenter(newScreenWidth*0.5f*tmp_prfZoom, newScreenHeight*0.5f*tmp_prfZoom);
		mScene.setPosition(0,0);
		for (int i=0; i<App.infoBlocksOnScreenListActivity.size(); i++){
			IInfoBlockActivity tmpblock = App.infoBlocksOnScreenListActivity.get(i);
			if (tmpblock.getY()-tmpblock.getRealHeight()*0.5f < minY){ minY = tmpblock.getY()-tmpblock.getRealHeight()*0.5f; }
			if (tmpblock.getY()+tmpblock.getRealHeight()*0.5f > maxY){ maxY = tmpblock.getY()+tmpblock.getRealHeight()*0.5f; }
			if (tmpblock.getX()-tmpblock.getRealWidth()*0.5f< minX){ minX = tmpblock.getX()-tmpblock.getRealWidth()*0.5f; }
			if (tmpblock.getX()+tmpblock.getRealWidth()*0.5f > maxX){ maxX = tmpblock.getX()+tmpblock.getRealWidth()*0.5f; }
		}
		// Limits are multiplied by zoom to match the scaled scene that the camera views, and
		// _touch clamps panning against them.
		minX = minX*prfZoom;
		maxX = maxX*prfZoom;
		minY = minY*prfZoom;
		maxY = maxY*prfZoom;
		
		mCamera.setCenter((maxX-minX)*0.5f+minX, (maxY-minY)*0.5f+minY);
	}
	
	/**
	 * Reads the display's pixel size into realScreenWidth and realScreenHeight.
	 */
	void getScreenWidthHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager tmpWM = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		tmpWM.getDefaultDisplay().getMetrics(dm);
		realScreenWidth = dm.widthPixels;
		realScreenHeight = dm.heightPixels;
	}
	
	private int FloatColorToInt(float _color){
		return (int)(_color*255);
	}

	/**
	 * Called by the engine before the surface exists; it fixes the scene size from display metrics
	 * and builds the camera over it, locked to portrait with a fill resolution policy.
	 */
	public EngineOptions onCreateEngineOptions() {
		getScreenWidthHeight();

		// The longer side gets WIDTH and the shorter side keeps the pixel ratio: 720x1280 gives
		// 675x1200, and 1280x720 gives 1200x675.
		if (realScreenHeight > realScreenWidth) {
			newScreenWidth = (realScreenWidth * WIDTH)/ realScreenHeight;
			newScreenHeight = WIDTH;
		} else {
			newScreenWidth = WIDTH;
			newScreenHeight = (realScreenHeight * WIDTH)/ realScreenWidth;
		}
		// default
		mCamera = new Camera(0, 0, newScreenWidth,newScreenHeight);
		mCamera.setCenter(newScreenWidth / 2.0f, newScreenHeight / 2.0f);
		mCamera.setResizeOnSurfaceSizeChanged(true);
		EngineOptions mEngineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				mCamera);
		return mEngineOptions;
	}

	@Override
	public void onSurfaceChanged(GLState pGLState, int pWidth, int pHeight) {
		// Recomputes the scene size only when the surface pixel size has changed, but always
		// resets the camera viewport and centre and relays out the blocks before the base class
		// handles the surface.
		if (realScreenWidth != pWidth || realScreenHeight != pHeight) {
			// новый размер surface - надо бы пересчитать размеры
			realScreenWidth = pWidth;
			realScreenHeight = pHeight;
			if (realScreenHeight > realScreenWidth){
				newScreenWidth = (realScreenWidth * WIDTH)/realScreenHeight; 
				newScreenHeight = WIDTH;
			} else {
				newScreenWidth = WIDTH; 
				newScreenHeight = (realScreenHeight * WIDTH)/realScreenWidth;
			}
		}
		mCamera.setSurfaceSize(0, 0, realScreenWidth, realScreenHeight);
		mCamera.setCenter(newScreenWidth / 2.0f, newScreenHeight / 2.0f);
		// PutBlocks returns early until resources and the scene exist, so early surface changes
		// only resize.
		PutBlocks();
		super.onSurfaceChanged(pGLState, pWidth, pHeight);
	}
	
	/**
	 * Lays out blocks in list order. Block 0 is centred horizontally against the top edge. Each
	 * later block is tried above, right, left and below each earlier block in turn, taking the
	 * first spot isSpaceFree accepts. A block that fits nowhere goes centred under the lowest
	 * earlier block. Placement only checks earlier blocks, so the list order decides the layout.
	 */
	private void PutBlocks() {
		if (atlasBack==null || mScene==null){
			return;
		}
		boolean blockOnPosition = false;
		// Rebuilds the block list from preferences when requested or when it does not yet exist,
		// clearing the flag first so the per-frame handler stops calling this method.
		if (App.needReLoadInfoBlocks || App.infoBlocksOnScreenListActivity == null){
			App.needReLoadInfoBlocks = false;
			App.getSensorsFromPrefsActivity(this);
		}
		/*
		 *  делаем все спрятанными
		 */
		for (int i=0; i<App.infoBlocksOnScreenListActivity.size();i++){
			IInfoBlockActivity tmp_infoblock = App.infoBlocksOnScreenListActivity.get(i);
			tmp_infoblock.setPosition(-1000, -1000);
		}
		
		for (int i=0;i<App.infoBlocksOnScreenListActivity.size();i++){
			IInfoBlockActivity tmp_infoblock = App.infoBlocksOnScreenListActivity.get(i);

			if (i == 0){ 
				/*
				 * 
				 * 0 (первый) всегда в центре
				 * 
				 */
				tmp_infoblock.setPosition(newScreenWidth*0.5f, newScreenHeight-tmp_infoblock.getRealHeight()*0.5f);
				continue;
			} else {
				//пробуем прикрепить "справа, слева, сверху, снизу" к любому из блоков, которые уже есть 
				float tmp_width = tmp_infoblock.getRealWidth();
				float tmp_height = tmp_infoblock.getRealHeight();
				blockOnPosition = false;
				for (int j=0;j<i;j++){
					IInfoBlockActivity tmp_infoblock2 = App.infoBlocksOnScreenListActivity.get(j);
					for (int side=0; side<=3; side++){
						if (blockOnPosition == true){
							break;
						}
						float tmp_x;
						float tmp_y;
						switch (side){
						case 0:
							tmp_x = tmp_infoblock2.getX();
							// Side 0 stacks the block above the neighbour with a 20-unit gap. A
							// neighbour at y 1050 that is 300 high, plus a 200-high block, gives
							// 1050+150+100+20 = 1320, which isSpaceFree rejects as past the top.
							tmp_y = tmp_infoblock2.getY()+tmp_infoblock2.getRealHeight()*0.5f + tmp_infoblock.getRealHeight()*0.5f + 20;
							if (isSpaceFree(tmp_x, tmp_y, tmp_width, tmp_height, i) == true){ 
								tmp_infoblock.setPosition(tmp_x, tmp_y);
								blockOnPosition = true;
							}
							break;
						case 1:
							// Side 1 places it to the right, with the same 20-unit gap between
							// edges.
							tmp_x = tmp_infoblock2.getX()+tmp_infoblock2.getRealWidth()*0.5f + 0.5f*tmp_width + 20;
							tmp_y = tmp_infoblock2.getY();
							if (isSpaceFree(tmp_x, tmp_y, tmp_width, tmp_height, i) == true) {
								tmp_infoblock.setPosition(tmp_x, tmp_y);
								blockOnPosition = true;
							}
							break;
						case 2:
							// Side 2 mirrors side 1 on the left.
							tmp_x = tmp_infoblock2.getX()-tmp_infoblock2.getRealWidth()*0.5f - 0.5f*tmp_width - 20;
							tmp_y = tmp_infoblock2.getY();
							if (isSpaceFree(tmp_x, tmp_y, tmp_width, tmp_height, i) == true) {
								tmp_infoblock.setPosition(tmp_x, tmp_y);
								blockOnPosition = true;
							}
							break;
						case 3:
							tmp_x = tmp_infoblock2.getX();
							// Side 3 places it below the neighbour, since scene y grows upward.
							tmp_y = tmp_infoblock2.getY()-tmp_infoblock2.getRealHeight()*0.5f - tmp_infoblock.getRealHeight()*0.5f - 20;
							if (isSpaceFree(tmp_x, tmp_y, tmp_width, tmp_height, i) == true) {
								tmp_infoblock.setPosition(tmp_x, tmp_y);
								blockOnPosition = true;
							}
							break;
						}
					}
					// Stops scanning earlier blocks once one side has accepted this block.
					if (blockOnPosition == true){
						break;
					}
				}
				if (blockOnPosition == false){ 
					// Fallback: starts from the bottom edge the block would have at the top of the
					// screen, lowers it to the lowest bottom edge among earlier blocks, and places
					// the block centred 20 units below that.
					float tmp_min = (newScreenHeight-tmp_infoblock.getRealHeight()*0.5f);
					for (int j=0;j<i;j++){
						IInfoBlockActivity tmp_infoblock2 = App.infoBlocksOnScreenListActivity.get(j);
						if (tmp_infoblock2.getY()-tmp_infoblock2.getRealHeight()*0.5f < tmp_min){
							tmp_min = tmp_infoblock2.getY()-tmp_infoblock2.getRealHeight()*0.5f;
						}
					}
					tmp_infoblock.setPosition(newScreenWidth*0.5f, tmp_min-tmp_infoblock.getRealHeight()*0.5f-20);
					continue;
				}
			}
		}
		// Recomputes the camera limits from the new positions.
		setLimits();
	}

	/**
	 * Accepts a candidate rectangle only if its top stays within the scene height, it lies
	 * horizontally inside the scene, and it neither shares truncated centre coordinates with nor
	 * overlaps any of the first maxCheckedBlock blocks. The bottom is not bounded, so the layout
	 * can grow downward past the screen, where panning reaches it. Edges that only touch count as
	 * free, because the overlap tests are strict.
	 */
	private boolean isSpaceFree(float probX, float probY, float blockWidth, float blockHeight, int maxCheckedBlock){
		float minX = probX - 0.5f*blockWidth;
		float maxX = probX + 0.5f*blockWidth;
		float minY = probY - 0.5f*blockHeight;
		float maxY = probY + 0.5f*blockHeight;
		if (maxY > newScreenHeight){
			return false;
		}
		if (minX<0 || maxX>newScreenWidth){
			return false;
		}
		for (int i=0; i<maxCheckedBlock; i++){
			IInfoBlockActivity tmpBlock = App.infoBlocksOnScreenListActivity.get(i);
			float t_minX = tmpBlock.getX()-tmpBlock.getRealWidth()*0.5f;
			float t_maxX = tmpBlock.getX()+tmpBlock.getRealWidth()*0.5f;
			float t_minY = tmpBlock.getY()-tmpBlock.getRealHeight()*0.5f;
			float t_maxY = tmpBlock.getY()+tmpBlock.getRealHeight()*0.5f;
			// This refuses a matching centre even for zero-size blocks, which the strict overlap
			// test alone would allow.
			if ((int)probX == (int)tmpBlock.getX() && (int)probY == (int)tmpBlock.getY()){
				return false;
			}
			if (minX<t_maxX && maxX>t_minX && minY<t_maxY && maxY>t_minY){
				return false;
			}
			if (t_minX<maxX && t_maxX>minX && t_minY<maxY && t_maxY>minY){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores events until App has built its screen lists.
		if (App.sensorShowsOnScreen == null || event == null || event.values == null || App.infoBlocksOnScreenListActivity == null){
			return;
		}
		/*
		 * Compass 
		 */
		if (App.INFO_ON_SCREEN[App.INFO_COMPASS]==true && App.compasIsEnableOnDevice==true){
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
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
			// Recomputes only after both vectors have been refreshed, then clears both flags so
			// the next azimuth waits for a new pair.
			if (compassAccDataFilled && compassMagneticDataFilled){
				compassAccDataFilled = false;
				compassMagneticDataFilled = false;
				for (int i=0; i<compassR.length; i++){
					compassR[i] = 0.0f;
					compassI[i] = 0.0f;
				}
				// On a false result the previous azimuth is kept.
				boolean success = SensorManager.getRotationMatrix(compassR, compassI, compassAccData, compassMagneticData);
				if (success){
					SensorManager.getOrientation(compassR, compassOrientation);
					// Converts radians to degrees with 2π ≈ 6.28318 and flips the sign, so an
					// azimuth of π/2 gives -90.
					compassAzimuth = -compassOrientation[0]*360.0f / 6.28318f;
				}
			}
		}
		
		
		
		for (int i=0; i<App.infoBlocksOnScreenListActivity.size();i++){
			// Level blocks are matched by exact class, so a subclass would not get these calls;
			// they also receive the sensor's maximum range.
			if (App.INFO_ON_SCREEN[App.INFO_LEVEL] == true && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && App.infoBlocksOnScreenListActivity.get(i).getClass() == InfoLevelActivity.class){
				InfoLevelActivity infolevel = (InfoLevelActivity) App.infoBlocksOnScreenListActivity.get(i); 
				infolevel.update(event.values, event.sensor.getMaximumRange());
			}
			// Compares Sensor objects by reference, so a block updates only from the instance it
			// holds.
			if (App.infoBlocksOnScreenListActivity.get(i).getSensor() != null && event.sensor == App.infoBlocksOnScreenListActivity.get(i).getSensor()){
				App.infoBlocksOnScreenListActivity.get(i).update(event.values);
			}			
		}
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		if (batteryReceiverRegistered == false) {
			registerReceiver(this.mBatInfoReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			batteryReceiverRegistered = true;
		}
		if (App.INFO_ON_SCREEN[App.INFO_GPS] == true && gpsServiceStarted == false){
			startService(new Intent(this, GPSService.class));
			gpsServiceStarted = true;
		}
		
		// sensorShowsOnScreen and sensorsList are indexed alongside sensorRegistered and must be
		// at least as long.
		if (App.sensorRegistered != null){
			for (int i=0; i<App.sensorRegistered.length; i++){
				// A sensor is needed if it is shown on screen, if the level block is on, or if it
				// feeds the compass. The level block being on registers every sensor.
				if (App.sensorShowsOnScreen[i]==true || App.INFO_ON_SCREEN[App.INFO_LEVEL] == true  ||   (App.compasIsEnableOnDevice==true && (App.sensorsList.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD || App.sensorsList.get(i).getType() == Sensor.TYPE_ACCELEROMETER)  )){
							App.sensorRegistered[i] = true;
							App.mSensorManager.registerListener(this, App.sensorsList.get(i), SensorManager.SENSOR_DELAY_UI);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		if (batteryReceiverRegistered) {
			unregisterReceiver(mBatInfoReceiver);
			batteryReceiverRegistered = false;
		}
		if (gpsServiceStarted){
			stopService(new Intent(this, GPSService.class));
			gpsServiceStarted = false;
		}
		
		try{
			App.mSensorManager.unregisterListener(this);
		}
		catch (Exception e){};
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (gpsServiceStarted){
			stopService(new Intent(this, GPSService.class));
			gpsServiceStarted = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreateResources() throws IOException {
		getScreenWidthHeight();
		if (atlasCompasInternal==null){
			atlasCompasInternal = new BitmapTextureAtlas( getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionCompassInternal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasCompasInternal, this, "gfx/compass/internal.png", 0, 0);
			atlasCompasInternal.load();
		}
		if (atlasCompasExternal==null){
			atlasCompasExternal = new BitmapTextureAtlas( getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionCompassExternal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasCompasExternal, this, "gfx/compass/external.png", 0, 0);
			atlasCompasExternal.load();
		}
		if (atlasBack==null){
			atlasBack = new BitmapTextureAtlas( getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionBack = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasBack, this, "gfx/back.png", 0, 0);
			atlasBack.load();
		}
		if (atlasElem==null){
			atlasElem = new BitmapTextureAtlas( getTextureManager(), 45, 7, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionElem = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasElem, this, "gfx/elem.png", 0, 0);
			atlasElem.load();
		}
		if (atlasElemGray==null){
			atlasElemGray = new BitmapTextureAtlas( getTextureManager(), 45, 7, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionElemGray = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasElemGray, this, "gfx/elem_gray.png", 0, 0);
			atlasElemGray.load();
		}
		if (atlasFlashLight==null){
			atlasFlashLight = new BitmapTextureAtlas( getTextureManager(), 128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionFlashLight = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasFlashLight, this, "gfx/flashlight.png", 0, 0);
			atlasFlashLight.load();
		}
		if (atlasLevel==null){
			atlasLevel = new BitmapTextureAtlas( getTextureManager(), 128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			regionLevel  = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasLevel, this, "gfx/level.png", 0, 0);
			atlasLevel.load();
		}
		// Both fonts come from the same asset in white, at sizes 41 and 35, each in its own
		// 512x256 texture.
		if (font==null){
			Color lwpColor = new Color(1, 1, 1);
			int fontColor = lwpColor.getABGRPackedInt();
	        font = FontFactory.createFromAsset(mEngine.getFontManager(), 
	                        mEngine.getTextureManager(), 512, 256, getAssets(), "font.ttf", 41.0f, true, fontColor);
	        font.load();
		}
		if (fontSmall==null){
			Color lwpColor = new Color(1, 1, 1);
			int fontColor = lwpColor.getABGRPackedInt();
			fontSmall = FontFactory.createFromAsset(mEngine.getFontManager(), 
	                        mEngine.getTextureManager(), 512, 256, getAssets(), "font.ttf", 35.0f, true, fontColor);
			fontSmall.load();
		}
	}

	@Override
	protected Scene onCreateScene() {
		// Runs every frame. It applies zoom changes and starts or stops GPS when the GPS block is
		// toggled. It also registers sensors that became needed and redoes the layout on request.
		mEngine.registerUpdateHandler(new FPSLogger() {
			public void onUpdate(float pSecondsElapsed) {
				// A changed zoom is applied only once the scene exists; setLimits then copies
				// App.prfZoom, so this stops firing.
				if (prfZoom != App.prfZoom){
					if (mScene!=null){
						setLimits();
					}
				}
				
				if (App.INFO_ON_SCREEN[App.INFO_GPS]==true && gpsServiceStarted == false){
					startService(new Intent(StartControlActivity.this, GPSService.class));
					gpsServiceStarted = true;
				}
				if (App.INFO_ON_SCREEN[App.INFO_GPS]==false && gpsServiceStarted == true){
					stopService(new Intent(StartControlActivity.this, GPSService.class));
					gpsServiceStarted = false;
				}
				
				if (App.sensorRegistered != null){
					for (int i=0; i<App.sensorRegistered.length; i++){
						if (App.sensorRegistered[i] == false){
							if (App.sensorShowsOnScreen[i]==true || App.INFO_ON_SCREEN[App.INFO_LEVEL] == true || (App.compasIsEnableOnDevice==true && (App.sensorsList.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD || App.sensorsList.get(i).getType() == Sensor.TYPE_ACCELEROMETER)  )) {
								App.sensorRegistered[i] = true;
								App.mSensorManager.registerListener(StartControlActivity.this, App.sensorsList.get(i), SensorManager.SENSOR_DELAY_UI);
							}
						}
					}
				}
				
				// PutBlocks clears the flag, so the relayout runs once per request. Until
				// atlasBack and mScene exist, PutBlocks returns without clearing it and the check
				// retries each frame.
				if (App.needReLoadInfoBlocks == true){
					if (App.needReLoadInfoBlocks == true){
						Log.e("App.needReLoadInfoBlocks","App.needReLoadInfoBlocks");
					}
					PutBlocks();
				}
				// After a second or more, blocks with no sensor of their own are refreshed by
				// calling update with null.
				infoBlocksNotUpdated+=pSecondsElapsed;
				if (App.infoBlocksOnScreenListActivity != null && infoBlocksNotUpdated >= 1.0f){
					for (int i=0; i<App.infoBlocksOnScreenListActivity.size();i++){
						if (App.infoBlocksOnScreenListActivity.get(i).getSensor()==null){
							App.infoBlocksOnScreenListActivity.get(i).update(null);
						}
					}
					infoBlocksNotUpdated = 0.0f;
				}
			}

			@Override
			public void reset() {
			}

		});

		mScene = new MScene();
		prfZoom = App.prfZoom;
		mScene.setScale(prfZoom);
		// Setting the flag makes the update handler lay out the blocks on the first frame after
		// the scene exists.
		App.needReLoadInfoBlocks = true;
		return this.mScene;
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent pSceneTouchEvent) {
		_touch(pSceneTouchEvent);
		return super.dispatchTouchEvent(pSceneTouchEvent);
    }
	
	/**
	 * Panning limits written by setLimits; they stay 0 until it has run.
	 */
	float minY;
	float maxY;
	
	float minX;
	float maxX;

	/**
	 * Converts pixel coordinates to scene units with y pointing up, offsets them by the camera
	 * position, and forwards the action to every block. A down starts a pan or, on a quick second
	 * tap, opens Prefs; a move pans; any other action ends the pan.
	 */
	public boolean _touch(final MotionEvent pSceneTouchEvent) {
		if (pSceneTouchEvent != null){
			
			
			// On a 720x1280 screen with a 675x1200 scene, a touch at pixel (360, 320) maps to
			// (337.5, 900).
			float mTouchX = pSceneTouchEvent.getX()*newScreenWidth/realScreenWidth;
			float mTouchY = newScreenHeight-pSceneTouchEvent.getY()*newScreenHeight/realScreenHeight;
			// Shifts by the camera centre's distance from the screen centre so that blocks get
			// scene coordinates after panning.
			float newTouchX = mCamera.getCenterX()+mTouchX-newScreenWidth*0.5f;
			float newTouchY = mCamera.getCenterY()+mTouchY-newScreenHeight*0.5f;
			int action = pSceneTouchEvent.getAction();
			if (App.infoBlocksOnScreenListActivity != null){
				for (int i=0;i<App.infoBlocksOnScreenListActivity.size();i++){
					App.infoBlocksOnScreenListActivity.get(i).touch(action, newTouchX, newTouchY);
				}
			}


			
			switch (pSceneTouchEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isCameraMoving = true;
				startY = mTouchY;
				startX = mTouchX;
				long curTime = System.currentTimeMillis();
				// A down between 2 and 299 ms after the last recorded one opens Prefs when double
				// tap is enabled. lastTouch is not updated then, so a third quick tap opens it
				// again.
				if (curTime - lastTouch<300 && curTime - lastTouch > 1 && App.prfDoubleTap == true){
					//double tap 
					Intent intent = new Intent(Intent.ACTION_MAIN);
		    		intent.setClass(getApplicationContext(), Prefs.class);
		    		// FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
		    		// application context rather than this activity.
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		getApplicationContext().startActivity(intent);	
				} else { 
					lastTouch = curTime;
				}
				
				break;

			case MotionEvent.ACTION_MOVE:
				if (isCameraMoving==true){
					// Drag distance is multiplied by zoom, so dragging up by 10 units at zoom 2
					// moves the camera centre down by 20.
					float changeY = (startY-mTouchY)*prfZoom;
					float changeX = (startX - mTouchX)*prfZoom;
					
					// The start point advances on every move, so each step applies only the change
					// since the previous event.
					startY = mTouchY;
					startX = mTouchX;	
					
					//что бы не "улетал" экран
					if (mCamera.getCenterX()+changeX < minX+newScreenWidth*0.45f){
						changeX = (minX+newScreenWidth*0.45f)-mCamera.getCenterX();
					}
					if (mCamera.getCenterX()+changeX > maxX-newScreenWidth*0.45f){
						changeX = (maxX-newScreenWidth*0.45f)-mCamera.getCenterX();
					}
					if (mCamera.getCenterY()+changeY < minY+newScreenHeight*0.35f){
						changeY = (minY+newScreenHeight*0.35f)-mCamera.getCenterY();
					}
					if (mCamera.getCenterY()+changeY > maxY-newScreenHeight*0.35f){
						changeY = (maxY-newScreenHeight*0.35f)-mCamera.getCenterY();
					}
					float newX = mCamera.getCenterX()+changeX;
					float newY = mCamera.getCenterY()+changeY;
					// When zoomed out and the content is narrower than the screen, horizontal
					// panning is disabled and the camera stays on the middle of the limits.
					if (prfZoom<1 && maxX<newScreenWidth){
						newX = (maxX-minX)*0.5f+minX;
					}
					mCamera.setCenter(newX, newY);
				}
				break;
				
			default:
				isCameraMoving = false;
				break;
			}
		}

		// Always reports the event as handled.
		return true;
	}
}
