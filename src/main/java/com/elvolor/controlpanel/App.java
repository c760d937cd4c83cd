/*
 * Holds process-wide static state shared by the live wallpaper service and the start activity:
 * preference values, the device sensor list, GPS text and the info blocks currently on screen.
 * INFO_KEYS, INFO_DEFAULT_VALUES and INFO_ON_SCREEN are parallel arrays indexed by the INFO_*
 * constants. getSensorsFromPrefs and getSensorsFromPrefsActivity read the preferences, fetch the
 * sensor manager and sensor list on first use, call remove() on the blocks already on screen, then
 * build one new block for each enabled entry through the factory methods. Both loaders share
 * sharedPref, sensorsList and INFO_ON_SCREEN, but each keeps its own block list.
 */
package com.elvolor.controlpanel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvolor.controlpanel.activity.IInfoBlockActivity;
import com.elvolor.controlpanel.activity.InfoBatteryActivity;
import com.elvolor.controlpanel.activity.InfoBatteryTempActivity;
import com.elvolor.controlpanel.activity.InfoCPUActivity;
import com.elvolor.controlpanel.activity.InfoCPUFreqActivity;
import com.elvolor.controlpanel.activity.InfoCompasActivity;
import com.elvolor.controlpanel.activity.InfoDateActivity;
import com.elvolor.controlpanel.activity.InfoFlashlightActivity;
import com.elvolor.controlpanel.activity.InfoGPSActivity;
import com.elvolor.controlpanel.activity.InfoInternalStorageActivity;
import com.elvolor.controlpanel.activity.InfoLevelActivity;
import com.elvolor.controlpanel.activity.InfoMemoryActivity;
import com.elvolor.controlpanel.activity.InfoSDCARDActivity;
import com.elvolor.controlpanel.activity.InfoSensorActivity;
import com.elvolor.controlpanel.activity.InfoTimeActivity;
import com.elvolor.controlpanel.wallpaper.IInfoBlock;
import com.elvolor.controlpanel.wallpaper.InfoBattery;
import com.elvolor.controlpanel.wallpaper.InfoBatteryTemp;
import com.elvolor.controlpanel.wallpaper.InfoCPU;
import com.elvolor.controlpanel.wallpaper.InfoCPUFreq;
import com.elvolor.controlpanel.wallpaper.InfoCompas;
import com.elvolor.controlpanel.wallpaper.InfoDate;
import com.elvolor.controlpanel.wallpaper.InfoFlashlight;
import com.elvolor.controlpanel.wallpaper.InfoGPS;
import com.elvolor.controlpanel.wallpaper.InfoInternalStorage;
import com.elvolor.controlpanel.wallpaper.InfoLevel;
import com.elvolor.controlpanel.wallpaper.InfoMemory;
import com.elvolor.controlpanel.wallpaper.InfoSDCARD;
import com.elvolor.controlpanel.wallpaper.InfoSensor;
import com.elvolor.controlpanel.wallpaper.InfoTime;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

	/**
	 * Mirrors the build flag, so it is a compile-time constant for the whole app.
	 */
	final static public boolean 	DEBUG = BuildConfig.DEBUG;
	/**
	 * Both loaders overwrite this from the "EUROPEAN_MEASURE" preference, default true.
	 */
	static public boolean 			EUROPEAN_MEASURE = true;
	static public boolean 			needReLoadInfoBlocks = true;

	// for INFOBLOCKS
	static public final String [] 	INFO_KEYS = 		{"INFO_DATE","INFO_TIME","INFO_CPU","INFO_MEMORY","INFO_BATTERY","INFO_BATTERY_TEMP","INFO_CPUFREQUENCY","INFO_GPS","INFO_INTERNAL_STORAGE","INFO_SDCARD_STORAGE","INFO_COMPASS","INFO_FLASHLIGHT","INFO_LEVEL"};
	/**
	 * Used when a key has no stored value; entry i pairs with INFO_KEYS[i]. GPS and LEVEL start
	 * disabled.
	 */
	static public final Boolean[] 	INFO_DEFAULT_VALUES = {true,true,true,true,true,true,true,false, true,true, true, true, false};
	/**
	 * Both loaders overwrite every slot. The read loop runs over INFO_KEYS.length and the build
	 * loop over this array's length, so the three arrays must keep the same length.
	 */
	static public final Boolean[] 	INFO_ON_SCREEN = 	{true,true,true,true,true,true,true,false, true,true, true, true, false};
	/**
	 * Index into the parallel arrays and case values in both factories; a new block needs a key, a
	 * default, an on-screen slot, a constant and a case in each factory.
	 */
	static final public int			INFO_DATE = 0;
	static final public int			INFO_TIME = 1;
	static final public int			INFO_CPU = 2;
	static final public int			INFO_MEMORY = 3;
	static final public int			INFO_BATTERY = 4;
	static final public int			INFO_BATTERY_TEMP = 5;
	static final public int			INFO_CPUFREQUENCY = 6;
	static final public int			INFO_GPS = 7;
	static final public int			INFO_INTERNAL_STORAGE = 8;
	static final public int			INFO_SDCARD_STORAGE = 9;
	static final public int			INFO_COMPASS = 10;
	static final public int			INFO_FLASHLIGHT = 11;
	static final public int			INFO_LEVEL = 12;


	/**
	 * Fetched from the first loader's context and then reused.
	 */
	static public SensorManager     mSensorManager = null;
	/**
	 * Fetched once per process; sensorShowsOnScreen and sensorRegistered are sized to it, so slot
	 * i of each refers to sensorsList.get(i).
	 */
	static public List<Sensor> 		sensorsList = null;
	static public boolean[]			sensorShowsOnScreen = null;
	static public boolean[]			sensorRegistered = null;
	/**
	 * Filled and emptied only by getSensorsFromPrefs; each reload calls remove() on every entry
	 * before clearing it.
	 */
	static public ArrayList<IInfoBlock> infoBlocksOnScreenList = null;
	/**
	 * Counterpart of infoBlocksOnScreenList, owned by getSensorsFromPrefsActivity.
	 */
	static public ArrayList<IInfoBlockActivity> infoBlocksOnScreenListActivity = null;
	/**
	 * Default shared preferences, created by whichever of getColor or the two loaders runs first.
	 */
	static public SharedPreferences sharedPref = null;

	// Constants
	static public final float		G = 1f;
	static public final float		B = 1f;
	static public final float		R = 1f;
	/**
	 * Scene units in one layout unit: a block's real size is its size in units times this.
	 */
	static public final float 		ONEUNITY = 65f;

    static public boolean 			prfDoubleTap = true;
	/**
	 * Scale factor in the range 0.2 to 3.0, derived from the stored "prfZoom" tenths.
	 */
	static public float 			prfZoom = 1f;
	static public int 				prfColor = 0;

	// Values for InfoBlocks
	static public String			strLatitude = "",strLongitude = "";
	/**
	 * GPS status text from GPSService, cleared on each fix.
	 */
	static public String			gpsServiceMessage = "";
	/**
	 * True only when the device has both a magnetic field and an accelerometer sensor; computed
	 * once, when the sensor list is first fetched.
	 */
	static public boolean 			compasIsEnableOnDevice = false;

	/**
	 * List preferences store their values as strings, so the default is passed as text and the
	 * result is parsed; a stored "abc" makes parseInt throw and iDefault is returned. sharedPref
	 * must already be set.
	 */
	private static int getListPrefToInt(String strKey, int iDefault) {
		int iRet = iDefault;
		String _tmp = sharedPref.getString(strKey, Integer.toString(iDefault));
		try {
			iRet = Integer.parseInt(_tmp);
		}catch (Exception e) {}
		return iRet;
	}

	/**
	 * Refreshes only prfColor, creating sharedPref first if no loader has run yet.
	 */
	static public void getColor(Context appctx) {
		if (sharedPref == null) {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(appctx);
		}
		App.prfColor = getListPrefToInt("prfColor",0);
	}

	/**
	 * Wallpaper-side loader: reads the settings, fetches sensors once, calls remove() on the
	 * previous blocks, then adds new ones with the service as context. It must run before
	 * infoBlocksOnScreenList is used, since the list is created here.
	 */
	static public void getSensorsFromPrefs(LiveWallpaperService appctx) {
		int i;
		float tmpF;

		if (sharedPref == null) {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(appctx);
		}
		App.prfDoubleTap 	= sharedPref.getBoolean("prfDoubleTap", true);
		App.EUROPEAN_MEASURE = sharedPref.getBoolean("EUROPEAN_MEASURE", true);
		App.prfColor 		= getListPrefToInt("prfColor",0);

		// Stored in tenths and clamped to 2..30: 5 gives 0.5, 0 is raised to 2 and gives 0.2, and
		// 40 is lowered to 30 and gives 3.0.
		tmpF = sharedPref.getInt("prfZoom",10);
		if (tmpF<2) tmpF = 2;
		if (tmpF>30) tmpF = 30;
		prfZoom = tmpF/10;

		// Get full list of sensors from SensorManager
		if (mSensorManager == null) {
			mSensorManager = (SensorManager)appctx.getSystemService(Context.SENSOR_SERVICE);
		}
		// Only the first call of either loader fetches; later calls keep the same list, so the
		// per-sensor flag arrays stay aligned with it.
		if (sensorsList == null) {
			sensorsList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
			App.sensorShowsOnScreen = new boolean[sensorsList.size()];
			App.sensorRegistered = new boolean[sensorsList.size()];
			compasIsEnableOnDevice = (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) && (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
		}

        // Remove all infoblocks from screen to reload (/ add again) new
        if (infoBlocksOnScreenList != null) {
            // Each old block gets its remove() before the list forgets it, so blocks from an
            // earlier load do not stay added next to the new ones.
            for (i=0; i < infoBlocksOnScreenList.size(); i++) {
				infoBlocksOnScreenList.get(i).remove();
            }
            infoBlocksOnScreenList.clear();
        } else {
            infoBlocksOnScreenList = new ArrayList<IInfoBlock>();
        }

		// Read list of enabled infoblocks
		for (i=0;i<App.INFO_KEYS.length;i++) {
			App.INFO_ON_SCREEN[i] = sharedPref.getBoolean(App.INFO_KEYS[i], App.INFO_DEFAULT_VALUES[i]);
			// The compass is forced off on devices without both of its sensors, even when its
			// preference is true.
			if (i == App.INFO_COMPASS) {
				if (!compasIsEnableOnDevice) {
					App.INFO_ON_SCREEN[i] = false;
				}
			}
		}

		// Read list of enabled sensors
		for (i=0;i<App.sensorsList.size();i++) {
			// Sensor keys default to false, so a sensor block appears only after its preference
			// has been turned on.
			App.sensorShowsOnScreen[i] =  sharedPref.getBoolean(App.getSensorKey(App.sensorsList.get(i)),false);
		}

		// Create OBJECT InfoBlocks objects from Preferences
		for (i=0;i<App.INFO_ON_SCREEN.length;i++) {
			if (App.INFO_ON_SCREEN[i]) {
				IInfoBlock block = App.getInfoBlockObject(i);
				block.add(appctx);
				infoBlocksOnScreenList.add(block);
			}
		}

		// Create Sensors objects from Preferences
		for (i=0;i<App.sensorsList.size();i++) {
			if (App.sensorShowsOnScreen[i]) {
				// Each enabled sensor gets its own new block, and add receives that Sensor.
				IInfoBlock block = App.getInfoBlockObject(App.sensorsList.get(i));
				block.add(appctx, App.sensorsList.get(i));
				infoBlocksOnScreenList.add(block);
			}
		}
	}

	/**
	 * Activity-side twin of getSensorsFromPrefs. It does not read prfColor, builds
	 * IInfoBlockActivity objects and fills infoBlocksOnScreenListActivity, while sharing
	 * sensorsList and INFO_ON_SCREEN with the wallpaper side.
	 */
	static public void getSensorsFromPrefsActivity(StartControlActivity appctx) {
		int i;
		float tmpF;

		if (sharedPref == null) {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(appctx);
		}
		App.prfDoubleTap 	= sharedPref.getBoolean("prfDoubleTap", true);
		App.EUROPEAN_MEASURE = sharedPref.getBoolean("EUROPEAN_MEASURE", true);

		// Same clamp as the wallpaper loader: stored tenths in 2..30 give a zoom of 0.2 to 3.0.
		tmpF = sharedPref.getInt("prfZoom",10);
		if (tmpF<2) tmpF = 2;
		if (tmpF>30) tmpF = 30;
		prfZoom = tmpF/10;

		// Get full list of sensors from SensorManager
		if (mSensorManager == null) {
			mSensorManager = (SensorManager)appctx.getSystemService(Context.SENSOR_SERVICE);
		}
		if (sensorsList == null) {
			sensorsList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
			App.sensorShowsOnScreen = new boolean[sensorsList.size()];
			App.sensorRegistered = new boolean[sensorsList.size()];
			compasIsEnableOnDevice = (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) && (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
		}

        // Remove all infoblocks from screen to reload (/ add again) new
        if (infoBlocksOnScreenListActivity != null) {
            for (i=0; i < infoBlocksOnScreenListActivity.size(); i++) {
				infoBlocksOnScreenListActivity.get(i).remove();
            }
            infoBlocksOnScreenListActivity.clear();
        } else {
            infoBlocksOnScreenListActivity = new ArrayList<IInfoBlockActivity>();
        }

		// Read list of enabled infoblocks
		for (i=0;i<App.INFO_KEYS.length;i++) {
			App.INFO_ON_SCREEN[i] = sharedPref.getBoolean(App.INFO_KEYS[i], App.INFO_DEFAULT_VALUES[i]);
			if (i == App.INFO_COMPASS) {
				if (!compasIsEnableOnDevice) {
					App.INFO_ON_SCREEN[i] = false;
				}
			}
		}

		// Read list of enabled sensors
		for (i=0;i<App.sensorsList.size();i++) {
			App.sensorShowsOnScreen[i] =  sharedPref.getBoolean(App.getSensorKey(App.sensorsList.get(i)),false);
		}

		// Create OBJECT InfoBlocks objects from Preferences
		for (i=0;i<App.INFO_ON_SCREEN.length;i++) {
			if (App.INFO_ON_SCREEN[i]) {
				IInfoBlockActivity block = App.getInfoBlockObjectActivity(i);
				block.add(appctx);
				infoBlocksOnScreenListActivity.add(block);
			}
		}

		// Create Sensors objects from Preferences
		for (i=0;i<App.sensorsList.size();i++) {
			if (App.sensorShowsOnScreen[i]) {
				IInfoBlockActivity block = App.getInfoBlockObjectAcitvity(App.sensorsList.get(i));
				block.add(appctx, App.sensorsList.get(i));
				infoBlocksOnScreenListActivity.add(block);
			}
		}
	}

	/**
	 * Returns a new InfoSensorActivity for any sensor; the caller passes the sensor to add.
	 */
	static private IInfoBlockActivity getInfoBlockObjectAcitvity(Sensor sensor) {
		return new InfoSensorActivity();
	}

	/**
	 * Build the preference key of a sensor from its name, vendor and version
	 * @param sensor
	 * @return preference key
	 */
	static public String getSensorKey(Sensor sensor) {
		// Concatenates name, vendor and version with no separator and with nulls turned into empty
		// text: name "X", vendor null, version 2 gives "X2". Sensors that match in all three share
		// one key, and so one preference.
		return NULL2EMPTY(sensor.getName())+NULL2EMPTY(sensor.getVendor())+Integer.toString(sensor.getVersion());
	}

	static private IInfoBlock getInfoBlockObject(Sensor sensor) {
		return new InfoSensor();
	}

	/**
	 * Maps an INFO_* index to a new wallpaper block. Indices 0 to 12 each hit a case; any other
	 * value logs an error and falls back to InfoSensor.
	 */
	static private IInfoBlock getInfoBlockObject(int infoblockId) {
		switch (infoblockId) {
			case INFO_COMPASS :
				return new InfoCompas();
			case INFO_DATE :
				return new InfoDate();
			case INFO_TIME :
				return new InfoTime();
			case INFO_CPU :
				return new InfoCPU();
			case INFO_MEMORY :
				return new InfoMemory();
			case INFO_BATTERY :
				return new InfoBattery();
			case INFO_CPUFREQUENCY :
				return new InfoCPUFreq();
			case INFO_BATTERY_TEMP :
				return new InfoBatteryTemp();
			case INFO_GPS :
				return new InfoGPS();
			case INFO_INTERNAL_STORAGE :
				return new InfoInternalStorage();
			case INFO_SDCARD_STORAGE :
				return new InfoSDCARD();
			case INFO_FLASHLIGHT :
				return new InfoFlashlight();
			case INFO_LEVEL :
				return new InfoLevel();
		}
		Log.e("getInfoBlockObject","Info object not found");
		return new InfoSensor();
	}

	/**
	 * Activity-side counterpart of getInfoBlockObject, with the same index mapping and the same
	 * InfoSensorActivity fallback.
	 */
	static private IInfoBlockActivity getInfoBlockObjectActivity(int infoblockId) {
		switch (infoblockId) {
			case INFO_COMPASS :
				return new InfoCompasActivity();
			case INFO_DATE :
				return new InfoDateActivity();
			case INFO_TIME :
				return new InfoTimeActivity();
			case INFO_CPU :
				return new InfoCPUActivity();
			case INFO_MEMORY :
				return new InfoMemoryActivity();
			case INFO_BATTERY :
				return new InfoBatteryActivity();
			case INFO_CPUFREQUENCY :
				return new InfoCPUFreqActivity();
			case INFO_BATTERY_TEMP :
				return new InfoBatteryTempActivity();
			case INFO_GPS :
				return new InfoGPSActivity();
			case INFO_INTERNAL_STORAGE :
				return new InfoInternalStorageActivity();
			case INFO_SDCARD_STORAGE :
				return new InfoSDCARDActivity();
			case INFO_FLASHLIGHT :
				return new InfoFlashlightActivity();
			case INFO_LEVEL :
				return new InfoLevelActivity();
		}
		Log.e("getInfoBlockObject","Info object not found");
		return new InfoSensorActivity();
	}

	/**
	 * Convert String to empty string if null
	 * @param s - String
	 * @return the string, or empty string
	 */
	static private String NULL2EMPTY(String s) {
		if (s== null)
			s = "";
		return s;
	}

	/**
	 * Get type sensor name from it type number
	 * @param sensorType
	 * @return type name, or the number as text if unknown
	 */
	static public String getSensorTypeName(int sensorType) {
		// Unlisted type codes fall through to their decimal text, for example 36 gives "36".
		switch (sensorType) {
			case Sensor.TYPE_ACCELEROMETER : return "Accelerometer";
			case Sensor.TYPE_MAGNETIC_FIELD : return "Magnetic field";
			case Sensor.TYPE_ORIENTATION : return "Orientation";
			case Sensor.TYPE_GYROSCOPE : return "Gyroscope";
			case Sensor.TYPE_LIGHT : return "Light";
			case Sensor.TYPE_PRESSURE : return "Pressure";
			case Sensor.TYPE_TEMPERATURE : return "Temperature";
			case Sensor.TYPE_PROXIMITY : return "Proximity";
			case Sensor.TYPE_GRAVITY : return "Gravity";
			case Sensor.TYPE_LINEAR_ACCELERATION : return "Linear acceleration";
			case Sensor.TYPE_ROTATION_VECTOR : return "Rotation vector";
			case Sensor.TYPE_RELATIVE_HUMIDITY : return "Relative humidity";
			case Sensor.TYPE_AMBIENT_TEMPERATURE : return "Ambient temp";
			case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED : return "Magnetic field uncalibrated";
			case Sensor.TYPE_GAME_ROTATION_VECTOR : return "Game rotation";
			case Sensor.TYPE_GYROSCOPE_UNCALIBRATED : return "Gyroscope uncalibrated";
			case Sensor.TYPE_SIGNIFICANT_MOTION : return "Significant motion";
			case Sensor.TYPE_STEP_DETECTOR : return "Step detector";
			case Sensor.TYPE_STEP_COUNTER : return "Step counter";
			case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR : return "Geomagnetic rotation";
		}
		return Integer.toString(sensorType);
	}
}
