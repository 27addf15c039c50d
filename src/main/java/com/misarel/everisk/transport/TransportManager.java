/*
 * Serves as the single entry point through which checker messages reach the send pipeline. Each
 * message is first offered to the custom-registration callback queue. It is then dropped if the
 * pipeline refuses new entries or if its named controller's filter declines it; otherwise it is
 * enqueued. Sync mode registers a one-count latch keyed by the message, plus a shared callback
 * that counts the latch down on success or failure, then blocks until the latch opens or the
 * timeout ends. A static lock and condition form a server-request gate that callers of
 * waitForServerRequestEnabled block on until it is enabled.
 */
package com.misarel.everisk.transport;

import com.misarel.everisk.Agent;
import com.misarel.everisk.api.remote.CustomFactory;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.CustomRegCallBackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.transport.controller.ControllerMgr;
import com.misarel.everisk.transport.storage.Pipeline;
import com.misarel.everisk.transport.switchs.Switch;
import com.misarel.everisk.util.EveriskLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TransportManager {
	
	private static TransportManager _instance = null;
	/**
	 * Starts true, so waiters pass straight through until disableServerRequest clears it.
	 */
	private static boolean _isServerReqEnabled = true;
	private static ReentrantLock _serverReqLock = new ReentrantLock();
	private static Condition _serverReqCond = _serverReqLock.newCondition();
	
	//用来办双向通信
	private final Map<Object, CountDownLatch> _msgLatchs = new ConcurrentHashMap<Object, CountDownLatch>();
	
	/**
	 * CheckerMsg 同步回调纯口
	 */
	private ICallback msgSync = new ICallback() {
		
		@Override
		public void onSuccess(CheckerMsg result) {
			countDownLatch(result);
		}
		
		@Override
		public void onFailure(CheckerMsg result) {
			countDownLatch(result);
		}
		
		// Looks the latch up by message. Results for messages sent without a latch, such as those
		// sent through sendMsg, are ignored.
		private void countDownLatch(Object obj) {
			CountDownLatch latch = _msgLatchs.get(obj);
			if (latch != null) {
				latch.countDown();
			}
		}
	};
	
	/**
	 * Runs on the first instance() call, so the switch is started once, when the first message is
	 * sent.
	 */
	private TransportManager() {
		Switch.instance().start();
	}

	private static TransportManager instance() {
		if (_instance == null) {
			_instance = new TransportManager();
		}
		return _instance;
	}
	
	// 禁止服务端请求
	public static void disableServerRequest() {
		EveriskLog.d("disable server request");
		_serverReqLock.lock();
		try {
			_isServerReqEnabled = false;
		} finally {
			_serverReqLock.unlock();
		}
	}
	
	public static boolean notAllowSendMsgFromCache(){
		return !Agent.iFlowControl.noFlowControlOrFullStart();
	}
	
	public static boolean notAllowInQuene(){
		return CustomFactory.getInstance().isCCBModel();
	}
	
	// 启用服务端请求
	public static void enableServerRequest() {
		EveriskLog.d("enable server request");
		_serverReqLock.lock();
		try {
			_isServerReqEnabled = true;
			// Wakes every thread blocked in waitForServerRequestEnabled so each one rechecks the
			// flag.
			_serverReqCond.signalAll();
		} finally {
			_serverReqLock.unlock();
		}
	}
	
	/**
	 * 等待启用服务端请求
	 */
	public static void waitForServerRequestEnabled() throws InterruptedException {
		_serverReqLock.lock();
		try {
			// The flag is rechecked after each wake-up. On interrupt the wait ends early and
			// throws, so the caller sends nothing while the flag is false.
			while (!_isServerReqEnabled) {
				_serverReqCond.await();
			}
		} catch(InterruptedException e) {
			EveriskLog.w("waitForServerRequestEnabled: " + e);
			throw e;
		} finally {
			_serverReqLock.unlock();
		}
	}
	
	/**
	 * 发送请求消息到服务端
	 */
	public static synchronized boolean sendMsg(CheckerMsg msg) {
		// Synchronizing on the class uses the same monitor as the block in
		// sendMsgThenWaitForCallback, so handleIncomingMsg calls from both paths run one at a
		// time.
		return TransportManager.instance().handleIncomingMsg(msg);
	}

	/**
	 * 同步发消息，同步等待sdk
	 * @param msg 消息体
	 * @param targetTimeout 超时时间
	 */
	public static void sendMsgInSyncMode(CheckerMsg msg, long targetTimeout) {
		instance().sendMsgThenWaitForCallback(msg, targetTimeout);
	}
	
	private void sendMsgThenWaitForCallback(CheckerMsg msg, long targetTimeout) {
		boolean checkResult = false;
		CountDownLatch latch = new CountDownLatch(1);
		// The latch and callback are registered before sending, so a result that arrives at once
		// still finds its latch.
		_msgLatchs.put(msg, latch);
		CallbackManager.registerCallback(msgSync, msg.checkerName);
		
		synchronized (TransportManager.class) { 
			handleIncomingMsg(msg);
		}
			
		try {
			// A timeout of zero or less waits without limit. On that path checkResult stays false.
			// For example, targetTimeout=0 leads to latch.await(), then checkResult=false, so the
			// callbackDone loop below is skipped.
			if (targetTimeout <= 0) {
				latch.await();
			} else {
				checkResult = latch.await(targetTimeout, TimeUnit.MILLISECONDS);
			}
		} catch(Exception e) {
			checkResult = false;
		} finally {
			// Cleanup runs on every outcome, whether counted down, timed out or interrupted.
			_msgLatchs.remove(msg);
			CallbackManager.removeCallback(msgSync, msg.checkerName);
		}
		
		// Only when the latch opened within the timeout does this loop, without sleeping, until
		// the callback manager reports its callbacks done.
		if (checkResult) {
			// 判断当前服务器返回的数据是否回调处理完（服务器的返回需要做checker的）
			while (true) {
				if (CallbackManager.instance().callbackDone())
					break;
			}
		}
	}
	
	// 统一消息入口：请求发送消息
	private boolean handleIncomingMsg(CheckerMsg msg) {
		EveriskLog.d("receive message of " + msg.checkerName);
		// Runs before the pipeline and filter checks, so an eligible upload message reaches the
		// callback queue even when it is later refused here.
		handleCustomerRegisterAction(msg);
		if (!Pipeline.instance().allowToEnqueue()) {
			EveriskLog.w("send msg failed because pipeline manager doesn't allow to enqueue");
			return false;
		}
		// The controller's filter refuses every message while the server has switched the SDK
		// off (keepalive "global" false, flow control stop).
		if (!ControllerMgr.instance().getController(msg.controllerName).filter(msg)) {
			EveriskLog.w("send msg refused by the " + msg.controllerName + " controller filter");
			return false;
		}
		
		return Pipeline.instance().enqueue(msg);
	}
	
	private void handleCustomerRegisterAction(CheckerMsg msg) {
		// Only messages for the "upload" controller that are not offline-checker messages are
		// passed on.
		if(msg.controllerName.equals("upload")
				&& CustomRegCallBackManager.allowPushMsgIntoCallBackQueue(msg)){
			CustomRegCallBackManager.customDataAPI(msg.messageWithHeader());
		}
	}



}
