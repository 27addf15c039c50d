/*
 * Chooses, once per process, the strategy used at each sending step. A strategy supplied by
 * CustomManager wins; otherwise a built-in default is used. The defaults do no packing and return
 * a wait of -1, let every message through the gateway, never sleep between sends, and post through
 * SendStrategy. The default retry reads the "http_time" configuration, or uses 10, 10, 900, -1
 * when that can't be read. The choice happens in the private constructor, so custom strategies
 * must be registered before instance() is first called.
 */
package com.misarel.everisk.transport.switchs.strategy;

import com.misarel.everisk.api.remote.CustomManager;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.util.EveriskLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class StrategyManager {
	private static StrategyManager _instance;
	
	private IGatewayStrategy _gatewayStrategy;
	private IPackageStrategy _packageStrategy;
	private IRetryStrategy _retryStrategy;
	private ISendStrategy _sendStrategy;
	private ISendFrequencyStrategy _sendFrequencyStrategy;
	
	public synchronized static StrategyManager instance() {
		if (_instance == null)
			_instance = new StrategyManager();
		return _instance;
	}
	
	private StrategyManager() {
		if (CustomManager.packageStrategy() != null) {
			_packageStrategy = CustomManager.packageStrategy();
		} else {
			_packageStrategy = new IPackageStrategy() {
				
				@Override
				public CheckerMsg packIncomingMsg(CheckerMsg result) {
					// 没有任何聚合策略, 直接返回
					return result;
				}
				
				@Override
				public int packMaxWaitInterval() {
					return -1;
				}
			};
		}
		
		if (CustomManager.retryStrategy() != null) {
			_retryStrategy = CustomManager.retryStrategy();
		} else {
			_retryStrategy = new IRetryStrategy() {
				
				@Override
				public List<Integer> retryInterval() {
					// Reads the configuration again on every call, but Switch calls this only
					// once, when it is built.
					List<Integer> interval = readIntervalFromConfig();
					if (interval == null) {
						interval = Arrays.asList(10, 10, 900, -1);
					}
					return interval;
				}

				private List<Integer> readIntervalFromConfig() {
					try {
						JSONObject jb = ConfigChecker.getConf("http_time");
						if (jb != null) {
							int initInterval = jb.getInt("wait_time_base");
							int stepInterval = jb.getInt("wait_time_step_value");
							int maxInterval = jb.getInt("wait_time_max");
							// The configuration holds no count, so -1 is always used, and Switch
							// treats that as unlimited retries.
							int maxCount = -1;
							return Arrays.asList(initInterval, stepInterval, maxInterval, maxCount);
						}
					} catch (Exception e) {
						EveriskLog.w("readIntervalFromConfig exception : " + e);
					}
					EveriskLog.d("could not parse http_time from configuration, use default configuration");
					return null;
				}
			};
		}
		
		if (CustomManager.sendFrequencyStrategy() != null) {
			_sendFrequencyStrategy = CustomManager.sendFrequencyStrategy();
		} else {
			_sendFrequencyStrategy = new ISendFrequencyStrategy() {
				
				// Ignores the value, so the default always returns zero.
				@Override
				public void setTimeToSleepBeforeNextSend(double seconds) {
				}
				
				@Override
				public double getTimeToSleepBeforeNextSend() {
					return 0;
				}
			};
		}
		
		if (CustomManager.sendStrategy() != null) {
			_sendStrategy = CustomManager.sendStrategy();
		} else {
			_sendStrategy = new SendStrategy();
		}
		
		if (CustomManager.gatewayStrategy() != null) {
			_gatewayStrategy = CustomManager.gatewayStrategy();
		} else {
			_gatewayStrategy = new IGatewayStrategy() {
				
				@Override
				public boolean isGatewayAllowToSend(CheckerMsg checkerResult) {
					return true;
				}
			};
		}
	}
	
	public IGatewayStrategy gatewayStrategy() {
		return _gatewayStrategy;
	}
	public IPackageStrategy packageStrategy() {
		return _packageStrategy;
	}
	public IRetryStrategy retryStrategy() {
		return _retryStrategy;
	}
	public ISendFrequencyStrategy sendFrequencyStrategy() {
		return _sendFrequencyStrategy;
	}
	public ISendStrategy sendStrategy() {
		return _sendStrategy;
	}
}
