/*
 * Checks each info block on both screens. Each test sets the device state through Robolectric
 * shadows (battery broadcast, memory info, StatFs, camera info, sensors) and preferences, starts
 * both screens, then compares the texts and sprites that the wallpaper and activity forms of the
 * block show. Later steps change that state and advance the looper to check when the blocks
 * update. visibleBars counts a block's plain sprites, and camera reads a flashlight block's
 * private camera by reflection.
 */
package com.elvolor.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.elvolor.controlpanel.activity.InfoBatteryActivity;
import com.elvolor.controlpanel.activity.InfoBatteryTempActivity;
import com.elvolor.controlpanel.activity.InfoCPUActivity;
import com.elvolor.controlpanel.activity.InfoCPUFreqActivity;
import com.elvolor.controlpanel.activity.InfoDateActivity;
import com.elvolor.controlpanel.activity.InfoFlashlightActivity;
import com.elvolor.controlpanel.activity.InfoGPSActivity;
import com.elvolor.controlpanel.activity.InfoInternalStorageActivity;
import com.elvolor.controlpanel.activity.InfoLevelActivity;
import com.elvolor.controlpanel.activity.InfoMemoryActivity;
import com.elvolor.controlpanel.activity.InfoSDCARDActivity;
import com.elvolor.controlpanel.activity.InfoSensorActivity;
import com.elvolor.controlpanel.activity.InfoTimeActivity;
import com.elvolor.controlpanel.wallpaper.InfoBattery;
import com.elvolor.controlpanel.wallpaper.InfoBatteryTemp;
import com.elvolor.controlpanel.wallpaper.InfoCPU;
import com.elvolor.controlpanel.wallpaper.InfoCPUFreq;
import com.elvolor.controlpanel.wallpaper.InfoDate;
import com.elvolor.controlpanel.wallpaper.InfoFlashlight;
import com.elvolor.controlpanel.wallpaper.InfoGPS;
import com.elvolor.controlpanel.wallpaper.InfoInternalStorage;
import com.elvolor.controlpanel.wallpaper.InfoLevel;
import com.elvolor.controlpanel.wallpaper.InfoMemory;
import com.elvolor.controlpanel.wallpaper.InfoSDCARD;
import com.elvolor.controlpanel.wallpaper.InfoSensor;
import com.elvolor.controlpanel.wallpaper.InfoTime;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.TimeZone;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

/** Each block, in its wallpaper and its activity form, as the two screens show it. */
public class InfoBlocksTest extends AppTestBase {

	@Test
	public void dateTimeTemperatureAndFrequencyTextsFollowTheUnitsSetting() {
		// The temperature is in tenths of a degree: 312 is 31.2 C, shown as 31 C. In Fahrenheit it
		// is 31.2 × 9 / 5 + 32 = 88.16, shown as 88 F.
		sendBattery(50, 100, 312);
		startBoth();
		for (Object block : new Object[] {wallpaperBlock(InfoDate.class), panelBlock(InfoDateActivity.class)}) {
			assertTrue(shown(block), shown(block).matches("\\d{1,2} \\w{3}, \\w+day"));
		}
		for (Object block : new Object[] {wallpaperBlock(InfoCPUFreq.class), panelBlock(InfoCPUFreqActivity.class)}) {
			assertTrue(shown(block), shown(block).matches("Max freq: \\d+\\.\\d+ Gh \\| Cur freq: \\d+\\.\\d+ Gh"));
		}
		assertTrue(shown(wallpaperBlock(InfoTime.class)).matches("([01]?\\d|2[0-3]):[0-5]\\d:[0-5]\\d"));
		assertTrue(shown(panelBlock(InfoTimeActivity.class)).matches("([01]?\\d|2[0-3]):[0-5]\\d:[0-5]\\d"));
		assertEquals("Battery temp 31 C", shown(wallpaperBlock(InfoBatteryTemp.class)));
		assertEquals("Battery temp 31 C", shown(panelBlock(InfoBatteryTempActivity.class)));

		// Turning EUROPEAN_MEASURE off switches to 12-hour time and Fahrenheit. The blocks are
		// rebuilt to pick up the setting, and a second of looper time lets the clock redraw.
		setPref("EUROPEAN_MEASURE", false);
		reloadBoth();
		runFor(1000);
		assertTrue(shown(wallpaperBlock(InfoTime.class)).matches("([1-9]|1[0-2]):[0-5]\\d:[0-5]\\d(AM|PM)"));
		assertTrue(shown(panelBlock(InfoTimeActivity.class)).matches("([1-9]|1[0-2]):[0-5]\\d:[0-5]\\d(AM|PM)"));
		TimeZone zone = TimeZone.getDefault();
		// Picks the offset that makes local time 30 minutes past 12 on a 12-hour clock. It takes
		// UTC minutes since the epoch, and (30 − minutes) mod 720 is the offset. For example, at
		// UTC 09:47 the minutes mod 720 are 587, and (30 − 587) mod 720 = 163 gives GMT+02:43, so
		// local time is 12:30. The pattern also accepts 12:31 in case a minute passes during the
		// run.
		int toHalfPast = (int) Math.floorMod(30 - System.currentTimeMillis() / 60000, 720);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", toHalfPast / 60, toHalfPast % 60)));
		try {
			runFor(1000);
			assertTrue(shown(wallpaperBlock(InfoTime.class)).matches("12:3[01]:[0-5]\\d(AM|PM)"));
			assertTrue(shown(panelBlock(InfoTimeActivity.class)).matches("12:3[01]:[0-5]\\d(AM|PM)"));
		} finally {
			// Restores the default zone, which is shared by the whole JVM, even if an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
		assertEquals("Battery temp 88 F", shown(wallpaperBlock(InfoBatteryTemp.class)));
		assertEquals("Battery temp 88 F", shown(panelBlock(InfoBatteryTempActivity.class)));
	}

	int visibleBars(Object block) {
		int bars = 0;
		for (Entity entity : on(block)) {
			// The exact class check leaves out subclasses such as SpriteDither, so only plain bar
			// sprites count.
			if (entity.getClass() == Sprite.class && entity.isVisible()) bars++;
		}
		return bars;
	}

	@Test
	public void batteryShowsItsPercentAndABarPerTenPercent() {
		// A level of 45 on a scale of 50 is 90%, which shows 9 bars. Later, 55 of 50 shows 110%
		// uncapped, while the bars stop at 10.
		sendBattery(45, 50, 300);
		startBoth();
		for (Object block : new Object[] {wallpaperBlock(InfoBattery.class), panelBlock(InfoBatteryActivity.class)}) {
			assertEquals("Battery | 90%", shown(block));
			assertEquals(9, visibleBars(block));
		}
		sendBattery(55, 50, 300);
		runFor(1000);
		for (Object block : new Object[] {wallpaperBlock(InfoBattery.class), panelBlock(InfoBatteryActivity.class)}) {
			assertEquals("Battery | 110%", shown(block));
			assertEquals(10, visibleBars(block));
		}
	}

	@Test
	public void cpuShowsItsUsageWithAHistoryOf15Samples() {
		startBoth();
		for (Object block : new Object[] {wallpaperBlock(InfoCPU.class), panelBlock(InfoCPUActivity.class)}) {
			// The usage must be a whole percent from 0 to 100.
			assertTrue(shown(block), shown(block).matches("CPU \\| (\\d|[1-9]\\d|100)%"));
			assertEquals(30, visibleBars(block));
			int percent = Integer.parseInt(shown(block).replaceAll("\\D", ""));
			Entity newest = on(block).get(30);
			// The sprite at index 30 is checked as the newest sample's bar. Its height scale is
			// the percent divided by 100, and 0% expects 0.001. The tolerance allows about one
			// percentage point between the text and the bar.
			assertEquals(Math.max(percent, 0.1) / 100, newest.getScaleY(), 0.0101);
		}
	}

	@Test
	public void memoryShowsTheTotalFromProcMeminfoAndTheFreeShareAsABar() throws Exception {
		BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
		// The first line of /proc/meminfo, read here from the host, gives the total in kB. Its
		// digits divided by 1024 twice give gigabytes.
		float totalGb = Long.parseLong(meminfo.readLine().replaceAll("\\D", "")) / 1024f / 1024f;
		meminfo.close();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 2L << 30 bytes is 2 GiB, shown as "Free RAM 2.0 Gb".
		memory.availMem = 2L << 30;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		startBoth();
		for (Object block : new Object[] {wallpaperBlock(InfoMemory.class), panelBlock(InfoMemoryActivity.class)}) {
			// The total is truncated, not rounded, to two decimals: 15.678 shows as 15.67.
			assertEquals("Total RAM " + (long) (totalGb * 100) / 100f + " Gb | Free RAM 2.0 Gb", shown(block));
			// The entity at index 2 is the bar, scaled along x by free memory over total.
			assertEquals(2 / totalGb, on(block).get(2).getScaleX(), 0.001);
		}
	}

	@Test
	public void storageShowsTotalAndFreeAndRereadsTheFreeSpaceEveryTenSeconds() {
		// At StatFs' 4096-byte block size, 2621440 blocks are 10 GiB, 1310720 are 5 GiB, 262144
		// are 1 GiB and 655360 are 2.5 GiB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2621440, 1310720, 1310720);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1310720, 262144, 262144);
		startBoth();
		Object[] internal = {wallpaperBlock(InfoInternalStorage.class), panelBlock(InfoInternalStorageActivity.class)};
		Object[] sdcard = {wallpaperBlock(InfoSDCARD.class), panelBlock(InfoSDCARDActivity.class)};
		for (Object block : internal) {
			assertEquals("Total internal storage 10.0 Gb | Free internal storage 5.0 Gb", shown(block));
			assertEquals(0.5, on(block).get(2).getScaleX(), 0.001);
		}
		for (Object block : sdcard) assertEquals("Total SDCARD 5.0 Gb | Free SDCARD 1.0 Gb", shown(block));

		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2621440, 262144, 262144);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1310720, 655360, 655360);
		// Seven seconds later the old free space still shows. By three seconds more, 10 s after
		// the reset, it shows the new value, so free space is reread at intervals rather than on
		// every frame.
		runFor(7000);
		for (Object block : internal) assertTrue(shown(block).endsWith("Free internal storage 5.0 Gb"));
		runFor(3000);
		for (Object block : internal) {
			assertTrue(shown(block).endsWith("Free internal storage 1.0 Gb"));
			// The bar shrinks to 1 GiB of 10, a scale of 0.1.
			assertEquals(0.1, on(block).get(2).getScaleX(), 0.001);
		}
		for (Object block : sdcard) assertTrue(shown(block).endsWith("Free SDCARD 2.5 Gb"));
	}

	@Test
	public void gpsShowsNoDataTheServiceMessageOrTheCoordinatesAndATapSharesThem() {
		// The GPS block only appears with INFO_GPS on.
		setPref("INFO_GPS", true);
		startBoth();
		Object[] blocks = {wallpaperBlock(InfoGPS.class), panelBlock(InfoGPSActivity.class)};
		for (Object block : blocks) assertEquals("Latitude: NO DATA | Longitude: NO DATA", shown(block));
		// A message that is not empty takes the place of the coordinates.
		App.gpsServiceMessage = "GPS Provider Disabled";
		runFor(1000);
		for (Object block : blocks) assertEquals("Service message: | GPS Provider Disabled", shown(block));

		App.gpsServiceMessage = "";
		App.strLatitude = "Latitude: 55.7558";
		App.strLongitude = "Longitude: 37.6173";
		runFor(1000);
		for (Object block : blocks) {
			assertEquals("Latitude: 55.7558 | Longitude: 37.6173", shown(block));
			tap(block);
			// Each started intent is taken off the queue, so each pass sees only its own tap's
			// chooser.
			Intent chooser = shadowOf(context).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// The shared text joins the two lines with a newline.
			assertEquals("Latitude: 55.7558\nLongitude: 37.6173", share.getStringExtra(Intent.EXTRA_TEXT));
			runFor(1000);
		}
	}

	@Test
	public void aTapOnTheFlashlightTogglesTheTorchTheWhiteBackgroundAndTheIconUntilTheBlockGoes() throws Exception {
		// A back-facing camera at id 0 gives the flashlight block a camera to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		startBoth();
		for (Object block : new Object[] {wallpaperBlock(InfoFlashlight.class), panelBlock(InfoFlashlightActivity.class)}) {
			org.andengine.entity.scene.Scene scene = block instanceof InfoFlashlight ? wallpaper.mScene : panel.mScene;
			// The icon sits at index 1. It is tinted 0.7 red when the light is off and 1.0 when
			// on.
			Entity icon = on(block).get(1);
			assertEquals(0.7f, icon.getRed(), 0);
			tap(block);
			// In packed ABGR, 0xFFFFFFFF is opaque white and 0xFF000000 is opaque black.
			assertEquals(0xFFFFFFFF, scene.getBackground().getColor().getABGRPackedInt());
			assertEquals(1f, icon.getRed(), 0);
			Camera camera = camera(block);
			assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
			assertTrue(shadowOf(camera).isPreviewing());
			runFor(1000);
			tap(block);
			assertEquals(0xFF000000, scene.getBackground().getColor().getABGRPackedInt());
			assertEquals(0.7f, icon.getRed(), 0);
			assertTrue(shadowOf(camera).isReleased());
			runFor(1000);
		}
		Object[] blocks = {wallpaperBlock(InfoFlashlight.class), panelBlock(InfoFlashlightActivity.class)};
		// Both lights are turned on again before the rebuild, and the old blocks must release
		// their cameras when they are replaced.
		for (Object block : blocks) tap(block);
		reloadBoth();
		for (Object block : blocks) assertTrue(shadowOf(camera(block)).isReleased());
	}

	static Camera camera(Object flashlight) throws Exception {
		// getDeclaredField looks only at the block's own class, so the field must be declared
		// there, not in a superclass.
		Field field = flashlight.getClass().getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(flashlight);
	}

	@Test
	public void theLevelBubbleFollowsTheAccelerometerAndStaysOnTheDisc() {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
		// Gives the accelerometer a maximum range of 20.
		shadowOf(accelerometer).setMaximumRange(20);
		setPref("INFO_LEVEL", true);
		startBoth();
		SensorManager sensors = context.getSystemService(SensorManager.class);
		for (Object block : new Object[] {wallpaperBlock(InfoLevel.class), panelBlock(InfoLevelActivity.class)}) {
			float[] box = box(block);
			// The bubble sits at index 2.
			Entity bubble = on(block).get(2);
			shadowOf(sensors).sendSensorEventToListeners(event(accelerometer, 2, -1, 9.8f));
			// Readings of 2 and −1 move the bubble 61.75 right and 30.875 down: 30.875 per unit on
			// each axis. Readings of 40 and −40 stop at 104 on each axis.
			assertEquals(box[0] + 61.75f, bubble.getX(), 0.01);
			assertEquals(box[1] - 30.875f, bubble.getY(), 0.01);
			shadowOf(sensors).sendSensorEventToListeners(event(accelerometer, 40, -40, 0));
			assertEquals(box[0] + 104, bubble.getX(), 0.01);
			assertEquals(box[1] - 104, bubble.getY(), 0.01);
		}
	}

	@Test
	public void aSensorBlockShowsItsNameAndUpToThreeValuesOfEightCharacters() {
		// The name is cut to its first 25 characters, "A gyroscope with a name t".
		Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE, "A gyroscope with a name that is long");
		// Turning on the sensor's own preference key shows its block.
		setPref(App.getSensorKey(gyroscope), true);
		startBoth();
		shadowOf(context.getSystemService(SensorManager.class)).sendSensorEventToListeners(event(gyroscope, 1.5f, -2.257f, -12345.678f));
		for (Object block : new Object[] {wallpaperBlock(InfoSensor.class), panelBlock(InfoSensorActivity.class)}) {
			// Values are truncated, not rounded: −2.257 shows as −2.25, and −12345.678 as the
			// eight characters −12345.6.
			assertEquals("A gyroscope with a name t | 1.5 | -2.25 | -12345.6", shown(block));
		}
	}
}
