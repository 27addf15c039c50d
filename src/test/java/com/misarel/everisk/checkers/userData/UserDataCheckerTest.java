/*
 * Gets the user_data checker from the started engine and runs it once with nothing queued; no
 * userdata upload may arrive within the 2 s await. It then fills the static userObjData and
 * userData maps of class a and runs the checker again. The upload must carry both entries, object
 * data first, and both maps must be empty afterwards.
 */
package com.misarel.everisk.checkers.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.core.loaderUtils.a;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserDataCheckerTest {

	/** No user data sends nothing; the app's object and string data go up as user_data, once. */
	@Test
	public void appUserDataIsUploaded() throws Exception {
		BackendServer server = StubHost.start(null);
		CheckerEngine.getInstance().start(true);
		UserDataChecker checker = (UserDataChecker) CheckerEngine.getInstance().getChecker("user_data");
		checker.check();
		assertNull(StubHost.await(server, "upload", "userdata", 2));

		// The values are wrapped in ArrayList so they can be modified, unlike the fixed-size list
		// that Arrays.asList returns.
		a.userObjData.put("order", new ArrayList<>(Arrays.asList(new JSONObject().put("id", 7))));
		a.userData.put("tags", new ArrayList<>(Arrays.asList("vip")));
		checker.check();
		JSONObject userdata = StubHost.await(server, "upload", "userdata", 20);
		assertNotNull(userdata);
		JSONArray sent = userdata.getJSONArray("user_data");
		assertEquals(2, sent.length());
		// Index 0 holds the object entry and index 1 the string entry, so the order of the two is
		// part of the check.
		assertEquals(7, sent.getJSONObject(0).getJSONArray("order").getJSONObject(0).getInt("id"));
		assertEquals("vip", sent.getJSONObject(1).getJSONArray("tags").getString(0));
		assertTrue(a.userObjData.isEmpty() && a.userData.isEmpty());
		server.stop();
	}
}
