/*
 * Keeps two registries of callbacks keyed by checker name, a normal one and a verbose one; a null
 * name is stored under a shared key that receives every result. The execCallback and
 * execVerboseCallback methods collect the shared-key callbacks and then the checker's own, and
 * call onSuccess or onFailure on each according to the flag. While a dispatch runs, a volatile
 * flag reads false, and TransportManager's synchronous send spins on it.
 */
package com.misarel.everisk.transport.callback;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.EveriskLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallbackManager {

	/**
	 * Registry key used for a null checker name; callbacks stored under it are run for results of
	 * every checker.
	 */
	private final static String ALLKEY = "callback-for-all-response";
	/**
	 * Shared by both maps, so it reflects whichever dispatch, normal or verbose, ran last.
	 */
	private volatile boolean _callbackDone = false;
	private final Map<String, Set<ICallback>> callbackMap = 
			Collections.synchronizedMap(new HashMap<String, Set<ICallback>>());
	private final Map<String, Set<ICallback>> vbCallbackMap = 
			Collections.synchronizedMap(new HashMap<String, Set<ICallback>>());
	
	private static CallbackManager _instance = null;

	private CallbackManager() {
	}
	
	public static synchronized CallbackManager instance() {
		if (_instance == null) {
			_instance = new CallbackManager();
		}
		return _instance;
	}
	
	public static void registerCallback(ICallback cb, String checkerName) {
		instance().doRegisterCallback(cb, checkerName == null ? ALLKEY : checkerName);
	}
	
	public static void registerVerboseCallback(ICallback cb, String checkerName) {
		instance().doRegisterVerboseCallback(cb, checkerName == null ? ALLKEY : checkerName);
	}
	
	public static void removeCallback(ICallback cb, String checkerName) {
		instance().doRemoveCallback(cb, checkerName == null ? ALLKEY : checkerName);
	}
	
	public static void removeVerboseCallback(ICallback cb, String checkerName) {
		instance().doRemoveVerboseCallback(cb, checkerName == null ? ALLKEY : checkerName);
	}
	
	/**
	 * The HashSet stores a callback registered twice under one name only once, so a single remove
	 * drops it; emptied sets stay in the map.
	 */
	private void doRegisterCallback(ICallback cb, String checkerName) {
		Set<ICallback> callbacks;
		synchronized(callbackMap) {
			callbacks = callbackMap.get(checkerName);
			if (callbacks == null) {
				callbacks = new HashSet<ICallback>();
				callbacks.add(cb);
				callbackMap.put(checkerName, callbacks);
			} else {
				callbacks.add(cb);
			}
		}
	}
	
	private void doRegisterVerboseCallback(ICallback cb, String checkerName) {
		Set<ICallback> callbacks;
		synchronized(vbCallbackMap) {
			callbacks = vbCallbackMap.get(checkerName);
			if (callbacks == null) {
				callbacks = new HashSet<ICallback>();
				callbacks.add(cb);
				vbCallbackMap.put(checkerName, callbacks);
			} else {
				callbacks.add(cb);
			}
		}
	}
	
	private void doRemoveCallback(ICallback cb, String checkerName) {
		Set<ICallback> callbacks;
		synchronized(callbackMap) {
			callbacks = callbackMap.get(checkerName);
			if (callbacks != null) {
				callbacks.remove(cb);
			}
		}
	}
	
	private void doRemoveVerboseCallback(ICallback cb, String checkerName) {
		Set<ICallback> callbacks;
		synchronized(vbCallbackMap) {
			callbacks = vbCallbackMap.get(checkerName);
			if (callbacks != null) {
				callbacks.remove(cb);
			}
		}
	}

	/*
	 * 对成功与失败进行回调, 结合allkey
	 */
	public void execCallback(CheckerMsg result, boolean succ) {
		getCallbackAndExec(this.callbackMap, result, succ);
	}
	
	public void execVerboseCallback(CheckerMsg result, boolean succ) {
		getCallbackAndExec(this.vbCallbackMap, result, succ);
	}
	
	/**
	 * Holds the map's lock for the whole dispatch, so register and remove calls on that map wait
	 * until the callbacks return. A callback stored under both the shared key and the checker name
	 * is called twice. An exception skips the remaining callbacks, yet the flag is still set back
	 * to true.
	 */
	private void getCallbackAndExec(Map<String, Set<ICallback>> cbMaps, CheckerMsg result, boolean succ) {
		synchronized(cbMaps) {
			_callbackDone = false;
			try {
				Set<ICallback> allCb = cbMaps.get(ALLKEY);
				Set<ICallback> checkerCb = cbMaps.get(result.checkerName);
				List<ICallback> targetCb = new ArrayList<ICallback>();

				if (allCb != null) {
					targetCb.addAll(allCb);
				}
				if (checkerCb != null) {
					targetCb.addAll(checkerCb);
				}

				for (ICallback cb : targetCb) {
					if (succ) {
						cb.onSuccess(result);
					} else {
						cb.onFailure(result);
					}
				}
			} catch (Exception e) {
				EveriskLog.w("execute callback exception " + e);
			}
			
			_callbackDone = true;
		}
	}
	
	public boolean callbackDone() {
		return _callbackDone;
	}
	
}
