/*
 * Creates a hook entry for a given HookType; implemented by HookEntryFactory.
 */
package com.misarel.everisk.checkers.servicePrority.hook.factory;

import com.misarel.everisk.checkers.servicePrority.hook.base.IHookEntry;

public interface IHookEntryFactory {
	public IHookEntry createHookEntry(HookType type);
}
