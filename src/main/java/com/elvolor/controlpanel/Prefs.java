/*
 * Shows PrefsFragment as the whole screen content and creates an ad object, passing it to the
 * fragment before the transaction is committed.
 */
package com.elvolor.controlpanel;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * Preferences Activity
 *
 */
public class Prefs extends Activity {
	PrefsFragment prefsFragment;
	StartAppAd sAd = null;

	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		try {
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
			sAd = new StartAppAd(this);
			sAd.loadAd();
		} catch (Exception e) {

		}
		
		prefsFragment = new PrefsFragment();
		// Set before commit so the fragment has the ad object once it is attached; it is null if
		// ad setup failed.
		prefsFragment.sAd = sAd;
		getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();

	} 
}
