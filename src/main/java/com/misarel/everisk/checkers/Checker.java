/*
 * Base class for detection checkers. Subclasses implement check(), may override start, stop and
 * flush, and hold checkerName and checkConfig, which buildConfig can produce. buildConfig merges a
 * built-in period with the checker's JSON from ConfigChecker and also sets toPersist. push
 * forwards that flag, together with the checker name, to CheckerMsgManager.
 */
package com.misarel.everisk.checkers;

import com.misarel.everisk.Agent;
import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

public abstract class Checker {
	
	protected String checkerName;
	
	protected CheckerConfig checkConfig;
	
	protected boolean toPersist;
	
	/**
	 * 启动
	 */
	public void start() {
		
	}
	
	/**
	 * 数据上传
	 * @param linkId
	 * @param type
	 * @param content
	 * @return
	 */
	protected boolean push(String linkId, String type, String content) {
		// Returns whatever sendMsg reports. The header is derived only from type.
		return CheckerMsgManager.getInstance().sendMsg(content, 
				BaseCommonMessage.headerString(type), 
				checkerName, type, linkId, needToPersist());
	}
	
	/**
	 * 停止
	 */
	public void stop() {
		EveriskLog.i("stop checker: " + checkerName);
	}
	
	protected Agent.AgentConfig getAgentConfig() {
		return Agent.getAgent().getAgentConfig();
	}
	
	/**
	 * 需要运行的代码
	 */
	public abstract void check();
	
	public void flush() {
	}
	
	/**
	 * 获取checker名称
	 * @return
	 */
	public String getName() {
		return checkerName;
	}
	
	
	/**
	 * 构造检查器配置，周期为0时构造一次性配置，否则构造时钟模式配置
	 * @param period 秒
	 * @return
	 */
	protected CheckerConfig buildConfig(String name, int period) {
		CheckerConfig config;
		int boost_delay = 5;
		try {
			JSONObject jconf = ConfigChecker.getCheckerConf(name);
			int interval = period; 
			// A built-in period of 0 means one-shot, and the config's period is then ignored, so
			// configuration cannot turn a one-shot checker into a timer. Example: built-in 30 with
			// config 60 gives 60, while config 0 or -5 keeps 30.
			if (period != 0 &&
					jconf != null && jconf.has("period")) { 
				int iconf = jconf.getInt("period");
				interval = (iconf > 0 ? iconf : period);
			}
			
			// Only a positive boost_delay replaces the default 5 seconds.
			if (jconf != null && jconf.has("boost_delay") &&
					jconf.getInt("boost_delay") > 0) {
				boost_delay = jconf.getInt("boost_delay");
			}
			
			if (interval == 0) {
				config = CheckerConfig.getInitCheckConfig();
			} else {
				config = CheckerConfig.getTimerCheckConfig(interval, boost_delay);
			}
			// toPersist changes only when the key is present. Otherwise it keeps its current
			// value, which is false until set.
			if (jconf != null && jconf.has("to_persist")) {
				toPersist = jconf.getBoolean("to_persist");
			}
		} catch (Exception e) {
			EveriskLog.d("error: can not build checker config, using built-in value");
			EveriskLog.d(e.getMessage());
			// Any JSON error, including a non-boolean to_persist, discards the config-derived
			// interval and falls back to the built-in period, one-shot when it is 0.
			config = period == 0 ? CheckerConfig.getInitCheckConfig() : CheckerConfig.getTimerCheckConfig(period, boost_delay);
		}
		
		return config;
	}
	
	/**
	 * 返回检查器配置对象
	 * @return
	 */
	public CheckerConfig getDefaultCheckerConfig() {
		return this.checkConfig;
	}
	
	/**
	 * 是否可持久化
	 * @return
	 */
	public boolean needToPersist() {
		return this.toPersist;
	}
}
