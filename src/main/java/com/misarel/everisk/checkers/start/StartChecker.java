package com.misarel.everisk.checkers.start;

import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.start.impl.MakeStartMsg;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

public class StartChecker extends OneTimeChecker {

    public StartChecker() {
        super("startup");
    }

    @Override
    public void check() {

        // A null or empty start message is skipped, so this one-time check uploads nothing.
        JSONObject procMsg = MakeStartMsg.getInstance().getStartMsg();
        if(procMsg == null || procMsg.length() == 0){
            EveriskLog.d("StartChecker getStartMsg is null ,stop");
            return;
        }

        push("upload", "start", procMsg.toString());
    }

}
