package com.misarel.everisk;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

import org.json.JSONObject;

/**
 * Common header of every message: the protocol type and who sends it, as the loader tells.
 */
public class BaseCommonMessage {
	public static String agentId = ReflectManager.getAgenId();

	/**
	 * Text of a JSON object holding "protol_type": type and the common fields.
	 */
	public static String headerString(String type) {
		JSONObject header = new JSONObject();
		try {
			header.put("protol_type", type);
			header.put("agent_id", agentId);
			header.put("loader_version", ReflectManager.getLoaderVersion());
			header.put("udid", ReflectManager.getUdid());
			header.put("udid_type", ReflectManager.getUdidType());
			header.put("unique_id", ReflectManager.getUniqueID());
			Agent agent = Agent.getAgent();
			if (agent != null) {
				header.put("server_time", Agent.getServerTimeStamp());
				header.put("multi_sdk_id", agent.getMultiSdkID());
				header.put("caller_sdk_name", agent.getCallerSdkName());
				Agent.AgentConfig config = agent.getAgentConfig();
				if (config != null) {
					header.put("city", config.city);
					header.put("host", config.host);
					header.put("app_session_id", config.appSessionId);
					header.put("account_id", config.accountId);
					header.put("longitude", config.longitude);
					header.put("latitude", config.latitude);
				}
			}
		} catch (Exception e) {
			EveriskLog.e("headerString exception " + e);
		}
		return header.toString();
	}
}
