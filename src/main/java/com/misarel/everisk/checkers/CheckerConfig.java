/*
 * Describes how a checker is triggered: TriggerType_Init runs it once, and TriggerType_TIMER
 * repeats it. Timer configs store the period and first-run delay in seconds as strings, which
 * CheckerEngine parses back with Integer.parseInt. Each call to getTimerCheckConfig returns a new
 * object.
 */
package com.misarel.everisk.checkers;

/**
 * 检查器配置信息对象
 * */
public class CheckerConfig {
	public static final int TriggerType_Init = 0;
	public static final int TriggerType_TIMER = 1;
	
	private static CheckerConfig initCheckConfig = null;
	
	private int triggerType;
	private String triggerParam;
	private String triggerBoostDelay;
	
	public int getTriggerType() {
		return triggerType;
	}
	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}
	public String getTriggerParam() {
		return triggerParam;
	}
	public void setTriggerParam(String triggerParam) {
		this.triggerParam = triggerParam;
	}
	public String getTriggerBoostDelay() {
		return triggerBoostDelay;
	}
	private void setTriggerBoostDelay(String boostDelay) {
		this.triggerBoostDelay = boostDelay;
	}
	
	
	public static CheckerConfig getInitCheckConfig() {
		// The init config is created once and shared by every caller, so calling a setter on it
		// changes it for all of them.
		if (initCheckConfig == null) {
			initCheckConfig = new CheckerConfig();
			initCheckConfig.setTriggerType(TriggerType_Init);
		}
		return initCheckConfig;
	}
	
	public static CheckerConfig getTimerCheckConfig(int seconds, int boost_delay) {
		CheckerConfig config = new CheckerConfig();
		config.setTriggerType(TriggerType_TIMER);
		config.setTriggerParam(seconds + "");
		config.setTriggerBoostDelay(boost_delay + "");
		
		return config;
	}
}
