/*
 * Grants location permissions, gives a shadow LocationManager two last-known GPS fixes and runs
 * PositionChecker.check after each one: first a real fix at latitude 31.2, then a mock fix at
 * 39.9. It then polls the stub backend's received lines for a location upload that mentions
 * mock_location and parses the JSON after the prefix. Exactly one such line may exist, and it must
 * carry the mock fix's latitude and the GPS provider.
 */
package com.misarel.everisk.checkers.newposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PositionCheckerTest {

	/**
	 * A real GPS fix is not reported as faked; a fix from a mock provider is uploaded as
	 * "location" of type mock_location.
	 */
	@Test
	public void uploadsAFixFromAMockProvider() throws Exception {
		BackendServer server = StubHost.start(null);
		// Grants both fine and coarse location to the application before the checker starts.
		shadowOf((Application) Agent.getContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) Agent.getContext().getSystemService(Context.LOCATION_SERVICE);
		PositionChecker checker = new PositionChecker();
		checker.start();
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2, false));
		checker.check();
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, true));
		checker.check();

		String prefix = "/everisk/api/v4/receiver/upload location ";
		JSONObject upload = null;
		// Polls every 200 ms for up to 30 s. If several lines matched, the last one would be kept,
		// but the count below allows only one.
		for (long end = System.currentTimeMillis() + 30000; upload == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
			for (String line : server.received()) {
				if (line.startsWith(prefix) && line.contains("\"mock_location\"")) {
					upload = new JSONObject(line.substring(prefix.length()));
				}
			}
		}
		assertNotNull(upload);
		// A further second before counting lets a second mock upload, if one were sent, arrive and
		// fail the exact count.
		Thread.sleep(1000);
		int faked = 0;
		for (String line : server.received()) {
			if (line.startsWith(prefix) && line.contains("\"mock_location\"")) {
				faked++;
			}
		}
		assertEquals(1, faked);
		// A tolerance of 0.001 tells the mock fix's 39.9 apart from the real fix's 31.2.
		assertEquals(39.9, upload.getDouble("latitude"), 0.001);
		assertEquals(LocationManager.GPS_PROVIDER, upload.getString("provider"));
		server.stop();
	}

	/**
	 * Builds a GPS-provider Location with the given latitude, a fixed longitude of 116.4, the
	 * current time and the mock flag set through Location.setMock.
	 */
	private static Location fix(double latitude, boolean mock) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(116.4);
		location.setTime(System.currentTimeMillis());
		location.setMock(mock);
		return location;
	}
}
