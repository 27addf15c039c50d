/*
 * Contract for a configurable hook: a factory creates it from a HookType, init fills it from JSON,
 * and registerProxy installs it; the getters expose the parsed settings.
 */
package com.misarel.everisk.checkers.servicePrority.hook.base;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.hook.factory.HookType;

import java.util.Set;

import org.json.JSONObject;

public interface IHookEntry {
	public HookType getHookType();
	
	public AuditHookHandler getAuditHookHandler();

	public void init(JSONObject jsonObject);

	public abstract void registerProxy();

	public abstract Set<String> getMonitorMethods();

	public abstract String getPrimaryValue();

	public abstract boolean swich();

	public abstract int getMinApiLevel();

	public abstract int getMaxApiLevel();
}
