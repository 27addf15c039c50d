package com.misarel.everisk.checkers.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InjectCheckerTest {

	/**
	 * Hook probes: untouched GOT and code of a loaded library give no "chook"; a Java method
	 * the VM shows as native counts as hooked, one that is not does not.
	 */
	@Test
	public void hookProbesReportOnlyTheNativeJavaMethod() throws Exception {
		BackendServer server = StubHost.start("{\"checker\":{\"inject\":{\"user_libs\":[\"libjava.so\"],"
				+ "\"hook\":{\"system\":[{\"lib_name\":\"libjvm.so\",\"func_name\":\"JNI_CreateJavaVM\"}]},"
				+ "\"dex\":[" + dex("hashCode", "()I") + "," + dex("toString", "()Ljava/lang/String;") + "]}},"
				+ "\"infrastructure\":{},\"other\":{}}");
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		CheckerEngine.getInstance().start(true);

		JSONObject inject = StubHost.await(server, "upload", "inject", 60);
		assertNotNull(inject);
		JSONArray hooks = inject.getJSONArray("hook");
		JSONArray javaHooks = null;
		for (int i = 0; i < hooks.length(); i++) {
			assertNotEquals("chook", hooks.getJSONObject(i).getString("type"));
			if ("java_hook".equals(hooks.getJSONObject(i).getString("type"))) {
				javaHooks = hooks.getJSONObject(i).getJSONArray("hook_function");
			}
		}
		assertEquals(1, javaHooks.length());
		assertEquals("hashCode", javaHooks.getJSONObject(0).getString("func_name"));
		server.stop();
	}

	private static String dex(String func, String sigs) {
		return "{\"min_ver\":1,\"max_ver\":99,\"class_name\":\"java/lang/Object\",\"func_name\":\"" + func
				+ "\",\"func_sigs\":\"" + sigs + "\"}";
	}
}
