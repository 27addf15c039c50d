/*
 * Starts the engine with a service_prority configuration that hooks the clipboard service's
 * IClipboard interface and watches getPrimaryClip and hasPrimaryClip. getPrimaryClip falls in a
 * read category that is blocked for the SDK. hasPrimaryClip falls in a query category that is only
 * monitored and white-lists this test's package. The test calls both methods through the proxy the
 * engine registered and expects getPrimaryClip to throw SecurityException. It then runs the
 * checker and expects one uploaded record: the blocked call, attributed to this test class.
 */
package com.misarel.everisk.checkers.servicePrority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.IClipboard;
import android.os.IBinder;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.checkers.servicePrority.impl.ServiceProxyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceProrityCheckerTest {

	/**
	 * The engine hooks the clipboard service: a call by a blocked SDK is refused and uploaded,
	 * a call by a white-listed caller passes and is not.
	 */
	@Test
	public void blockedCallIsRefusedAndUploadedWhiteListedCallIsNot() throws Exception {
		// The sdk_name in both policies is a prefix of this test's own package. Only the query
		// category's white list names this package itself.
		BackendServer server = StubHost.start("{\"checker\":{\"service_prority\":{"
				+ "\"hook_entry\":[{\"hook_type\":\"service_interface\",\"primary_key\":\"service_sys_name\","
				+ "\"service_sys_name\":\"clipboard\",\"service_interface\":\"android.content.IClipboard\","
				+ "\"monitor_method\":[\"getPrimaryClip\",\"hasPrimaryClip\"]}],"
				+ "\"category\":[{\"category_name\":\"read\",\"monitor_policy\":[{\"sdk_name\":\"com.misarel.everisk\",\"policy\":\"block\"}],"
				+ "\"behavior\":[{\"service\":\"clipboard\",\"methods\":[\"getPrimaryClip\"]}]},"
				+ "{\"category_name\":\"query\",\"white_list\":[\"com.misarel.everisk.checkers.servicePrority\"],"
				+ "\"monitor_policy\":[{\"sdk_name\":\"com.misarel.everisk\",\"policy\":\"monitor\"}],"
				+ "\"behavior\":[{\"service\":\"clipboard\",\"methods\":[\"hasPrimaryClip\"]}]}]}},"
				+ "\"infrastructure\":{},\"other\":{}}");
		CheckerEngine.getInstance().start(true);

		// The object the engine installed for clipboard is taken from ServiceProxyManager.
		// asInterface wraps it, so the calls below go through its transact.
		IBinder binder = (IBinder) ServiceProxyManager.getInstance().getServiceProxyObject("clipboard");
		IClipboard clipboard = IClipboard.Stub.asInterface(binder);
		// hasPrimaryClip belongs to the white-listed query category, so it returns normally and
		// must not appear in the upload.
		clipboard.hasPrimaryClip("app", null, 0, 0);
		try {
			clipboard.getPrimaryClip("app", null, 0, 0);
			fail("blocked call passed");
		} catch (SecurityException expected) {
		}

		// The checker is run explicitly here so the recorded calls are uploaded before the await
		// below.
		CheckerEngine.getInstance().getChecker("service_prority").check();
		JSONObject upload = StubHost.await(server, "upload", "service_prority", 30);
		assertNotNull(upload);
		JSONArray data = upload.getJSONArray("data");
		assertEquals(1, data.length());
		JSONObject call = data.getJSONObject(0);
		assertEquals("getPrimaryClip", call.getString("sensitive_behavior"));
		assertEquals("block", call.getString("hit_policy"));
		// The recorded calling class is this test class, which made the blocked call.
		assertEquals(getClass().getName(), call.getString("sdk_class_name"));
		assertEquals("clipboard", call.getString("service"));
		server.stop();
	}
}
