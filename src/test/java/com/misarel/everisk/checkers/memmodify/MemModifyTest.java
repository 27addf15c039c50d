/*
 * Starts the engine with the stub backend's default configuration, then keeps opening and closing
 * this process's /proc/<pid>/mem. It waits for a modify upload that names that exact path with
 * subtype open.
 */
package com.misarel.everisk.checkers.memmodify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;

import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MemModifyTest {

	/** The native watch started by the "modify" checker reports an open of this process's memory. */
	@Test
	public void openingProcessMemoryIsUploaded() throws Exception {
		BackendServer server = StubHost.start(null);
		int pid = (int) ProcessHandle.current().pid();
		// The shadow gets the real JVM pid, so Android's Process.myPid() agrees with the pid used
		// to build the path below.
		ShadowProcess.setPid(pid);
		CheckerEngine.getInstance().start(true);

		String mem = "/proc/" + pid + "/mem";
		JSONObject modify = null;
		// The test cannot tell when the engine's watch is in place, so it opens the file again in
		// every round. It makes up to 60 rounds, and each round gives await a bound of 1.
		for (int i = 0; i < 60 && modify == null; i++) {
			new FileInputStream(mem).close();
			modify = StubHost.await(server, "upload", "modify", 1);
		}
		assertNotNull(modify);
		assertEquals(mem, modify.getString("file"));
		assertEquals("open", modify.getString("subtype"));
		server.stop();
	}
}
