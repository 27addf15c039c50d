/*
 * Checks the offline mode that is turned on by pointing a.offlineConfPath at a JSON file. The
 * file's checker object names the checkers that start, and its plot object names the types that
 * may enter the app's callback queue. Meanwhile Pipeline refuses to enqueue anything for the
 * server.
 */
package com.misarel.everisk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.core.loaderUtils.a;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.callback.CustomRegCallBackManager;
import com.misarel.everisk.transport.storage.Pipeline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineSelectionTest {

	/** With the loader's offline configuration, nothing is queued for the server; only checkers and
	 *  offline types that it names are started and handed to the app. */
	@Test
	public void offlineConfigurationSelectsCheckersAndTypes() throws Exception {
		File conf = File.createTempFile("offline", ".json");
		conf.deleteOnExit();
		// sensitive_environment is listed under checker and root under plot; dev_info and risk_env
		// are left out so they show the refused cases.
		Files.write(conf.toPath(), "{\"checker\":{\"sensitive_environment\":{}},\"plot\":{\"root\":{}}}"
				.getBytes(StandardCharsets.UTF_8));
		// a.iiiii returns this path, and a non-null value means offline.
		a.offlineConfPath = conf.getPath();
		try {
			assertFalse(Pipeline.instance().allowToEnqueue());
			assertTrue(Utils.isCheckerNeedStart("sensitive_environment"));
			assertFalse(Utils.isCheckerNeedStart("dev_info"));
			// Both messages have the same checker and differ only in type, root versus risk_env,
			// which is what is matched against plot.
			assertTrue(CustomRegCallBackManager.allowPushMsgIntoCallBackQueue(
					new CheckerMsg("{}", "{}", "sensitive_environment", "root", "upload", false)));
			assertFalse(CustomRegCallBackManager.allowPushMsgIntoCallBackQueue(
					new CheckerMsg("{}", "{}", "sensitive_environment", "risk_env", "upload", false)));
		} finally {
			// Reset in finally so that later tests in the same JVM run online even when an
			// assertion fails.
			a.offlineConfPath = null;
		}
	}
}
