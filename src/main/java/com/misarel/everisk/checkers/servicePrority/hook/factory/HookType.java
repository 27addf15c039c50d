/*
 * Names the three ways a hook can be installed; toString returns the string given to each
 * constant, which equals its name.
 */
package com.misarel.everisk.checkers.servicePrority.hook.factory;

public enum HookType{
	// service态Hook方式，对service interface方式进行hook
	service_interface("service_interface"),
	// java态Hook方式，对某个类的某个字段进行hook
	service_field("service_field"),
	// provider Hook方式，主要是对provider的asBinder方法进行hook
	provider("provider");
	
	String mValue;

	HookType(String value){
		this.mValue = value;
	}

	public String toString(){
		return this.mValue;
	}
}
