/*
 * Runs as an unbound service that listens for GPS fixes while it is alive. It registers the
 * listener in onCreate and unregisters it in onDestroy. Results reach the rest of the app only
 * through App's static fields: strLatitude, strLongitude and gpsServiceMessage.
 */
package com.elvolor.controlpanel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;

public class GPSService extends Service {

	/**
	 * Set true only after the request succeeds, so onDestroy calls removeUpdates only for a
	 * listener that was registered.
	 */
	public boolean 			gpsListenerRegistered = false;
	private LocationManager locationManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Get location service
		if (locationManager == null)
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);


		if (!gpsListenerRegistered) {
			try {
				// Asks for updates at most every 3000 ms with no minimum distance. If the request
				// throws (for example a SecurityException without location permission), the
				// exception is swallowed, the flag stays false and no fixes arrive.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, gpsLocationListener);
				gpsListenerRegistered = true;
			} catch (Exception ex) {}
		}
	}

	@Override
	public void onDestroy() {
		if (gpsListenerRegistered) {
				try {
					locationManager.removeUpdates(gpsLocationListener);
				} catch (Exception ex) {}
		}
		super.onDestroy();
	}

	private final LocationListener gpsLocationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status,  Bundle extras) {
			// Status codes outside these three leave the previous message unchanged.
			switch (status) {
				case LocationProvider.AVAILABLE :
					App.gpsServiceMessage = "GPS available again"; break;

				case LocationProvider.OUT_OF_SERVICE :
					App.gpsServiceMessage = "GPS out of service"; break;

				case LocationProvider.TEMPORARILY_UNAVAILABLE :
					App.gpsServiceMessage = "GPS unavailable"; break;
			}
		}

		public void onProviderEnabled(String provider) {
			App.gpsServiceMessage = "GPS Provider Enabled";
		}

		public void onProviderDisabled(String provider) {
			App.gpsServiceMessage = "GPS Provider Disabled";
		}

		public void onLocationChanged(Location location) {
			// Any earlier status message is cleared once a real fix arrives.
			App.gpsServiceMessage = "";
			App.strLatitude = "Latitude: "+Double.toString(location.getLatitude());
			App.strLongitude = "Longitude: "+Double.toString(location.getLongitude());
			// Caps the text at 25 characters, leaving 15 after the 10-character "Latitude: "
			// prefix: "Latitude: 48.858370123456789" (28 characters) becomes "Latitude:
			// 48.858370123456".
			if (App.strLatitude.length()>=25)
				App.strLatitude = App.strLatitude.substring(0,25);
			if (App.strLongitude.length()>=25)
				App.strLongitude = App.strLongitude.substring(0,25);
		}
	};
}
