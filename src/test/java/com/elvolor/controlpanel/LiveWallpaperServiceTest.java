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

import com.elvolor.controlpanel.wallpaper.InfoBattery;
import com.elvolor.controlpanel.wallpaper.InfoCompas;
import com.elvolor.controlpanel.wallpaper.InfoSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class LiveWallpaperServiceTest extends AppTestBase {

	@Test
	public void showsTheDefaultBlocksFromTheTopCentreWithoutOverlapAndRefreshesThem() {
		sendBattery(87, 100, 312);
		startWallpaper();
		assertEquals(DEFAULT_BLOCKS, names(App.infoBlocksOnScreenList));
		assertEquals("Battery | 87%", shown(wallpaperBlock(InfoBattery.class)));

		assertLaidOutFromTheTopCentreWithoutOverlap(App.infoBlocksOnScreenList, wallpaper.newScreenWidth, wallpaper.newScreenHeight);

		sendBattery(40, 100, 312);
		runFor(1000);
		assertEquals("Battery | 40%", shown(wallpaperBlock(InfoBattery.class)));
	}

	@Test
	public void sensorEventsReachTheSensorBlockTheLevelAndTheCompass() {
		Sensor light = addSensor(Sensor.TYPE_LIGHT, "Light sensor");
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
		shadowOf(accelerometer).setMaximumRange(20);
		Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Magnetometer");
		setPref(App.getSensorKey(light), true);
		setPref("INFO_LEVEL", true);
		startWallpaper();
		assertTrue(names(App.infoBlocksOnScreenList).containsAll(Arrays.asList("InfoCompas", "InfoLevel", "InfoSensor")));

		SensorManager sensors = context.getSystemService(SensorManager.class);
		shadowOf(sensors).sendSensorEventToListeners(event(light, 123.45f));
		assertTrue(shown(wallpaperBlock(InfoSensor.class)).startsWith("Light sensor | 123.45"));

		// north lies to the left of the phone's top: the phone points east
		shadowOf(sensors).sendSensorEventToListeners(event(accelerometer, 0, 0, 9.8f));
		shadowOf(sensors).sendSensorEventToListeners(event(magnetometer, -20, 0, -40));
		assertEquals(-90, wallpaper.compassAzimuth, 0.01);
		runFor(1000);
		float rotation = 0;
		for (Entity entity : on(wallpaperBlock(InfoCompas.class))) rotation += entity.getRotation();
		assertEquals(-180, rotation, 0.01); // the dial, turned back by the portrait's 90 degrees
	}

	@Test
	public void startsAndStopsTheGpsServiceWithTheGpsBlock() {
		setPref("INFO_GPS", true);
		startWallpaper();
		ShadowApplication app = shadowOf(wallpaper.getApplication());
		assertEquals(GPSService.class.getName(), app.getNextStartedService().getComponent().getClassName());

		setPref("INFO_GPS", false);
		App.needReLoadInfoBlocks = true;
		runFor(100);
		assertEquals(GPSService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void zoomScalesTheSceneAndDragStaysWithinTheBlocks() {
		setPref("prfZoom", 20);
		startWallpaper();
		assertEquals(2, wallpaper.mScene.getScaleX(), 0);
		Camera camera = wallpaper.getEngine().getCamera();

		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 540, 960));
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1080, 1920));
		assertEquals(wallpaper.minX + wallpaper.newScreenWidth * 0.45f, camera.getCenterX(), 0.01);
		assertEquals(wallpaper.maxY - wallpaper.newScreenHeight * 0.35f, camera.getCenterY(), 0.01);
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0));
		assertEquals(wallpaper.maxX - wallpaper.newScreenWidth * 0.45f, camera.getCenterX(), 0.01);
		assertEquals(wallpaper.minY + wallpaper.newScreenHeight * 0.35f, camera.getCenterY(), 0.01);
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1080, 1920));
		assertEquals(wallpaper.minY + wallpaper.newScreenHeight * 0.35f, camera.getCenterY(), 0.01);
	}

	@Test
	public void aDoubleTapOpensTheSettingsUnlessTurnedOff() {
		startWallpaper();
		ShadowApplication app = shadowOf(wallpaper.getApplication());
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		runFor(500);
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertNull(app.getNextStartedActivity());
		runFor(200);
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		Intent settings = app.getNextStartedActivity();
		assertEquals(Prefs.class.getName(), settings.getComponent().getClassName());
		assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		setPref("prfDoubleTap", false);
		App.needReLoadInfoBlocks = true;
		runFor(1000);
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		runFor(100);
		wallpaperEngine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void leavingTheSettingsRebuildsTheBlocks() {
		Sensor light = addSensor(Sensor.TYPE_LIGHT, "Light sensor");
		startWallpaper();
		ActivityController<Prefs> settings = Robolectric.buildActivity(Prefs.class).setup();
		((CheckBoxPreference) settings.get().prefsFragment.findPreference("INFO_DATE")).setChecked(false);
		((CheckBoxPreference) settings.get().prefsFragment.findPreference(App.getSensorKey(light))).setChecked(true);
		settings.pause();
		runFor(100);
		List<String> expected = new ArrayList<String>(DEFAULT_BLOCKS.subList(1, DEFAULT_BLOCKS.size()));
		expected.add("InfoSensor");
		assertEquals(expected, names(App.infoBlocksOnScreenList));
		assertEquals(light, wallpaperBlock(InfoSensor.class).getSensor());
	}
}
