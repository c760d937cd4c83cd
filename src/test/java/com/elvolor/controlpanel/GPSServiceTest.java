/*
 * Tests GPSService through Robolectric's ShadowLocationManager. startService grants fine location
 * permission, creates the service and returns the shadow. Each test then feeds in locations,
 * provider switches or status changes, and reads the strings the service writes into App's static
 * fields.
 */
package com.elvolor.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

public class GPSServiceTest extends AppTestBase {

	ShadowLocationManager startService() {
		// Granted before create, because the service registers its location listener while it is
		// being created.
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildService(GPSService.class).create();
		return shadowOf(context.getSystemService(LocationManager.class));
	}

	@Test
	public void locationsBecomeLabelledTextsOfAtMost25Characters() {
		ShadowLocationManager locations = startService();
		// Preset so the test can show that a location fix clears the message.
		App.gpsServiceMessage = "GPS unavailable";
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// The label plus value is cut to 25 characters: "Latitude: " is 10 characters, leaving 15
		// for "55.755812345678". The 19-character longitude text is kept whole.
		location.setLatitude(55.75581234567891);
		location.setLongitude(-37.6173);
		locations.simulateLocation(location);
		// The simulated location reaches the listener through the looper, so it needs a tick.
		runFor(1);
		assertEquals("Latitude: 55.755812345678", App.strLatitude);
		assertEquals("Longitude: -37.6173", App.strLongitude);
		assertEquals("", App.gpsServiceMessage);
	}

	@Test
	public void providerAndStatusChangesBecomeTheServiceMessage() {
		ShadowLocationManager locations = startService();
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		runFor(1);
		assertEquals("GPS Provider Disabled", App.gpsServiceMessage);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		runFor(1);
		assertEquals("GPS Provider Enabled", App.gpsServiceMessage);

		LocationListener listener = locations.getRequestLocationUpdateListeners().get(0);
		// Status changes are sent straight to the service's listener and are handled at once, with
		// no looper run.
		listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		assertEquals("GPS out of service", App.gpsServiceMessage);
		listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertEquals("GPS unavailable", App.gpsServiceMessage);
		listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
		assertEquals("GPS available again", App.gpsServiceMessage);
	}

	@Test
	public void stoppingTheServiceEndsTheUpdates() {
		ShadowLocationManager locations = startService();
		// A second instance registers its own listener, giving two. Destroying it removes only its
		// own, leaving one.
		ServiceController<GPSService> service = Robolectric.buildService(GPSService.class).create();
		assertEquals(2, locations.getRequestLocationUpdateListeners().size());
		service.destroy();
		assertEquals(1, locations.getRequestLocationUpdateListeners().size());
		assertTrue(service.get().gpsListenerRegistered);
	}
}
