/*
 * Runs RootChecker on the default Robolectric package manager and expects a root upload with root
 * false, with InfoBinder also reporting the device as not rooted. It then installs a package under
 * a root manager's package name through the shadow package manager and expects both to report
 * rooted. The received list is cleared before the second run, so await can only find the new
 * upload.
 */
package com.misarel.everisk.checkers.root;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.infoManagerPlus.InfoBinder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {

	/**
	 * A device without su, test keys or a root manager is not rooted; with a root manager
	 * installed it is, both for the root checker's upload and for InfoBinder's isRoot.
	 */
	@Test
	public void aRootManagerAppMeansRooted() throws Exception {
		BackendServer server = StubHost.start(null);
		new RootChecker().check();
		JSONObject upload = StubHost.await(server, "upload", "root", 30);
		assertNotNull(upload);
		assertFalse(upload.getBoolean("root"));
		assertFalse(InfoBinder.getIntance().iReuseableInfoTarget().isRoot(Agent.getContext()));

		// A minimal PackageInfo: only the package name and an ApplicationInfo carrying the same
		// name are set.
		PackageInfo magisk = new PackageInfo();
		magisk.packageName = "com.topjohnwu.magisk";
		magisk.applicationInfo = new ApplicationInfo();
		magisk.applicationInfo.packageName = magisk.packageName;
		shadowOf(Agent.getContext().getPackageManager()).installPackage(magisk);
		server.received().clear();
		new RootChecker().check();
		upload = StubHost.await(server, "upload", "root", 30);
		assertNotNull(upload);
		assertTrue(upload.getBoolean("root"));
		assertTrue(InfoBinder.getIntance().iReuseableInfoTarget().isRoot(Agent.getContext()));
		server.stop();
	}
}
