/*
 * Base for checkers that run once: buildConfig gets the checker name with period 0.
 */
package com.misarel.everisk.checkers;

public abstract class OneTimeChecker extends Checker {

	private OneTimeChecker() {
	}

	public OneTimeChecker(String checkerName) {
		this.checkerName = checkerName;
		this.checkConfig = this.buildConfig(this.checkerName, 0);
	}
}
