/*
 * start does its set-up at most once per instance, guarded by started and the synchronized method.
 * Hook entries are built and registered first; then each category binds its white list, SDK policy
 * map and intercept level to each behavior it monitors. check only reads ServiceProxyManager's
 * cached message and uploads it when it is not null, so nothing is sent before start has hooked
 * something.
 */
package com.misarel.everisk.checkers.servicePrority;

import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.checkers.servicePrority.hook.base.IHookEntry;
import com.misarel.everisk.checkers.servicePrority.hook.factory.HookEntryFactory;
import com.misarel.everisk.checkers.servicePrority.hook.factory.HookType;
import com.misarel.everisk.checkers.servicePrority.impl.ServiceProxyManager;
import com.misarel.everisk.checkers.servicePrority.mapping.Category;
import com.misarel.everisk.checkers.servicePrority.mapping.MonitorBehavior;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Audits the calls that other SDKs in the app make to system services. start() installs the
 * configured hooks and monitors once; each check() uploads the calls recorded since the last one.
 * Config: {"hook_entry":[{"hook_type":"service_interface|service_field|provider", ...the keys the
 * hook entry reads}], "category":[{"category_name", "white_list":[...], "sdk_name_intercept_level",
 * "monitor_policy":[{"sdk_name","policy":"monitor|block|release"}], "behavior":[{"service",
 * "methods":[...]}]}]}
 */
public class ServiceProrityChecker extends PeriodicChecker {
	public static final String NAME = "service_prority";
	/**
	 * Set before the config is read, so a missing config is not read again by a later start call
	 * on this instance.
	 */
	private boolean started = false;

	public ServiceProrityChecker() {
		super(NAME, 30);
	}

	@Override
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		JSONObject conf = ConfigChecker.getCheckerConf(NAME);
		if (conf == null) {
			EveriskLog.d("service_prority has no config");
			return;
		}
		JSONArray entries = conf.optJSONArray("hook_entry");
		// A missing hook_entry array leaves entries null, and the check in the loop condition
		// skips the loop.
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONObject entryConf = entries.optJSONObject(i);
			try {
				// An entry that is not an object, or whose hook_type names no HookType, throws
				// here (NullPointerException, or IllegalArgumentException from valueOf) and is
				// only logged; the other entries still register.
				IHookEntry entry = HookEntryFactory.getInstance().createHookEntry(HookType.valueOf(entryConf.optString("hook_type")));
				entry.init(entryConf);
				entry.registerProxy();
			} catch (Exception e) {
				EveriskLog.e(e);
			}
		}
		JSONArray categories = conf.optJSONArray("category");
		for (int i = 0; categories != null && i < categories.length(); i++) {
			JSONObject categoryConf = categories.optJSONObject(i);
			if (categoryConf == null) {
				continue;
			}
			// One Category object is shared by all behaviors of this config entry; a missing
			// sdk_name_intercept_level becomes 0.
			Category category = new Category(categoryConf.optString("category_name"),
					ServiceProxyManager.getWhiteListFromJson(categoryConf.optJSONArray("white_list")),
					ServiceProxyManager.getMapFromJsonArray(categoryConf.optJSONArray("monitor_policy"), "sdk_name", "policy"),
					categoryConf.optInt("sdk_name_intercept_level"));
			JSONArray behaviors = categoryConf.optJSONArray("behavior");
			for (int j = 0; behaviors != null && j < behaviors.length(); j++) {
				JSONObject behavior = behaviors.optJSONObject(j);
				if (behavior == null) {
					continue;
				}
				MonitorBehavior monitor = new MonitorBehavior(behavior.optString("service"),
						ServiceProxyManager.getSetFromJsonArray(behavior.optJSONArray("methods")));
				// setCategory comes before startMonitor, so monitoring starts with the category's
				// policies attached.
				monitor.setCategory(category);
				monitor.startMonitor();
			}
		}
	}

	@Override
	public void check() {
		EveriskLog.i("service prority check start");
		String msg = ServiceProxyManager.getMsgFromCache();
		if (msg != null) {
			push("upload", NAME, msg);
		}
	}
}
