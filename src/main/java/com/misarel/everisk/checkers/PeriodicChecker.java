/*
 * Base for repeating checkers: the constructor stores the given period, then passes it with the
 * checker name to buildConfig.
 */
package com.misarel.everisk.checkers;

public abstract class PeriodicChecker extends Checker {

	protected int defaultPeriod = 5;

	private PeriodicChecker() {
	}

	public PeriodicChecker(String checkerName, int defaultPeriod) {
		this.checkerName = checkerName;
		this.defaultPeriod = defaultPeriod;

		this.checkConfig = this.buildConfig(this.checkerName,
				this.defaultPeriod);
	}
}
