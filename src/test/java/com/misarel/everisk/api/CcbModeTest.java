/*
 * Wires the CCB classes by hand and drives them against BackendServer instances. The server helper
 * writes a temporary config and points everisk.url at the new server, and received pulls logged
 * bodies of one message type. The test installs CCBFlowControl and checks the policy request, then
 * packs a message and asks the gateway. It encodes the pack, posts it and decodes the reply.
 * Finally it starts a second server whose gateway refuses and checks the refusal.
 */
package com.misarel.everisk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.Agent;
import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.api.remote.CustomFactory;
import com.misarel.everisk.api.remote.ccb.CCBController;
import com.misarel.everisk.api.remote.ccb.CCBFlowControl;
import com.misarel.everisk.api.remote.ccb.CCBGateWayStrategy;
import com.misarel.everisk.api.remote.ccb.CCBPackageStrategy;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.config.ConfigEngine;
import com.misarel.everisk.core.loaderUtils.a;
import com.misarel.everisk.transport.flowcontrol.FlowMode;
import com.misarel.everisk.util.FR;
import com.misarel.everisk.util.ReflectManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CcbModeTest {

	/** The CCB parts joined as CustomFactory joins them, the SDK public and behind the licence: policy sets
	 *  the flow mode, uploads pack, the gateway is asked, the pack goes in the CCB frame; a refusal silences. */
	@Test
	public void ccbPartsFollowPolicyPackAndGateway() throws Exception {
		// The agent starts with CCB mode off, so every CCB piece below is installed directly
		// rather than through CustomFactory.
		BackendServer server = server(true);
		FR.initAgent(RuntimeEnvironment.getApplication(), a.libPath());
		assertFalse(CustomFactory.getInstance().isCCBModel());

		// Installing CCBFlowControl must produce exactly one policy request to the server, and the
		// resulting flow mode must be FULL_START.
		Agent.iFlowControl = CCBFlowControl.getInstance();
		assertEquals(1, received(server, "policy").size());
		assertEquals(FlowMode.FULL_START, Agent.iFlowControl.getFlowMode());

		CCBPackageStrategy pack = new CCBPackageStrategy();
		// The test expects one incoming message to be held back, so packIncomingMsg returns null.
		// After a five second wait, a call with null returns the packed batch.
		assertNull(pack.packIncomingMsg(new CheckerMsg("{}", BaseCommonMessage.headerString("root"), "root", "root", "upload", false)));
		Thread.sleep(5000);
		CheckerMsg packed = pack.packIncomingMsg(null);
		CCBGateWayStrategy gateway = CCBGateWayStrategy.getInstance();
		assertTrue(gateway.isGatewayAllowToSend(packed));
		// The gateway question goes out as multi_message, with location code 000000, the one
		// province in the config's ccb_policy.
		JSONObject question = new JSONObject(received(server, "gateway").get(0));
		assertEquals("multi_message", question.getString("msg_type"));
		assertEquals("000000", question.getString("location_code"));

		CCBController controller = CCBController.getInstance();
		// encodeMessage yields JSON whose txcode is upload. The test posts it to the first
		// controller URL, and the decoded reply must carry status 0. The server's first
		// multi_message data item must keep the root protol_type.
		String cipher = controller.encodeMessage(packed.messageWithHeader());
		assertEquals("upload", new JSONObject(cipher).getString("txcode"));
		byte[] reply = ReflectManager.post(controller.urls().get(0), cipher.getBytes());
		assertEquals(0, new JSONObject(controller.decodeMessage(reply)).getInt("status"));
		JSONObject sent = new JSONObject(received(server, "multi_message").get(0)).getJSONArray("data").getJSONObject(0);
		assertEquals("root", sent.getString("protol_type"));

		// Starting the refusing server moves everisk.url to it. Two refused checks must lead to
		// only one gateway request there, and ConfigEngine.backdoor must stay false.
		BackendServer refusing = server(false);
		assertFalse(gateway.isGatewayAllowToSend(packed));
		assertFalse(gateway.isGatewayAllowToSend(packed));
		assertEquals(1, received(refusing, "gateway").size());
		assertFalse(ConfigEngine.backdoor);
		server.stop();
		refusing.stop();
	}

	/**
	 * With allow false, the file holds
	 * {"configuration":{},"ccb_policy":{"province":["000000"]},"ccb_gateway":{"allow":false}}.
	 * getBytes uses the platform default charset.
	 */
	private static BackendServer server(boolean allow) throws Exception {
		File config = File.createTempFile("config", ".json");
		config.deleteOnExit();
		Files.write(config.toPath(), ("{\"configuration\":{},\"ccb_policy\":{\"province\":[\"000000\"]},\"ccb_gateway\":"
				+ "{\"allow\":" + allow + "}}").getBytes());
		BackendServer server = BackendServer.start(config);
		System.setProperty("everisk.url", server.url());
		return server;
	}

	/**
	 * A logged line is path, space, type, space, body. Only lines for /NCCB/CCBCommonTXRoute with
	 * the given type are kept, and each is cut down to its JSON body.
	 */
	private static List<String> received(BackendServer server, String type) {
		String prefix = "/NCCB/CCBCommonTXRoute " + type + " ";
		return server.received().stream().filter(line -> line.startsWith(prefix))
				.map(line -> line.substring(prefix.length())).collect(Collectors.toList());
	}
}
