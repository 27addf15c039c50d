package com.misarel.everisk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.core.loaderUtils.a;
import com.misarel.everisk.transport.flowcontrol.FlowMode;
import com.misarel.everisk.util.FR;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CcbModeTest {

	/** CCB mode asks the custom policy at init (outside the queue), keeps keepalive only outside the
	 *  policy's provinces, and sends in its own frame, each message asked at the gateway and uploads packed. */
	@Test
	public void ccbModeFollowsPolicyGatewayAndFrame() throws Exception {
		File config = File.createTempFile("config", ".json");
		config.deleteOnExit();
		Files.write(config.toPath(), ("{\"configuration\":{\"checker\":{\"config\":{\"update_slice_time\":3600}},"
				+ "\"infrastructure\":{},\"other\":{}},\"ccb_policy\":{\"province\":[\"110000\"],\"tps\":99}}")
				.getBytes(StandardCharsets.UTF_8));
		BackendServer server = BackendServer.start(config);
		System.setProperty("everisk.url", server.url());
		System.setProperty("everisk.agentId", "test-agent");
		System.setProperty("everisk.sdkType", "CCB");
		FR.initAgent(RuntimeEnvironment.getApplication(), a.libPath());

		assertNotNull(await(server, "policy"));
		assertEquals(FlowMode.ONLY_KEEPALIVE, Agent.iFlowControl.getFlowMode());

		CheckerEngine.getInstance().start(true);
		JSONObject gateway = await(server, "gateway");
		assertEquals("download", gateway.getString("msg_type"));
		assertEquals("000000", gateway.getString("location_code"));
		JSONObject pack = await(server, "multi_message");
		assertEquals("test-agent", pack.getString("agent_id"));
		JSONArray packed = pack.getJSONArray("data");
		assertTrue(packed.length() > 0 && packed.getJSONObject(0).has("protol_type"));
		server.stop();
	}

	private static JSONObject await(BackendServer server, String type) throws Exception {
		String prefix = "/NCCB/CCBCommonTXRoute " + type + " ";
		for (int i = 0; i < 300; i++) {
			for (String line : server.received()) {
				if (line.startsWith(prefix)) {
					return new JSONObject(line.substring(prefix.length()));
				}
			}
			Thread.sleep(100);
		}
		return null;
	}
}
