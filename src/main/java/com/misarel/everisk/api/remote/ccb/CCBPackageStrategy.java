/*
 * Batches "upload" event messages into one combined message so that reported events are sent in
 * bulk. packIncomingMsg is called with a message to queue it, or with null to check whether the
 * queue should be flushed by time. The queue is combined once the total message length reaches 100
 * KiB, or on a null call at least 5 seconds after the last queued add. The callback registered in
 * the constructor reports the combined send's outcome to every queued message through Responder,
 * then empties the queue.
 */
package com.misarel.everisk.api.remote.ccb;

import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.transport.callback.Responder;
import com.misarel.everisk.transport.switchs.strategy.IPackageStrategy;
import com.misarel.everisk.util.EveriskLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要用于打包上报事件，方便于流量管控
 */
public class CCBPackageStrategy implements IPackageStrategy{
	
	static final String PACKAGE_CHECKER_NAME = "multi_message";
	static final String PACKAGE_PROTOCOL_NAME = "multi_message";
	/**
	 * 安全的事件总大小
	 */
	static final int SAFE_THRESHOLD_SIZE = 100 * 1024;
	
	/**
	 * Sum of the message string lengths of the queued messages; it is reset only when the package
	 * callback fires.
	 */
	private int currentSize;
	private List<CheckerMsg> pkgMessages;
	/**
	 * Time in milliseconds of the last add that did not trigger packing; it stays -1 until the
	 * first such add.
	 */
	private long lastPackTime;
	private ICallback packageCallback = new ICallback(){

		/**
		 * 服务端告诉我们的v2上传成功，则对这个队列中的事件都进行成功回调
		 */
		@Override
		public void onSuccess(CheckerMsg result) {
			doCheckerCallback(true);
		}

		// The single result for the combined message is passed on to every queued message, and the
		// queue is then cleared so the next batch starts empty.
		private void doCheckerCallback(boolean isSucc) {
			for(CheckerMsg msg : pkgMessages){
				if(isSucc){
					Responder.instance().onSuccess(msg);
				}else{
					Responder.instance().onFailure(msg);
				}
			}
			pkgMessages.clear();
			currentSize = 0;
		}

		@Override
		public void onFailure(CheckerMsg result) {
			doCheckerCallback(false);
		}
		
	};
	
	public CCBPackageStrategy(){
		CallbackManager.registerCallback(packageCallback, PACKAGE_CHECKER_NAME);
		this.pkgMessages = new ArrayList<CheckerMsg>();
		this.currentSize = 0;
		this.lastPackTime= -1;
	}

	/**
	 * 对v2报文进行打包发送
	 */
	@Override
	public CheckerMsg packIncomingMsg(CheckerMsg result) {
		CheckerMsg ret = null;
		if(result == null){
			//距上一次打包事件超过上报间隔则直接发送上报
			long currentTime = System.currentTimeMillis();
			// With an interval of 5 the check is 5000 ms; an empty queue never produces a package.
			if(pkgMessages.size() != 0 && currentTime - lastPackTime >= packMaxWaitInterval()*1000){
				ret = composePackageMsg();
			}
			return ret;
		}
		
		//不是v2报文，原样返回不打包
		if(!result.controllerName.equals("upload") || result.checkerName.equals("mobile_pool")){
			return result;
		}
		
		pkgMessages.add(result);
		currentSize += result.message.length();
		// For example, queued lengths of 60000 and 42400 reach 102400 and compose at once;
		// composing does not empty the queue, and only the callback does.
		if(currentSize >= SAFE_THRESHOLD_SIZE){
			ret = composePackageMsg();
		}else{
			lastPackTime = System.currentTimeMillis();
		}
		return ret;
	}

	@Override
	public int packMaxWaitInterval() {
		return 5;
	}
	
	/**
	 * Parses each queued message as JSON, adds its "protol_type", and wraps the array under
	 * "data"; on any exception it logs and returns null, leaving the queue intact.
	 */
	private CheckerMsg composePackageMsg(){
		CheckerMsg ret = null;
		try{
			JSONArray array = new JSONArray();
			for(CheckerMsg msg : pkgMessages){
				JSONObject jsonObject = new JSONObject(msg.message);
				jsonObject.put("protol_type", msg.protolType);
				array.put(jsonObject);
			}
			JSONObject commonMsg = new JSONObject();
			commonMsg.put("data", array);
			ret = new CheckerMsg(commonMsg.toString(),
					BaseCommonMessage.headerString(PACKAGE_CHECKER_NAME),
					PACKAGE_CHECKER_NAME,
					PACKAGE_PROTOCOL_NAME,
					"upload",
					false);
		}catch(Exception e){
			EveriskLog.e("package compose exception : " + e);
		}
		return ret;
	}

}
