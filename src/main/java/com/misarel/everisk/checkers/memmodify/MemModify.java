/*
 * Runs a one-time memory modification check by passing the current process id to FR.no, and gives
 * the code that detects a tampered file a way to report it. check() only logs the native result.
 * sendModifyMsg() is the separate reporting path, and it builds one small JSON body for each file
 * event before pushing it as an "upload" of type "modify".
 */
package com.misarel.everisk.checkers.memmodify;

import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.FR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MemModify 
 * @Description: 内存修改检测
 */
public class MemModify extends OneTimeChecker {
	
	
    public MemModify() {
        super("modify");
    }

    @Override
    public void check() {
        EveriskLog.d("memModify check method called");
    	// The boolean is only logged; a false result neither stops nor retries the checker.
    	boolean result = initMemInotify();
    	EveriskLog.d("memModify native method called result : " + result);
    }
    
    /**
     * 初始化内存检测
     *
     * @return true => 成功检测
     */
    public boolean initMemInotify() {
        return FR.no(android.os.Process.myPid());
    }
    
    /**
     * @Title: sendModifyMsg 
     * @Description: 发送发生篡改行为的文件
     * @param modifyFile 文件名
     * @param event 发生事件 
     */
    public void sendModifyMsg(String modifyFile, String event) {
    	try {
    		EveriskLog.d("memModify sendModifyMsg method , the file : [" + modifyFile + "] happen event : [" + event + "]");
	    	JSONObject modifyJson = new JSONObject();
	    	modifyJson.put("subtype", event);
			modifyJson.put("file", modifyFile);
	        push("upload", "modify", modifyJson.toString());
    	} catch (JSONException e) {
    		// On a JSONException the report is dropped after logging, and nothing is pushed.
    		EveriskLog.e(e);
    	}
    }
    
}
