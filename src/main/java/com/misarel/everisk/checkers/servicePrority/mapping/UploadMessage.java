/*
 * Holds the five values of one audited call, filled by setters and written out by toJSONObject
 * under the same key names. toString returns that JSON text, or "" when building it fails.
 * Android's org.json drops a key whose value is null, so fields never set are absent from the
 * output.
 */
package com.misarel.everisk.checkers.servicePrority.mapping;

import com.misarel.everisk.util.EveriskLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One audited call of a system service, as it is uploaded.
 */
public class UploadMessage {
	private String sdk_name;
	private String sdk_class_name;
	private String sensitive_behavior;
	private String hit_policy;
	private String service;

	public void setSdk_name(String sdk_name) {
		this.sdk_name = sdk_name;
	}

	public void setSdk_class_name(String sdk_class_name) {
		this.sdk_class_name = sdk_class_name;
	}

	public void setSensitive_behavior(String sensitive_behavior) {
		this.sensitive_behavior = sensitive_behavior;
	}

	public void setHit_policy(String hit_policy) {
		this.hit_policy = hit_policy;
	}

	public void setService(String service) {
		this.service = service;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("sdk_name", sdk_name);
		json.put("sdk_class_name", sdk_class_name);
		json.put("sensitive_behavior", sensitive_behavior);
		json.put("hit_policy", hit_policy);
		json.put("service", service);
		return json;
	}

	/**
	 * Equal events give equal hashes, so each is queued once. 0 marks a message without caller
	 * or behaviour, which ServiceProxyManager.putInMsg rejects.
	 */
	@Override
	public int hashCode() {
		if (sdk_class_name == null || sensitive_behavior == null) {
			return 0;
		}
		// Arrays.hashCode takes null elements, so an unset sdk_name, hit_policy or service still
		// hashes; two messages differing only there get different hashes.
		return Arrays.hashCode(new Object[] { sdk_name, sdk_class_name, sensitive_behavior, hit_policy, service });
	}

	@Override
	public String toString() {
		try {
			return toJSONObject().toString();
		} catch (JSONException e) {
			EveriskLog.e(e);
			// Returning "" keeps a logging call from throwing.
			return "";
		}
	}
}
