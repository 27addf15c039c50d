/*
 * Lazily created single factory that turns a HookType into the matching hook entry, passing the
 * type on to the entry's constructor.
 */
package com.misarel.everisk.checkers.servicePrority.hook.factory;

import com.misarel.everisk.checkers.servicePrority.hook.base.IHookEntry;
import com.misarel.everisk.checkers.servicePrority.hook.provider.ProviderHookEntry;
import com.misarel.everisk.checkers.servicePrority.hook.service.field.ServiceFieldHookEntry;
import com.misarel.everisk.checkers.servicePrority.hook.service.interfaces.ServiceInterfaceHookEntry;

public class HookEntryFactory implements IHookEntryFactory {
	private static HookEntryFactory instance = null;
	
	private HookEntryFactory(){}
	
	public static final HookEntryFactory getInstance(){
		// The check is repeated inside the lock so that two threads racing past the first check
		// create only one instance.
		if(instance == null){
			synchronized(HookEntryFactory.class){
				if(instance == null){
					instance = new HookEntryFactory();
				}
			}
		}
		return instance;
	}
	
	@Override
	public IHookEntry createHookEntry(HookType type) {
		IHookEntry result = null;
		// A null type throws NullPointerException at the switch; a constant not listed here
		// reaches default and yields null.
		switch(type){
			case service_interface:{
				result = new ServiceInterfaceHookEntry(type);
				break;
			}	
			case service_field:{
				result = new ServiceFieldHookEntry(type);
				break;
			}
			case provider:{
				result = new ProviderHookEntry(type);
				break;
			}
			default:
				break;
		}
		return result;
	}
}
