/*
 * Sends checker results straight to the transport layer when online; offline, it filters and
 * reformats them first. Offline, sendMsg updates the static condition flags from the message.
 * validate then checks the per-checker offline configuration against those flags and the message
 * text. Only an accepted message is posted as an OfflineMsgTask to a dedicated HandlerThread. That
 * task splits or relabels the JSON into CheckerMsg objects with offline protocol types and passes
 * each to TransportManager and the Responder. The flags are static and outlive each call, so
 * earlier messages change how later ones are filtered.
 */
package com.misarel.everisk.checkers;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.misarel.everisk.config.OfflineCheckerConf;
import com.misarel.everisk.transport.TransportManager;
import com.misarel.everisk.transport.callback.Responder;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckerMsgManager {

	/**
	 * Protocol type labels given to messages rebuilt by OfflineMsgTask; root and multi_open are
	 * also used as filter keys in isConditionValid.
	 */
	private static final String OFFLINE_PROTOCOL_ROOT = "root";
	private static final String OFFLINE_PROTOCOL_MULTIOPEN = "multi_open";
	private static final String OFFLINE_PROTOCOL_RISKENV = "risk_env";
	private static final String OFFLINE_PROTOCOL_RISKAPP = "risk_app";
	private static final String OFFLINE_PROTOCOL_RISKPROCESS = "risk_process";
	private static final String OFFLINE_PROTOCOL_RISKFRAME = "risk_frame";
	private static final String OFFLINE_PROTOCOL_EMULATOR = "emulator";
	private static final String OFFLINE_PROTOCOL_MOCDEV = "moc_dev";
	private static final String OFFLINE_PROTOCOL_LOCATION = "moc_location";
	private static final String OFFLINE_PROTOCOL_INJECT = "inject";
	private static final String OFFLINE_PROTOCOL_DEBUG = "debug";
	private static final String OFFLINE_PROTOCOL_RESIGN = "resign";
	private static final String OFFLINE_PROTOCOL_HTTPS = "https";
	private static final String OFFLINE_PROTOCOL_GAMECHEATING = "game_cheating";
	private static final String OFFLINE_PROTOCOL_ACCELERATE = "accelerate";

	/**
	 * Created lazily by getInstance; creating it also starts the worker thread.
	 */
	private static CheckerMsgManager instance;

	/**
	 * Worker thread whose looper backs msgHandler; offline tasks posted there run one at a time,
	 * in the order they were posted.
	 */
	private HandlerThread msgHandlerThread;
	private Handler msgHandler;

	/**
	 * Device status flags shared by every caller, written by refreshConditionStatus and read by
	 * isConditionValid; each starts false until a matching message sets it.
	 */
	private static boolean CONDITION_ROOT = false;
	private static boolean CONDITION_MULTI_OPEN = false;
	private static boolean CONDITION_HOOK_PKGMANAGER = false;
	private static boolean CONDITION_HOOK_LOCATION = false;
	private static boolean CONDITION_MOCK_LOCATION = false;

	private CheckerMsgManager() {
		this.msgHandlerThread = new HandlerThread("CheckerMsgManager");
		this.msgHandlerThread.start();

		// getLooper is called after start so the looper exists; the handler then queues work onto
		// the worker thread instead of the caller's thread.
		this.msgHandler = new Handler(msgHandlerThread.getLooper());
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and one thread.
	 */
	public synchronized static CheckerMsgManager getInstance() {
		if (instance == null)
			instance = new CheckerMsgManager();
		return instance;
	}

	/**
	 * Online it returns the transport's result. Offline it returns true once the message passes
	 * validate and is queued, without waiting for delivery, and false when the message is filtered
	 * out.
	 */
	public boolean sendMsg(String message, String header,
			String checkerName, String protolType, String controllerName,
			boolean needPersist) {

		boolean result = false;
		if (!Utils.isOffLine()) {
			CheckerMsg msg = new CheckerMsg(message, header, checkerName,
					protolType, controllerName, needPersist);
			result = TransportManager.sendMsg(msg);
		} else {
			// Flags are refreshed before validate, so a message can satisfy a condition it reports
			// itself: an env_check with root true passes a root=true filter on its own first send.
			refreshConditionStatus(message, protolType);
			if (validate(message, checkerName)) {
				msgHandler.post(new OfflineMsgTask(message, header,
						checkerName, protolType, controllerName, needPersist));
				result = true;
			}
		}
		return result;
	}

	/**
	 * Passes everything when the checker has no offline config. A non-empty filter_condition acts
	 * as an OR, so one matching entry is enough. Each filter_value entry then acts as an AND over
	 * the message text.
	 */
	private boolean validate(String message, String checkerName) {

		boolean result = true;
		JSONObject confObj = OfflineCheckerConf.getInstance()
				.getOfflineCheckerConf(checkerName);
		if (confObj == null)
			return result;

		// Example: filter_condition [{"key":"root","value":true}] lets messages through only while
		// CONDITION_ROOT is true.
		JSONArray conditions = confObj.optJSONArray("filter_condition");
		JSONArray values = confObj.optJSONArray("filter_value");

		if (conditions != null && conditions.length() > 0) {
			result = false;

			for (int i = 0; i < conditions.length(); i++) {
				JSONObject condition = conditions.optJSONObject(i);

				// Entries that are not JSON objects are skipped; if none is an object, result
				// stays false and the message is rejected.
				if (condition == null)
					continue;

				// A missing key reads as "" and a missing value as false; unknown keys count as
				// matching, so such an entry lets the message pass.
				if (this.isConditionValid(condition.optString("key"),
						condition.optBoolean("value"))) {
					result = true;
					break;
				}
			}
		}

		if (result && values != null && values.length() > 0) {

			for (int i = 0; i < values.length(); i++) {
				JSONObject val = values.optJSONObject(i);
				if (val == null)
					continue;
				try {
					String key = val.optString("key");
					boolean value = val.optBoolean("value");
					// "*xyz": the message must (or must not) contain "xyz"
					if (key.startsWith("*") && key.length() > 1) {
						String sub = key.substring(1);
						// Example: key "*su" with value false rejects any message whose text
						// contains "su".
						if (message.contains(sub) != value)
							return false;
					} else if (key.startsWith("?")) {

					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Compares a stored flag with the wanted value; keys it does not recognise yield true, so they
	 * never block a message.
	 */
	private boolean isConditionValid(String key, boolean value) {
		boolean result = true;
		if (TextUtils.equals(OFFLINE_PROTOCOL_ROOT, key)) {
			result = (CONDITION_ROOT == value) ? true : false;
		} else if (TextUtils.equals(OFFLINE_PROTOCOL_MULTIOPEN, key)) {
			result = (CONDITION_MULTI_OPEN == value) ? true : false;
		} else if (TextUtils.equals("hook_location", key)) {
			result = (CONDITION_HOOK_LOCATION == value) ? true : false;
		} else if (TextUtils.equals("hook_pkgmanager", key)) {
			result = (CONDITION_HOOK_PKGMANAGER == value) ? true : false;
		} else if (TextUtils.equals("mock_location", key)) {
			result = (CONDITION_MOCK_LOCATION == value) ? true : false;
		}

		return result;
	}

	/**
	 * Flags change only for the four protocol types handled below; empty input, or JSON that fails
	 * to parse, leaves every flag as it was because the exception is swallowed.
	 */
	private void refreshConditionStatus(String message, String protolType) {
		if (TextUtils.isEmpty(message) || TextUtils.isEmpty(protolType))
			return;

		try {
			JSONObject json = new JSONObject(message);

			if (TextUtils.equals(protolType, "env_check")) {
				if (json.has("root")) {
					CONDITION_ROOT = json.optBoolean("root");
				}
				if (json.has("sys_conf")) {
					JSONArray sys_conf = json.optJSONArray("sys_conf");
					if (sys_conf != null && sys_conf.length() > 0) {
						// Each sys_conf entry overwrites the flag, so the last object in the array
						// decides CONDITION_MOCK_LOCATION.
						for (int i = 0; i < sys_conf.length(); i++) {
							JSONObject jsonObject = sys_conf.optJSONObject(i);
							if (jsonObject == null)
								continue;
							CONDITION_MOCK_LOCATION = jsonObject
									.optBoolean("mock_location");
						}
					}
				}
			} else if (TextUtils.equals(protolType, "multi_open")) {
				if (json.has("copy_open")) {
					JSONObject copy_open = json.optJSONObject("copy_open");
					if (copy_open != null) {
						// Only the presence of a copy_open object matters, and this path only ever
						// sets the flag to true.
						CONDITION_MULTI_OPEN = true;
					}
				}
			} else if (TextUtils.equals(protolType, "resign")) {
				if (json.has("resign")) {
					JSONObject resign = json.optJSONObject("resign");
					if (resign != null && resign.has("hooked")) {
						CONDITION_HOOK_PKGMANAGER = resign.optBoolean("hooked");
					}
				}
			} else if (TextUtils.equals(protolType, "inject")) {
				// Any hook entry whose type is xpose sets the hook-location flag; entries of other
				// types leave it unchanged.
				if (json.has("hook")) {
					JSONArray hook = json.optJSONArray("hook");
					if (hook != null && hook.length() > 0) {
						for (int i = 0; i < hook.length(); i++) {
							JSONObject jsonObject = hook.optJSONObject(i);
							if (jsonObject == null)
								continue;
							String type = jsonObject.optString("type");
							if (TextUtils.equals(type, "xpose")) {
								CONDITION_HOOK_LOCATION = true;
							}
						}
					}
				}
				if (json.has("binder")) {
					JSONArray binder = json.optJSONArray("binder");
					if (binder != null && binder.length() > 0) {
						for (int i = 0; i < binder.length(); i++) {
							JSONObject jsonObject = binder.optJSONObject(i);
							if (jsonObject == null)
								continue;
							String className = jsonObject
									.optString("class_name");
							// A binder class name containing PackageManager also sets the
							// package-manager flag, alongside the resign message's hooked value.
							if (className.contains("PackageManager")) {
								CONDITION_HOOK_PKGMANAGER = true;
							}
						}
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Holds the arguments of sendMsg so the conversion can run later on the worker thread.
	 */
	private static class OfflineMsgTask implements Runnable {

		String message;
		String header;
		String checkerName;
		String protolType;
		String controllerName;
		boolean needPersist;

		public OfflineMsgTask(String message, String header,
				String checkerName, String protolType, String controllerName,
				boolean needPersist) {
			this.message = message;
			this.header = header;
			this.checkerName = checkerName;
			this.protolType = protolType;
			this.controllerName = controllerName;
			this.needPersist = needPersist;
		}

		@Override
		public void run() {

			// Messages are collected first and sent only after conversion finishes; a JSON error
			// during conversion is logged and nothing from this message is sent.
			List<CheckerMsg> msgList = new ArrayList<CheckerMsg>();
			try {
				JSONObject json = new JSONObject(message);
				// An env_check message is split into as many as five messages, one for each key
				// present, each with its own protocol type.
				if (TextUtils.equals(protolType, "env_check")) {

					if (json.has("root")) {
						JSONObject root = new JSONObject();
						root.put("root", json.optBoolean("root"));
						root.put("protol_type", OFFLINE_PROTOCOL_ROOT);
						// hit_plot copies the root value, so a non-rooted result is still sent but
						// marked as not hit.
						root.put("hit_plot", json.optBoolean("root"));
						msgList.add(new CheckerMsg(root.toString(), header,
								checkerName, OFFLINE_PROTOCOL_ROOT, controllerName,
								needPersist));
					}
					if (json.has("sys_conf")) {
						JSONObject riskenv = new JSONObject();
						JSONArray sys_conf = json.optJSONArray("sys_conf");
						if (sys_conf != null && sys_conf.length() > 0) {
							// hit_plot is rewritten for each entry, so only the last one decides
							// it; e.g. [{mock_location:true},{usb_debug:false}] ends as false. A
							// non-object entry makes getJSONObject throw.
							for (int i = 0; i < sys_conf.length(); i++) {
								JSONObject jsonObject = sys_conf
										.getJSONObject(i);
								riskenv.put(
										"hit_plot",
										jsonObject.optBoolean("mock_location")
												|| jsonObject
														.optBoolean("usb_debug"));
							}
						}
						riskenv.put("sys_conf", json.optJSONArray("sys_conf"));
						riskenv.put("protol_type", OFFLINE_PROTOCOL_RISKENV);
						msgList.add(new CheckerMsg(riskenv.toString(), header,
								checkerName, OFFLINE_PROTOCOL_RISKENV, controllerName,
								needPersist));
					}
					if (json.has("risk_app")) {
						JSONObject riskapp = new JSONObject();
						riskapp.put("risk_app", json.optJSONArray("risk_app"));
						riskapp.put("protol_type", OFFLINE_PROTOCOL_RISKAPP);
						msgList.add(new CheckerMsg(riskapp.toString(), header,
								checkerName, OFFLINE_PROTOCOL_RISKAPP, controllerName,
								needPersist));
					}
					if (json.has("risk_process")) {
						JSONObject riskprocess = new JSONObject();
						riskprocess.put("risk_process",
								json.optJSONArray("risk_process"));
						riskprocess.put("protol_type",
								OFFLINE_PROTOCOL_RISKPROCESS);
						msgList.add(new CheckerMsg(riskprocess.toString(),
								header, checkerName,
								OFFLINE_PROTOCOL_RISKPROCESS, controllerName,
								needPersist));
					}
					if (json.has("risk_frame")) {
						JSONObject riskframe = new JSONObject();
						riskframe.put("risk_frame",
								json.optJSONArray("risk_frame"));
						riskframe.put("protol_type", OFFLINE_PROTOCOL_RISKFRAME);
						msgList.add(new CheckerMsg(riskframe.toString(), header,
								checkerName, OFFLINE_PROTOCOL_RISKFRAME,
								controllerName, needPersist));
					}

				} else if (TextUtils.equals(protolType, "emulator")) {

					// emulator, multi_open, moc_dev, inject, debug, resign and https forward the
					// parsed JSON unchanged and only relabel the CheckerMsg.
					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_EMULATOR, controllerName,
							needPersist));

				} else if (TextUtils.equals(protolType, "multi_open")) {

					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_MULTIOPEN, controllerName,
							needPersist));

				} else if (TextUtils.equals(protolType, "moc_dev")) {

					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_MOCDEV, controllerName,
							needPersist));

				} else if (TextUtils.equals(protolType, "location")) {

					// Location reports of type wifi or mobile are dropped: the task returns before
					// anything is sent.
					if (TextUtils.equals(json.optString("type"), "wifi")
							|| TextUtils.equals(json.optString("type"),
									"mobile")) {
						return;
					}
					// Unlike the plain forwards, location, game_plugin and speed0 also write the
					// new protocol type into the payload.
					json.put("protol_type", OFFLINE_PROTOCOL_LOCATION);
					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_LOCATION, controllerName,
							needPersist));

				} else if (TextUtils.equals(protolType, "inject")) {

					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_INJECT, controllerName,
							needPersist));

				} else if (TextUtils.equals(protolType, "debug")) {

					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_DEBUG, controllerName,
							needPersist));

				} else if (TextUtils.equals(protolType, "resign")) {

					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_RESIGN, controllerName,
							needPersist));

				} else if (TextUtils.equals(protolType, "https")) {

					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_HTTPS, controllerName,
							needPersist));

				} else if (TextUtils.equals(protolType, "game_plugin")) {

					// game_plugin is reported under game_cheating; speed0 below is reported under
					// accelerate.
					json.put("protol_type", OFFLINE_PROTOCOL_GAMECHEATING);
					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_GAMECHEATING,
							controllerName, needPersist));

				} else if (TextUtils.equals(protolType, "speed0")) {

					json.put("protol_type", OFFLINE_PROTOCOL_ACCELERATE);
					msgList.add(new CheckerMsg(json.toString(), header,
							checkerName, OFFLINE_PROTOCOL_ACCELERATE, controllerName,
							needPersist));

				}
				// An unrecognised protocol type leaves the list empty, so nothing is sent. Each
				// message is reported to the Responder as a success whatever sendMsg returns.
				for (CheckerMsg msg : msgList) {
					TransportManager.sendMsg(msg);
					Responder.instance().onSuccess(msg);
				}

			} catch (Exception e) {
				EveriskLog.d("OfflineMsgTask exception --> " + e.toString());
			}
		}
	}
}
