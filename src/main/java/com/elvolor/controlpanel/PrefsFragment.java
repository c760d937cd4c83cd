/*
 * Builds a settings screen from a fixed preference resource plus one checkbox per sensor the
 * device reports, and on pause writes each checkbox state to the default shared preferences. The
 * sensor manager, the sensor list and the boolean arrays indexed like that list are static App
 * fields filled once by initSensorList, which onCreate and saveSensors both call before using
 * them.
 */
package com.elvolor.controlpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.startapp.android.publish.StartAppAd;

public class PrefsFragment extends PreferenceFragment {
	StartAppAd sAd = null;
	
	public void saveSensors(){		
		initSensorList();					
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sharedPref.edit();

	// Сохраняем состояние флажков сенсоров
		for (int i = 0; i < App.sensorsList.size() ;i++){
			// This is the same key onCreate gave this sensor's checkbox, so findPreference returns
			// that checkbox and index i matches App.sensorShowsOnScreen.
			String varKey = App.getSensorKey(App.sensorsList.get(i));
			CheckBoxPreference cb_ch = (CheckBoxPreference)findPreference(varKey);
			App.sensorShowsOnScreen[i] = cb_ch.isChecked();			
			editor.putBoolean(varKey, App.sensorShowsOnScreen[i]);
		}
		editor.commit();
		
		App.needReLoadInfoBlocks = true;
	}
	
	
	/**
	 * The list is fetched only while App.sensorsList is null, so the arrays are sized to it once
	 * and every later caller sees the same sensor order.
	 */
	private void initSensorList(){
		if (null == App.mSensorManager){
			App.mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		}
		
		// Получаем список сенсоров
		if (null == App.sensorsList){
			App.sensorsList = App.mSensorManager.getSensorList(Sensor.TYPE_ALL);
			App.sensorShowsOnScreen = new boolean[App.sensorsList.size()]; 
			App.sensorRegistered = new boolean[App.sensorsList.size()];
			
			// Определим и сохраним разрешенные возможности устройства
			App.compasIsEnableOnDevice = App.mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null && 
												App.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Грузим настройки
        addPreferencesFromResource(R.xml.prefs);

        initSensorList();
        
		// Добавим в список все обнаруженные сенсоры
		for (int i = 0; i < App.sensorsList.size() ;i++){
	        // Each pass inflates one more checkbox keyed "KEY". Renaming it at once leaves only
	        // the new one with that key, so the next findPreference gets the right item. With
	        // three sensors the loop adds three checkboxes.
	        addPreferencesFromResource(R.xml.pref_custom);
	        
			CheckBoxPreference cb_ch = (CheckBoxPreference)findPreference("KEY");
			cb_ch.setKey(App.getSensorKey(App.sensorsList.get(i)));
			cb_ch.setSummary(App.sensorsList.get(i).getName() + " - " + App.getSensorTypeName(App.sensorsList.get(i).getType()));
			cb_ch.setDefaultValue( Boolean.toString(App.sensorShowsOnScreen[i]) );
			cb_ch.setChecked(App.sensorShowsOnScreen[i]);
			cb_ch.setTitle(App.sensorsList.get(i).getName());
		}
		
		// Проверим доступен ли компас
		CheckBoxPreference cb_compas = (CheckBoxPreference)findPreference("INFO_COMPASS");
		cb_compas.setEnabled(App.compasIsEnableOnDevice);
		// Without a magnetometer or an accelerometer the compass option is disabled and also
		// cleared, so a stored true is not left showing.
		if (!App.compasIsEnableOnDevice) { cb_compas.setChecked(false); }
	
		// Обработчик нажатия: показываем рекламу
		Preference myPref = findPreference("prfSendMail");
	    myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
        		try {
					sAd.showAd();
				} catch (Exception e) {		}
	        	// Returning true marks the click as handled.
	        	return true;
	        }
	    });
		
	}

	// Leaving the screen saves the sensor choices and has the panel and the wallpaper reload.
	@Override
	public void onPause() {
		super.onPause();
		saveSensors();
	}
	
	

}
