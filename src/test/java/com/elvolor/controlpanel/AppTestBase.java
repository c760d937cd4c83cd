/*
 * Base for Robolectric tests that start the app's live wallpaper and control panel as the system
 * would, then drive them by advancing the main looper and sending broadcasts, sensor events and
 * taps. Before each test, freshProcess resets App's static state and sets the clock. Blocks are
 * found through App's two on-screen lists. A block's centre and size come from box. The scene
 * entities whose centre lies on a block, and the texts among them, let tests assert what a screen
 * shows. Call startWallpaper or startPanel first: tap and on read the wallpaper and panel fields
 * those methods set.
 */
package com.elvolor.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.elvolor.controlpanel.activity.IInfoBlockActivity;
import com.elvolor.controlpanel.wallpaper.IInfoBlock;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app's screens as the system does, on a 1080x1920 phone. App keeps its state in
 * static fields, which live as long as the process does, so each test starts as a fresh process.
 * The app's own classes are instrumented, so that the clock they read is Robolectric's, set to now.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.elvolor.controlpanel")
public abstract class AppTestBase {
	Application context;
	/**
	 * Stay null until startWallpaper or startPanel runs, so the helpers that use them need the
	 * matching start first.
	 */
	LiveWallpaperService wallpaper;
	WallpaperService.Engine wallpaperEngine;
	StartControlActivity panel;

	@Before
	public void freshProcess() {
		context = RuntimeEnvironment.getApplication();
		// Sets the Robolectric clock to the real current time, so time and date texts reflect the
		// actual moment.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		App.mSensorManager = null;
		App.sensorsList = null;
		App.sensorShowsOnScreen = null;
		App.sensorRegistered = null;
		App.infoBlocksOnScreenList = null;
		App.infoBlocksOnScreenListActivity = null;
		App.sharedPref = null;
		// Set as at process start, so a screen that starts will load its blocks from the
		// preferences.
		App.needReLoadInfoBlocks = true;
		App.compasIsEnableOnDevice = false;
		App.strLatitude = "";
		App.strLongitude = "";
		App.gpsServiceMessage = "";
	}

	static void runFor(int millis) {
		// Advances the main looper's virtual time and runs every message and timer due in that
		// span. The screens' periodic updates only move forward through this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void setPref(String key, boolean value) {
		// Uses commit rather than apply, so the value is written before the next step reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	void setPref(String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	Sensor addSensor(int type, String name) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensor).setName(name);
		// Registers the sensor with the shadow SensorManager, so the app's sensor lists and
		// listeners see it.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		return sensor;
	}

	void sendBattery(int level, int scale, int temperature) {
		// Sent as a sticky broadcast, so a receiver that registers later, when a screen starts,
		// still gets the last battery state. That is why tests call this before startBoth.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", scale).putExtra("temperature", temperature));
	}

	/** The system's part: creates the wallpaper's engine, gives it a surface and shows it. */
	LiveWallpaperService startWallpaper() {
		wallpaper = Robolectric.setupService(LiveWallpaperService.class);
		wallpaperEngine = wallpaper.onCreateEngine();
		wallpaperEngine.onCreate(null);
		wallpaperEngine.onSurfaceCreated(null);
		// The 1080x1920 size is the Config's 360x640 dp screen at xxhdpi's factor of 3, so the
		// wallpaper and the panel see the same pixel size.
		wallpaperEngine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
		wallpaperEngine.onVisibilityChanged(true);
		// Just over a second of looper time lets the engine load its blocks and run its first
		// updates before tests read them.
		runFor(1100);
		return wallpaper;
	}

	StartControlActivity startPanel() {
		panel = Robolectric.buildActivity(StartControlActivity.class).setup().get();
		runFor(1100);
		return panel;
	}

	void startBoth() {
		startWallpaper();
		startPanel();
	}

	/** Has both screens rebuild their blocks, one after the other, as after the settings. */
	void reloadBoth() {
		App.needReLoadInfoBlocks = true;
		runFor(100);
		// The flag is raised again after 100 ms, so the second screen also gets a raised flag to
		// act on.
		App.needReLoadInfoBlocks = true;
		runFor(100);
	}

	/** Taps the centre of a block, on the screen that shows it. */
	void tap(Object block) {
		float[] box = box(block);
		boolean onWallpaper = block instanceof IInfoBlock;
		Camera camera = onWallpaper ? wallpaper.getEngine().getCamera() : panel.getEngine().getCamera();
		float width = onWallpaper ? wallpaper.newScreenWidth : panel.newScreenWidth;
		float height = onWallpaper ? wallpaper.newScreenHeight : panel.newScreenHeight;
		// Converts a scene point to screen pixels. The visible scene spans width and height around
		// the camera centre, scene y grows upward and screen y grows downward. For example, with
		// the camera centred at (540, 960) on a 1080x1920 scene shown at 1080x1920 pixels, a block
		// centred at (540, 1800) is tapped at pixel (540, 120).
		float x = (box[0] - camera.getCenterX() + width / 2) * (onWallpaper ? wallpaper.realScreenWidth : panel.realScreenWidth) / width;
		float y = (height / 2 - box[1] + camera.getCenterY()) * (onWallpaper ? wallpaper.realScreenHeight : panel.realScreenHeight) / height;
		// A down and an up at the same point, with no move in between, make a tap.
		touchScreen(onWallpaper, MotionEvent.ACTION_DOWN, x, y);
		touchScreen(onWallpaper, MotionEvent.ACTION_UP, x, y);
	}

	/** A touch on the wallpaper goes through its engine, one on the panel through the activity. */
	void touchScreen(boolean onWallpaper, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		if (onWallpaper) {
			wallpaperEngine.onTouchEvent(event);
		} else {
			panel.dispatchTouchEvent(event);
		}
	}

	<T> T wallpaperBlock(Class<T> type) {
		// Returns the first block of the given class, or null if there is none. Throws if the
		// wallpaper has not yet built its list, which freshProcess leaves null.
		for (IInfoBlock block : App.infoBlocksOnScreenList) {
			if (type.isInstance(block)) return type.cast(block);
		}
		return null;
	}

	<T> T panelBlock(Class<T> type) {
		for (IInfoBlockActivity block : App.infoBlocksOnScreenListActivity) {
			if (type.isInstance(block)) return type.cast(block);
		}
		return null;
	}

	static final List<String> DEFAULT_BLOCKS = Arrays.asList("InfoDate", "InfoTime", "InfoCPU", "InfoMemory",
			"InfoBattery", "InfoBatteryTemp", "InfoCPUFreq", "InfoInternalStorage", "InfoSDCARD", "InfoFlashlight");

	/** The blocks' class names, without the activity forms' suffix. */
	static List<String> names(List<?> blocks) {
		List<String> names = new ArrayList<String>();
		// Strips every "Activity" in the name, so "InfoDateActivity" becomes "InfoDate" and the
		// lists from both screens compare equal.
		for (Object block : blocks) names.add(block.getClass().getSimpleName().replace("Activity", ""));
		return names;
	}

	static void assertLaidOutFromTheTopCentreWithoutOverlap(List<?> blocks, float sceneWidth, float sceneHeight) {
		float[] first = box(blocks.get(0));
		// The first block must be centred horizontally with its top edge at the scene's top. For
		// example, a 200-high block on a 1920-high scene has its centre at y 1820.
		assertEquals(sceneWidth / 2, first[0], 0.01);
		assertEquals(sceneHeight - first[3] / 2, first[1], 0.01);
		for (Object a : blocks) {
			float[] boxA = box(a);
			for (Object b : blocks) {
				float[] boxB = box(b);
				// Two boxes are apart when their centres differ by at least half their summed
				// widths, or half their summed heights. Edges that touch count as apart.
				boolean apart = Math.abs(boxA[0] - boxB[0]) >= (boxA[2] + boxB[2]) / 2
						|| Math.abs(boxA[1] - boxB[1]) >= (boxA[3] + boxB[3]) / 2;
				assertTrue(a + " overlaps " + b, a == b || apart);
			}
			// No block's top edge may rise above the scene.
			assertTrue(boxA[1] + boxA[3] / 2 <= sceneHeight);
		}
	}

	static SensorEvent event(Sensor sensor, float... values) {
		// Uses a fixed, nonzero timestamp of 1.
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build();
	}

	/** Centre and size of a block of either kind. */
	static float[] box(Object block) {
		// The two block kinds share these getters but not a type, hence the branch. Any other
		// object fails the cast below. The array holds centre x, centre y, width and height.
		if (block instanceof IInfoBlock) {
			IInfoBlock b = (IInfoBlock) block;
			return new float[] {b.getX(), b.getY(), b.getRealWidth(), b.getRealHeight()};
		}
		IInfoBlockActivity b = (IInfoBlockActivity) block;
		return new float[] {b.getX(), b.getY(), b.getRealWidth(), b.getRealHeight()};
	}

	/** The entities drawn on a block: those of its scene whose centre lies on it. */
	List<Entity> on(Object block) {
		Scene scene = block instanceof IInfoBlock ? wallpaper.mScene : panel.mScene;
		float[] box = box(block);
		List<Entity> entities = new ArrayList<Entity>();
		for (int i = 0; i < scene.getChildCount(); i++) {
			Entity child = (Entity) scene.getChildByIndex(i);
			// Only direct children of the scene are checked. A child counts when its position lies
			// inside the block's box, edges included. Children are returned in scene order, which
			// tests rely on when they pick entities by index.
			if (Math.abs(child.getX() - box[0]) <= box[2] / 2 && Math.abs(child.getY() - box[1]) <= box[3] / 2) {
				entities.add(child);
			}
		}
		return entities;
	}

	/** The texts a block shows, joined by " | ". */
	String shown(Object block) {
		StringBuilder texts = new StringBuilder();
		for (Entity entity : on(block)) {
			if (entity instanceof Text) {
				// The separator goes only between texts, so a block with no Text entities gives an
				// empty string.
				texts.append(texts.length() > 0 ? " | " : "").append(((Text) entity).getText());
			}
		}
		return texts.toString();
	}
}
