/*
 * Forwards message JSON strings to listeners held in a map from ReflectManager; the offline or
 * online map is chosen once, at class load. customDataAPI caches each message under its
 * protol_type value, keeps at most 20 per type, and starts one background thread on the first
 * push. That thread repeatedly takes the whole cached list for the first listener type that has
 * one and posts its delivery to the main looper; when none matches, it waits before polling again.
 * In offline mode, messages for checkers that need not start are dropped, and plot actions run
 * unless hit_plot is explicitly false.
 */
package com.misarel.everisk.transport.callback;

import android.os.Handler;
import android.os.Looper;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.PlotActionUtil;
import com.misarel.everisk.util.ReflectManager;
import com.misarel.everisk.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CustomRegCallBackManager { 
	
	private static final Map<?,?> registerListener = Utils.isOffLine() ?
			ReflectManager.getRegisterOfflineListener() : ReflectManager.getRegisterListener();
	private static Set<String> registerListenerSet = new HashSet<>();

	private static volatile boolean syncStartFlag = false;
	private static final SyncCallBackThread callBackThread = new SyncCallBackThread();
	private static boolean transferSetFlag = false;


	public synchronized static void customDataAPI(String message) {
		try {
			EveriskLog.d("CallBack info messager, size=" + message.length());

			// 如果是离线模式并且不是离线需要启动的checker不通知
			if (Utils.isOffLine()) {
				// The lowercased key set is a snapshot taken on the first offline call only.
				if (!transferSetFlag) {
					for (Object object : registerListener.keySet())
						registerListenerSet.add(object.toString().toLowerCase());

				}
				transferSetFlag = true;
				JSONObject messageJson = new JSONObject(message);
				String protol_type = messageJson.optString("protol_type");

				if (!Utils.isCheckerNeedStart(protol_type)) {
					return;
				}

				if (!registerListenerSet.contains(protol_type)) {
					// Only an explicit hit_plot of false skips the plot action. If the field is
					// absent or true, it runs.
					if (!(messageJson.has("hit_plot") && !messageJson.getBoolean("hit_plot")))
						PlotActionUtil.handleOfflineSdkCustomAction(protol_type);
				}
			}
			callBackThread.push(message);
			EveriskLog.d("=========push message:" + message);
			// The flag is read and set inside this synchronized method, so the thread is started
			// at most once.
			if (!syncStartFlag) {
				syncStartFlag = true;
				callBackThread.start();
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
	}

	public static boolean allowPushMsgIntoCallBackQueue(CheckerMsg msg){
		return !Utils.isOffLineChecker(msg);
	}


	static class SyncCallBackThread extends Thread {

		final String PROTOCOL_TYPE = "protol_type";

		/**
		 * Keyed by the raw protol_type value; a message without that field is stored under a null
		 * key.
		 */
		private static volatile Map<String,List<String>> cacheMap = Collections.synchronizedMap(new HashMap<String,List<String>>());

		SyncCallBackThread() {
		}

		public void push(Object object) {
			try {
				JSONObject jsonObject = new JSONObject((String) object);
				String protocolType = null;
				if (jsonObject.has(PROTOCOL_TYPE)) {
					protocolType = jsonObject.getString(PROTOCOL_TYPE);
				}
				synchronized (cacheMap) {
					if (!cacheMap.containsKey(protocolType)) {
						List<String> list = new LinkedList<String>();
						list.add((String) object);
						cacheMap.put(protocolType, list);
					} else {
						List<String> list = cacheMap.get(protocolType);
						list.add((String) object);
						// Drops the oldest entries first. For example, a 21st message for one type
						// removes the first one, leaving 20.
						while (list.size() > 20) {
							list.remove(0);
						}
					}
				}

			} catch (Exception e) {
				EveriskLog.e(e);
			}

		}

		/**
		 * 如果没有已注册类型的缓存消息，返回Null
		 */
		public Map<Object, List<String>> nextCallBackBatch() {

			Set<?> listenerTypeSet = registerListener.keySet();
			for (Object object : listenerTypeSet) {

				// The listener key is lowercased with Locale.ROOT before lookup, so a cached type
				// matches only if it was pushed in lowercase. The returned map keeps the original
				// key for registerListener.get.
				if (cacheMap.containsKey(object.toString().toLowerCase(Locale.ROOT))) {
					Map<Object, List<String>> map = new HashMap<Object, List<String>>();
					// Removing the list hands the whole batch over; later pushes for that type
					// start a new list.
					map.put(object, cacheMap.remove(object.toString().toLowerCase(Locale.ROOT)));
					return map;
				}
			}
			return null;
		}

		public boolean callBackListener(Map<Object, List<String>> callBackResult) {
			// nextCallBackBatch always builds a map with exactly one entry.
			Object type = callBackResult.keySet().toArray()[0];
			for (String small_msg_json : callBackResult.get(type)) {
				EveriskLog.d("==============callback type:[" + type.toString() + "] message:[" + small_msg_json + "].");
				try {
					// Any exception, including from the JSON parsing below, stops delivery of the
					// rest of this batch and returns false.
					Set<Object> listenSet = (Set<Object>) registerListener.get(type);
					for (Object object : listenSet) {
						EveriskLog.d("==============call back set:[" + object.toString() + "]");
						ReflectManager.setOnResult(object, type, small_msg_json);
					}

					if (Utils.isOffLine()) {
						JSONObject messageJson = new JSONObject(small_msg_json);
						if (!(messageJson.has("hit_plot") && !messageJson.getBoolean("hit_plot"))) {
							PlotActionUtil.handleOfflineSdkCustomAction(type.toString().toLowerCase());
						}
					}

				} catch (Exception e) {
					EveriskLog.e(e);
					return false;
				}
			}
			return true;
		}

		@Override
		public void run() {
			// Posting through a main-looper handler makes listener callbacks run on the main
			// thread, in the order the batches were taken.
			final Handler handle = new Handler(Looper.getMainLooper());
			while (true) {
				final Map<Object, List<String>> callBackMap = nextCallBackBatch();
				if (callBackMap != null) {
					Runnable mRunnable = new Runnable() {
						@Override
						public void run() {
							callBackListener(callBackMap);
						}
					};

					handle.post(mRunnable);
				} else {
					Utils.sleep(0.5F);
				}
			}
		}
	}

}
