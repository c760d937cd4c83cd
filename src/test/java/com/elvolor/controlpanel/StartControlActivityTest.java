package com.elvolor.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;

import com.elvolor.controlpanel.activity.InfoBatteryActivity;
import com.elvolor.controlpanel.activity.InfoCompasActivity;
import com.elvolor.controlpanel.activity.InfoSensorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class StartControlActivityTest extends AppTestBase {

	@Test
	public void showsTheDefaultBlocksWithoutOverlapAndKeepsThemUpToDate() {
		sendBattery(87, 100, 312);
		startPanel();
		assertEquals(DEFAULT_BLOCKS, names(App.infoBlocksOnScreenListActivity));
		assertLaidOutFromTheTopCentreWithoutOverlap(App.infoBlocksOnScreenListActivity, panel.newScreenWidth, panel.newScreenHeight);
		assertEquals("Battery | 87%", shown(panelBlock(InfoBatteryActivity.class)));
		sendBattery(40, 100, 312);
		runFor(1000);
		assertEquals("Battery | 40%", shown(panelBlock(InfoBatteryActivity.class)));
	}

	@Test
	public void sensorEventsReachTheSensorBlockTheLevelAndTheCompass() {
		Sensor light = addSensor(Sensor.TYPE_LIGHT, "Light sensor");
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
		shadowOf(accelerometer).setMaximumRange(20);
		Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Magnetometer");
		setPref(App.getSensorKey(light), true);
		setPref("INFO_LEVEL", true);
		startPanel();
		assertTrue(names(App.infoBlocksOnScreenListActivity).containsAll(Arrays.asList("InfoCompas", "InfoLevel", "InfoSensor")));

		SensorManager sensors = context.getSystemService(SensorManager.class);
		shadowOf(sensors).sendSensorEventToListeners(event(light, 123.45f));
		assertTrue(shown(panelBlock(InfoSensorActivity.class)).startsWith("Light sensor | 123.45"));
		shadowOf(sensors).sendSensorEventToListeners(event(accelerometer, 0, 0, 9.8f));
		shadowOf(sensors).sendSensorEventToListeners(event(magnetometer, -20, 0, -40));
		assertEquals(-90, panel.compassAzimuth, 0.01);
		runFor(1000);
		float rotation = 0;
		for (Entity entity : on(panelBlock(InfoCompasActivity.class))) rotation += entity.getRotation();
		assertEquals(-180, rotation, 0.01);
	}

	@Test
	public void dragStaysWithinTheBlocksAndADoubleTapOpensTheSettings() {
		setPref("prfZoom", 20);
		startPanel();
		Camera camera = panel.getEngine().getCamera();
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 540, 900));
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1080, 1750));
		assertEquals(panel.minX + panel.newScreenWidth * 0.45f, camera.getCenterX(), 0.01);
		assertEquals(panel.maxY - panel.newScreenHeight * 0.35f, camera.getCenterY(), 0.01);
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0));
		assertEquals(panel.maxX - panel.newScreenWidth * 0.45f, camera.getCenterX(), 0.01);
		assertEquals(panel.minY + panel.newScreenHeight * 0.35f, camera.getCenterY(), 0.01);
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));

		ShadowApplication app = shadowOf(panel.getApplication());
		runFor(100);
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertEquals(Prefs.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		setPref("prfDoubleTap", false);
		App.needReLoadInfoBlocks = true;
		runFor(1000);
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		runFor(100);
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void leavingTheSettingsRebuildsTheBlocksAndStartsTheGpsService() {
		startPanel();
		ActivityController<Prefs> settings = Robolectric.buildActivity(Prefs.class).setup();
		((CheckBoxPreference) settings.get().prefsFragment.findPreference("INFO_DATE")).setChecked(false);
		((CheckBoxPreference) settings.get().prefsFragment.findPreference("INFO_GPS")).setChecked(true);
		settings.pause();
		runFor(100);
		List<String> expected = new ArrayList<String>(DEFAULT_BLOCKS.subList(1, DEFAULT_BLOCKS.size()));
		expected.add(6, "InfoGPS");
		assertEquals(expected, names(App.infoBlocksOnScreenListActivity));
		assertEquals(GPSService.class.getName(), shadowOf(panel.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
