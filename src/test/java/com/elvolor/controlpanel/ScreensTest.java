/*
 * Runs the app's live wallpaper and its control-panel activity side by side through AppTestBase's
 * helpers, and checks both against the static block lists kept in App. The tests cover which
 * blocks show and where, how battery and sensor events reach the block texts, and the compass
 * angle. They also cover the GPS service following its setting, zoom with a clamped drag, the
 * double tap that opens settings, and the rebuild after the settings screen pauses. Blocks refresh
 * as time is run forward with runFor, so each check that waits on a refresh runs frames first.
 */
package com.elvolor.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;

import com.elvolor.controlpanel.activity.InfoBatteryActivity;
import com.elvolor.controlpanel.activity.InfoCompasActivity;
import com.elvolor.controlpanel.activity.InfoSensorActivity;
import com.elvolor.controlpanel.wallpaper.InfoBattery;
import com.elvolor.controlpanel.wallpaper.InfoCompas;
import com.elvolor.controlpanel.wallpaper.InfoSensor;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The live wallpaper and the control panel, each run as the system runs it. */
public class ScreensTest extends AppTestBase {

	@Test
	public void showTheDefaultBlocksFromTheTopCentreWithoutOverlapAndRefreshThem() {
		// The battery broadcast goes out before the screens start, so the first text they build
		// already reads 87%, from a level of 87 on a scale of 100.
		sendBattery(87, 100, 312);
		startBoth();
		assertEquals(DEFAULT_BLOCKS, names(App.infoBlocksOnScreenList));
		assertEquals(DEFAULT_BLOCKS, names(App.infoBlocksOnScreenListActivity));
		// Each screen's list is checked against that screen's own width and height, since the
		// wallpaper and the panel are sized apart.
		assertLaidOutFromTheTopCentreWithoutOverlap(App.infoBlocksOnScreenList, wallpaper.newScreenWidth, wallpaper.newScreenHeight);
		assertLaidOutFromTheTopCentreWithoutOverlap(App.infoBlocksOnScreenListActivity, panel.newScreenWidth, panel.newScreenHeight);
		assertEquals("Battery | 87%", shown(wallpaperBlock(InfoBattery.class)));
		assertEquals("Battery | 87%", shown(panelBlock(InfoBatteryActivity.class)));

		sendBattery(40, 100, 312);
		// The blocks pick up the second broadcast only as frames run, so a second of frames passes
		// before the 40% is checked.
		runFor(1000);
		assertEquals("Battery | 40%", shown(wallpaperBlock(InfoBattery.class)));
		assertEquals("Battery | 40%", shown(panelBlock(InfoBatteryActivity.class)));
	}

	@Test
	public void feedSensorEventsToTheSensorBlockAndTheCompass() {
		Sensor light = addSensor(Sensor.TYPE_LIGHT, "Light sensor");
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
		Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Magnetometer");
		// Only the light sensor is switched on in the settings; the accelerometer and magnetometer
		// get no setting, yet they still feed the compass.
		setPref(App.getSensorKey(light), true);
		startBoth();

		SensorManager sensors = context.getSystemService(SensorManager.class);
		shadowOf(sensors).sendSensorEventToListeners(event(light, 123.45f));
		// north lies to the left of the phone's top: the phone points east
		shadowOf(sensors).sendSensorEventToListeners(event(accelerometer, 0, 0, 9.8f));
		// With gravity straight along z, the field's z part of -40 drops out of the heading and
		// its x part of -20 alone sets it; both screens take the heading as -90 degrees at once,
		// before any frame runs.
		shadowOf(sensors).sendSensorEventToListeners(event(magnetometer, -20, 0, -40));
		assertEquals(-90, wallpaper.compassAzimuth, 0.01);
		assertEquals(-90, panel.compassAzimuth, 0.01);
		runFor(1000);
		for (Object block : new Object[] {wallpaperBlock(InfoSensor.class), panelBlock(InfoSensorActivity.class)}) {
			// The text only has to begin with the sensor's name and reading, so whatever follows
			// 123.45 is left free.
			assertTrue(shown(block).startsWith("Light sensor | 123.45"));
		}
		for (Object block : new Object[] {wallpaperBlock(InfoCompas.class), panelBlock(InfoCompasActivity.class)}) {
			float rotation = 0;
			// The rotations of all the block's entities are summed, so the check holds whichever
			// of them carries the dial's turn.
			for (Entity entity : on(block)) rotation += entity.getRotation();
			assertEquals(-180, rotation, 0.01); // the dial, turned back by the portrait's 90 degrees
		}
	}

	@Test
	public void startAndStopTheGpsServiceWithTheGpsBlock() {
		setPref("INFO_GPS", true);
		startBoth();
		ShadowApplication app = shadowOf(context);
		// Each of the two screens starts the service for itself, so two starts are queued; both
		// name GPSService, so their order is not checked.
		assertEquals(GPSService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(GPSService.class.getName(), app.getNextStartedService().getComponent().getClassName());

		setPref("INFO_GPS", false);
		reloadBoth();
		// Turning the setting off and reloading both screens queues one stop from each.
		assertEquals(GPSService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(GPSService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void zoomTheSceneAndKeepADragWithinTheBlocks() {
		setPref("prfZoom", 20);
		startBoth();
		// A stored zoom of 20 gives both scenes a scale of 2.
		assertEquals(2, wallpaper.mScene.getScaleX(), 0);
		assertEquals(2, panel.mScene.getScaleX(), 0);
		for (boolean onWallpaper : new boolean[] {true, false}) {
			Camera camera = (onWallpaper ? wallpaper.getEngine() : panel.getEngine()).getCamera();
			// Indexes 0 to 5 hold minX, maxX, minY, maxY, the width and the height of the screen
			// being touched.
			float[] bounds = onWallpaper
					? new float[] {wallpaper.minX, wallpaper.maxX, wallpaper.minY, wallpaper.maxY, wallpaper.newScreenWidth, wallpaper.newScreenHeight}
					: new float[] {panel.minX, panel.maxX, panel.minY, panel.maxY, panel.newScreenWidth, panel.newScreenHeight};
			touchScreen(onWallpaper, MotionEvent.ACTION_DOWN, 540, 900);
			touchScreen(onWallpaper, MotionEvent.ACTION_MOVE, 1080, 1750);
			// Dragging 540 right and 850 down pushes the camera centre against two limits: 45% of
			// a screen width inside minX, and 35% of a screen height inside maxY.
			assertEquals(bounds[0] + bounds[4] * 0.45f, camera.getCenterX(), 0.01);
			assertEquals(bounds[3] - bounds[5] * 0.35f, camera.getCenterY(), 0.01);
			touchScreen(onWallpaper, MotionEvent.ACTION_MOVE, 0, 0);
			// Dragging back to the top-left corner drives the centre to the opposite limits, with
			// the same margins inside maxX and minY.
			assertEquals(bounds[1] - bounds[4] * 0.45f, camera.getCenterX(), 0.01);
			assertEquals(bounds[2] + bounds[5] * 0.35f, camera.getCenterY(), 0.01);
			touchScreen(onWallpaper, MotionEvent.ACTION_UP, 0, 0);
			// After the finger lifts, a move without a new ACTION_DOWN drags nothing, so the
			// centre stays at the minY limit.
			touchScreen(onWallpaper, MotionEvent.ACTION_MOVE, 1080, 1750);
			assertEquals(bounds[2] + bounds[5] * 0.35f, camera.getCenterY(), 0.01);
		}
	}

	@Test
	public void openTheSettingsOnADoubleTapUnlessTurnedOff() {
		startBoth();
		ShadowApplication app = shadowOf(context);
		for (boolean onWallpaper : new boolean[] {true, false}) {
			// A second passes first, so taps from the round before cannot pair with this one.
			runFor(1000);
			touchScreen(onWallpaper, MotionEvent.ACTION_DOWN, 100, 100);
			runFor(500);
			touchScreen(onWallpaper, MotionEvent.ACTION_DOWN, 100, 100);
			// Two taps 500 ms apart do not count as a double tap.
			assertNull(app.getNextStartedActivity());
			runFor(200);
			touchScreen(onWallpaper, MotionEvent.ACTION_DOWN, 100, 100);
			// A third tap 200 ms after the second does count, and it starts the settings screen.
			Intent settings = app.getNextStartedActivity();
			assertEquals(Prefs.class.getName(), settings.getComponent().getClassName());
			// Android requires NEW_TASK when an activity is started from a context that is not an
			// activity, such as the wallpaper service.
			assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}

		setPref("prfDoubleTap", false);
		// Setting the flag makes the screens reread the settings during the next second of frames,
		// so the setting that was turned off takes hold without a restart.
		App.needReLoadInfoBlocks = true;
		runFor(1000);
		for (boolean onWallpaper : new boolean[] {true, false}) {
			touchScreen(onWallpaper, MotionEvent.ACTION_DOWN, 100, 100);
			runFor(100);
			// With the setting off, even taps 100 ms apart start nothing.
			touchScreen(onWallpaper, MotionEvent.ACTION_DOWN, 100, 100);
			assertNull(app.getNextStartedActivity());
		}
	}

	@Test
	public void rebuildTheBlocksWhenTheSettingsAreLeft() {
		Sensor light = addSensor(Sensor.TYPE_LIGHT, "Light sensor");
		// Unchecking INFO_DATE is expected to drop the first default block, and checking the light
		// sensor is expected to add InfoSensor at the end.
		List<String> expected = new ArrayList<String>(DEFAULT_BLOCKS.subList(1, DEFAULT_BLOCKS.size()));
		expected.add("InfoSensor");
		startWallpaper();
		leaveSettingsWith(false, light, true);
		assertEquals(expected, names(App.infoBlocksOnScreenList));
		// The new block is bound to the very sensor object that was added.
		assertEquals(light, wallpaperBlock(InfoSensor.class).getSensor());

		wallpaperEngine.onVisibilityChanged(false);
		startPanel();
		// The panel opens with the list the wallpaper was left with, because the settings persist
		// between the two screens.
		assertEquals(expected, names(App.infoBlocksOnScreenListActivity));
		leaveSettingsWith(true, light, false);
		// Checking INFO_DATE again and unchecking the sensor brings back exactly the default list.
		assertEquals(DEFAULT_BLOCKS, names(App.infoBlocksOnScreenListActivity));
	}

	void leaveSettingsWith(boolean date, Sensor sensor, boolean sensorShown) {
		// setup() takes the settings activity through create, start and resume, so its preference
		// fragment exists to be looked up.
		ActivityController<Prefs> settings = Robolectric.buildActivity(Prefs.class).setup();
		((CheckBoxPreference) settings.get().prefsFragment.findPreference("INFO_DATE")).setChecked(date);
		((CheckBoxPreference) settings.get().prefsFragment.findPreference(App.getSensorKey(sensor))).setChecked(sensorShown);
		// The screens react to the settings being paused, not finished; the 100 ms of frames that
		// follow let them rebuild.
		settings.pause();
		runFor(100);
	}
}
