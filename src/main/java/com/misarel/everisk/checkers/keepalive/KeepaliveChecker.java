/*
 * Periodic heartbeat checker: each check registers the callback under the checker name and pushes
 * an empty JSON body, and the callback applies the response. On a non-zero status the callback
 * uses the locally stored checker config instead, then runs custom actions and applies server
 * time, the global enable flag and switch names. The static connection status is shared by all
 * instances: the constructor sets CONNECTING, and only a status of 0 yields NETWORK_SUCCESS.
 */
package com.misarel.everisk.checkers.keepalive;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.checkers.emulator.EmulatorChecker;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.PlotActionUtil;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：心跳检测 依赖心跳上传配置文件的响应内容，对josn进行解析，然后执行解析出的内容
*/
public class KeepaliveChecker extends PeriodicChecker {

	/**
	 * Static so getKeepaliveStatue can read it without an instance; each new instance resets it to
	 * CONNECTING.
	 */
	private static KeepaliveConnectStatus keepaliveStatue = KeepaliveConnectStatus.NON_START;

	public KeepaliveChecker() {
		super("keepalive", 15);
		keepaliveStatue = KeepaliveConnectStatus.CONNECTING;
	}

	/**
	 * Handed to handleCustomAction and replaced by its return value, carrying that state from one
	 * response to the next.
	 */
	private String lastEventSource = "";

	/**
	 * Switch names already seen, so setResponseFlag(name, false) runs once per name for this
	 * instance.
	 */
	private HashSet<String> requestSet = new HashSet<String>();

	private ICallback keepaliveCb = new ICallback() {
		@Override
		public void onSuccess(CheckerMsg result) {
			// Set to error first; a response with no "status" key, or with a non-zero status,
			// leaves it at NETWORK_ERROR.
			keepaliveStatue = KeepaliveConnectStatus.NETWORK_ERROR;
			try {
				JSONObject o = new JSONObject(result.getResponsePlainText());
				if (o.has("status")) {
					long status_code = o.getLong("status");
					if (status_code != 0) {
						// Falls back to the config's "checker" object, or to the whole config if
						// that key is missing; with no config the callback returns and applies
						// nothing.
						JSONObject localJSONConfig = ConfigChecker.getCheckerConf(checkerName);
						JSONObject checkerObject = localJSONConfig;
						if ((localJSONConfig != null) && localJSONConfig.has("checker")) {
							checkerObject = localJSONConfig.getJSONObject("checker");
						}
						if (checkerObject == null) {
							return;
						}
						o = checkerObject;
					} else {
						keepaliveStatue = KeepaliveConnectStatus.NETWORK_SUCCESS;
					}
				}
				lastEventSource = PlotActionUtil.handleCustomAction(o, lastEventSource);
				// The emulator action runs at most once: only while the flag is set and the status
				// is error, and then the flag is cleared.
				if (EmulatorChecker.emuCheckFlag) {
					if (keepaliveStatue == KeepaliveConnectStatus.NETWORK_ERROR) {
						EmulatorChecker.handleAction();
						EmulatorChecker.emuCheckFlag = false;
					}
				}
				if (o.has("time")) {
					long timestamp = o.getLong("time");
					Agent.setServerTimeStamp(timestamp);
				}

				if (o.has("global")) {
					boolean enable = o.getBoolean("global");
					Agent.setGlobalEnable(enable);
					EveriskLog.i(String.format(Locale.US,"set global enable: %b", enable));
				}

				if (o.has("switch")) {
					JSONArray switchArray = o.getJSONArray("switch");
					// E.g. ["a","b"] first flags a and b; a later ["a","c"] flags only c.
					for (int i=0; i<switchArray.length(); i++) {
						String request_name = switchArray.get(i).toString();
						boolean request_contains = requestSet.contains(request_name);
						if (!request_contains) {
							requestSet.add(request_name);
							Agent.setResponseFlag(request_name, false);
						}
					}
					// Runs whenever "switch" is present, even if no new names were added.
					Agent.flushChecker();
				}
			} catch (Exception e) {
				// A parse or type error skips all later steps, but the status set before it stays.
				EveriskLog.w("keepalive callback exception " + e);
			}
		}

		@Override
		public void onFailure(CheckerMsg result) {
			keepaliveStatue = KeepaliveConnectStatus.NETWORK_ERROR;
		}
	};

	@Override
	public void check() {
		CallbackManager.registerCallback(keepaliveCb, checkerName);
		try {
			JSONObject jsonData = new JSONObject();
			String strData = jsonData.toString();
			// The body is always "{}".
			push("keepalive", "keepalive", strData);
		} catch (Exception e) {
			EveriskLog.d(e.getMessage());
		}
	}

	public static KeepaliveConnectStatus getKeepaliveStatue() {
		return keepaliveStatue;
	}

	public enum KeepaliveConnectStatus {
		NON_START, CONNECTING, NETWORK_ERROR, NETWORK_SUCCESS
	}
}
