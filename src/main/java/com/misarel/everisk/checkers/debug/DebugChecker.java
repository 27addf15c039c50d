/*
 * Polls for a debugger on a background thread and reports the first detection once. Each check()
 * call starts its own thread. That thread asks the DebugDetect singleton every 3 seconds. On a hit
 * it builds a JSON record from the singleton's type, reason and port fields, pushes it, and the
 * thread ends.
 */
package com.misarel.everisk.checkers.debug;

import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.debug.impl.DebugDetect;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

/**
 * <p>Description:调试信息数据采集模块</p>
 */
public class DebugChecker extends OneTimeChecker {

	/**
	 * 构造方法
	 */
	public DebugChecker() {
		super("debug");
	}
	
	/**
     * 提交数据到缓存队列
     */
	@Override
	public void check() {
		// The thread loops until a push succeeds. If building or pushing the record throws, it
		// keeps polling and retries on a later pass.
		new Thread() {
            public void run() {
            	EveriskLog.i("debug checker thread start");
                while (true) {
                    boolean isDebug = DebugDetect.getInstance().captureDebugFlag();
                    if (isDebug) {
                        // 上报失败时继续轮询重试
                        try {
                            JSONObject jData = new JSONObject();
                            jData.put("type", DebugDetect.getInstance().type);
                            jData.put("reason", DebugDetect.getInstance().reason);
                            // A port of 0 is treated as unknown, so the "port" key is left out of
                            // the record.
                            if (DebugDetect.getInstance().port != 0)
                                jData.put("port", DebugDetect.getInstance().port);
                            
                            push("upload", "debug", jData.toString());
                            EveriskLog.i("debug checker thread finish");
                            return;
                        } catch (Exception e) {
                            EveriskLog.e("processData->Error", e);
                        }
                    }
                    try {
                        // This 3-second pause runs after every pass that does not return, whether
                        // it found nothing or failed to report.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
	}
}
