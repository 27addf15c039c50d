/*
 * Single exit point that turns a checker result into a callback dispatch. The onSuccess and
 * onFailure methods go to CallbackManager's normal registry, and onPerSuccess and onPerFailure go
 * to the verbose one, each passing true or false as the success flag.
 */
package com.misarel.everisk.transport.callback;

import com.misarel.everisk.checkers.CheckerMsg;

public class Responder {
	
	private static Responder _instance = null;
	
	private Responder() {
	}
	
	public static synchronized Responder instance() {
		if (_instance == null) {
			_instance = new Responder();
		}
		return _instance;
	}
	
	/*
	 * 统一出口
	 */
	public void onSuccess(CheckerMsg result) {
		CallbackManager.instance().execCallback(result, true);
	}
	
	public void onFailure(CheckerMsg result) {
		CallbackManager.instance().execCallback(result, false);
	}

	public void onPerSuccess(CheckerMsg result) {
		CallbackManager.instance().execVerboseCallback(result, true);
	}
	
	public void onPerFailure(CheckerMsg result) {
		CallbackManager.instance().execVerboseCallback(result, false);
	}
}
