/*
 * Opens the settings activity and checks its PrefsFragment: the default check state for each
 * App.INFO_KEYS entry, the compass box depending on sensors, one checkbox added per device sensor,
 * and that pausing settings copies the sensor choices into App and raises the reload flag. The
 * last test checks that the wallpaper scene's zoom stays within its limits and how unknown sensor
 * types are named.
 */
package com.elvolor.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PrefsTest extends AppTestBase {

	@Test
	public void showsTheDefaultsAndABoxPerSensorAndSavesTheSensorsOnLeaving() {
		Sensor light = addSensor(Sensor.TYPE_LIGHT, "Light sensor");
		ActivityController<Prefs> settings = Robolectric.buildActivity(Prefs.class).setup();
		PrefsFragment fragment = settings.get().prefsFragment;
		for (int i = 0; i < App.INFO_KEYS.length; i++) {
			CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference(App.INFO_KEYS[i]);
			// Each box shows its default from INFO_DEFAULT_VALUES, except the compass, which stays
			// unchecked while the required sensors are missing.
			assertEquals(App.INFO_KEYS[i], i != App.INFO_COMPASS && App.INFO_DEFAULT_VALUES[i], box.isChecked());
		}
		CheckBoxPreference compass = (CheckBoxPreference) fragment.findPreference("INFO_COMPASS");
		assertFalse(compass.isEnabled());
		assertTrue(((CheckBoxPreference) fragment.findPreference("prfDoubleTap")).isChecked());
		assertTrue(((CheckBoxPreference) fragment.findPreference("EUROPEAN_MEASURE")).isChecked());
		// After the settings screen opens, the stored zoom default is 10.
		assertEquals(10, PreferenceManager.getDefaultSharedPreferences(context).getInt("prfZoom", 0));

		CheckBoxPreference sensorBox = (CheckBoxPreference) fragment.findPreference(App.getSensorKey(light));
		assertEquals("Light sensor", sensorBox.getTitle());
		// The summary joins the sensor's name and its type name with " - ".
		assertEquals("Light sensor - Light", sensorBox.getSummary());
		assertFalse(sensorBox.isChecked());

		Preference ad = fragment.findPreference("prfSendMail");
		ad.getOnPreferenceClickListener().onPreferenceClick(ad);
		assertEquals("Ad (stand-in)", ShadowToast.getTextOfLatestToast());

		sensorBox.setChecked(true);
		// Cleared first, so the assertion after the pause proves that the pause raised it.
		App.needReLoadInfoBlocks = false;
		settings.pause();
		// Index 0 is the light sensor, the first in the list.
		assertTrue(App.sensorShowsOnScreen[0]);
		assertTrue(App.needReLoadInfoBlocks);
	}

	@Test
	public void theCompassBoxNeedsAMagnetometerAndAnAccelerometer() {
		addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
		addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Magnetometer");
		PrefsFragment fragment = Robolectric.buildActivity(Prefs.class).setup().get().prefsFragment;
		CheckBoxPreference compass = (CheckBoxPreference) fragment.findPreference("INFO_COMPASS");
		assertTrue(compass.isEnabled());
		// With both sensors present, the compass box is enabled and checked by default.
		assertTrue(compass.isChecked());
	}

	@Test
	public void theZoomIsKeptBetweenAFifthAndThreeTimesAndUnknownSensorTypesShowTheirNumber() {
		// Zoom values of 50 and 0 lie past the ends of the range and give the limits of 3 and 0.2.
		setPref("prfZoom", 50);
		startWallpaper();
		assertEquals(3, wallpaper.mScene.getScaleX(), 0);
		setPref("prfZoom", 0);
		// The zoom is read again when the blocks reload.
		App.needReLoadInfoBlocks = true;
		runFor(100);
		assertEquals(0.2, wallpaper.mScene.getScaleX(), 0.0001);
		// A type the app does not know is named by its number.
		assertEquals("65536", App.getSensorTypeName(65536));
	}
}
