package com.elvolor.controlpanel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * App keeps its state in static fields, which live as long as the process does; each test starts
 * as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTestBase {

	@Before
	public void freshProcess() {
		App.mSensorManager = null;
		App.sensorsList = null;
		App.sensorShowsOnScreen = null;
		App.sensorRegistered = null;
		App.infoBlocksOnScreenList = null;
		App.infoBlocksOnScreenListActivity = null;
		App.sharedPref = null;
		App.needReLoadInfoBlocks = true;
		App.compasIsEnableOnDevice = false;
		App.strLatitude = "";
		App.strLongitude = "";
		App.gpsServiceMessage = "";
	}

	static void runFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
