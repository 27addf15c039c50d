/*
 * Receives a dispatched CheckerMsg through onSuccess or onFailure, chosen by CallbackManager's
 * success flag.
 */
package com.misarel.everisk.transport.callback;

import com.misarel.everisk.checkers.CheckerMsg;

/*
 * 消息回调接口
 */
public interface ICallback {
	public void onSuccess(CheckerMsg result);
	
	public void onFailure(CheckerMsg result);
}
