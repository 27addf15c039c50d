/*
 * Lists rule actions; toString gives the name stored in hit_policy.
 */
package com.misarel.everisk.checkers.servicePrority.mapping;

public enum Policy {
	monitor("monitor"),
	block("block"),
	release("release");
	private String value;
	private Policy(String value){
		this.value = value;
	}
	public String toString(){
		return value;
	}
}
