/*
 * Starts the whole checker engine against a stub backend whose configuration names a user library,
 * a system hook target and two java/lang/Object methods to probe, then reads the hook list of the
 * inject upload. No entry may have type chook, and the java_hook entry must list exactly one
 * function, hashCode. Before the engine starts, the package manager's binder is wrapped as the
 * comment there describes.
 */
package com.misarel.everisk.checkers.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageManager;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		BackendServer server = StubHost.start("{\"checker\":{\"config\":{\"update_slice_time\":3600},\"inject\":{\"user_libs\":[\"libjava.so\"],"
				+ "\"hook\":{\"system\":[{\"lib_name\":\"libjvm.so\",\"func_name\":\"JNI_CreateJavaVM\"}]},"
				+ "\"dex\":[" + dex("hashCode", "()I") + "," + dex("toString", "()Ljava/lang/String;") + "]}},"
				+ "\"infrastructure\":{},\"other\":{}}");
		// Makes Android's Process.myPid() return the real JVM process id rather than Robolectric's
		// default.
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		// Robolectric's package manager binder is a proxy whose hashCode throws; answer it here.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Field mPM = pm.getClass().getDeclaredField("mPM");
		mPM.setAccessible(true);
		Object binder = mPM.get(pm);
		// Puts a java.lang.reflect.Proxy over the same interfaces into the private mPM field. On
		// this proxy hashCode returns 1, and every other call is forwarded to the original binder
		// with its arguments.
		mPM.set(pm, Proxy.newProxyInstance(binder.getClass().getClassLoader(), binder.getClass().getInterfaces(),
				(proxy, method, args) -> "hashCode".equals(method.getName()) ? 1 : method.invoke(binder, args)));
		CheckerEngine.getInstance().start(true);

		JSONObject inject = StubHost.await(server, "upload", "inject", 60);
		assertNotNull(inject);
		JSONArray hooks = inject.getJSONArray("hook");
		// Stays null unless an entry of type java_hook is present; if there are several, the last
		// one is kept.
		JSONArray javaHooks = null;
		for (int i = 0; i < hooks.length(); i++) {
			// Checked on every entry, so a chook entry anywhere in the list fails the test.
			assertNotEquals("chook", hooks.getJSONObject(i).getString("type"));
			if ("java_hook".equals(hooks.getJSONObject(i).getString("type"))) {
				javaHooks = hooks.getJSONObject(i).getJSONArray("hook_function");
			}
		}
		assertEquals(1, javaHooks.length());
		assertEquals("hashCode", javaHooks.getJSONObject(0).getString("func_name"));
		server.stop();
	}

	/**
	 * Builds one dex probe entry for a method of java/lang/Object with versions 1 to 99. sigs is
	 * the JNI descriptor, so dex("hashCode", "()I") probes int hashCode().
	 */
	private static String dex(String func, String sigs) {
		return "{\"min_ver\":1,\"max_ver\":99,\"class_name\":\"java/lang/Object\",\"func_name\":\"" + func
				+ "\",\"func_sigs\":\"" + sigs + "\"}";
	}
}
