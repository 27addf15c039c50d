/*
 * Runs the sending loop on its own thread. Each pass waits until server requests are enabled and
 * asks the package strategy for a packed message. If none is ready, it dequeues one message from
 * Pipeline and offers it to the packer. A packed message that passes the gateway check is sent
 * through the send strategy. Success is reported to Responder and followed by the sleep the
 * frequency strategy asks for. Failure is reported and retried with a linearly growing, capped
 * delay. Retry settings are read once, when the singleton is built. Exceptions in a pass are
 * logged and the loop continues.
 */
package com.misarel.everisk.transport.switchs;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.TransportManager;
import com.misarel.everisk.transport.callback.Responder;
import com.misarel.everisk.transport.storage.Pipeline;
import com.misarel.everisk.transport.switchs.strategy.IPackageStrategy;
import com.misarel.everisk.transport.switchs.strategy.StrategyManager;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.LogKey;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Switch {

    private static Switch _instance;
    /**
     * Last sleep between sends, in millis. It is used only by this loop.
     */
    private long sendFreqInMillis;
    
    private boolean needRetry;
    private int retryInitInterval;
    private int retryMaxInterval;
    private int retryStepInterval;
    private int retryMaxCount;

    /**
     * Null when the packer reports a negative wait. It is used only in the log line below.
     */
    private Integer maxWaitSec;
    
    public synchronized static Switch instance() {
        if (_instance == null)
            _instance = new Switch();
        return _instance;
    }
    
    private Switch() {
    	List<Integer> retry = StrategyManager.instance().retryStrategy().retryInterval();
    	if (retry == null) {
    		needRetry = false;
    	} else {
    		needRetry = true;
    		// Expects four values in order: init, step, max and count, with the first three in
    		// seconds. A count of zero or less becomes Integer.MAX_VALUE, so retries never stop.
    		// The built-in default is 10, 10, 900, -1.
    		retryInitInterval = retry.get(0);
    		retryStepInterval = retry.get(1);
    		retryMaxInterval = retry.get(2);
    		retryMaxCount = retry.get(3) > 0 ? retry.get(3) : Integer.MAX_VALUE;
    	}
    	
        int waitTime = StrategyManager.instance().packageStrategy().packMaxWaitInterval(); 
        maxWaitSec = waitTime < 0 ? null : waitTime;
        EveriskLog.i(String.format(Locale.CHINA, 
        		"Switch strategy: pack wait second [%ds] , need retry [%s](init:%ds, step:%ds, max:%ds, count:%d).", 
        		maxWaitSec, needRetry, retryInitInterval, retryStepInterval, retryMaxInterval, retryMaxCount));
    }
    
    /**
     * Must be called after instance(), because the thread reads the static _instance. Each call
     * starts another loop thread.
     */
    public void start() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Switch._instance.runForever();
            }
        }).start();
    }
    
    private void runForever() {
        while (true) {
            try {
                runForTask();
            } catch (Exception e) {
                EveriskLog.w("error in runForever : " + e);
                e.printStackTrace();
            }
        }
    }

    private void runForTask() throws Exception {
        TransportManager.waitForServerRequestEnabled();
        IPackageStrategy packager = StrategyManager.instance()
                .packageStrategy();
        CheckerMsg packedMsg = StrategyManager.instance().packageStrategy()
                .packIncomingMsg(null);
        if (packedMsg == null) {
            // Blocks in Pipeline for the packer's wait interval, as Pipeline interprets that
            // value.
            CheckerMsg oneMsg = Pipeline.instance().dequeue(packager.packMaxWaitInterval());
            packedMsg = StrategyManager.instance().packageStrategy()
                    .packIncomingMsg(oneMsg);
        }
        // A null packed message or a gateway refusal ends the pass. The message is then dropped
        // without being reported to Responder.
        if (packedMsg == null || !StrategyManager.instance().gatewayStrategy().isGatewayAllowToSend(packedMsg))
            return;           

        for (int step = 0;; step++) {
            boolean sendSucc = StrategyManager.instance()
                    .sendStrategy().send(packedMsg);
            if (sendSucc) {
                Responder.instance().onSuccess(packedMsg);
                EveriskLog.key(LogKey.SendRequestSuccess);
                double sleepSeconds = StrategyManager.instance()
                        .sendFrequencyStrategy().getTimeToSleepBeforeNextSend();
                sendFreqInMillis = (long)(1000 * sleepSeconds);
                if (sendFreqInMillis > 0) {
                    EveriskLog.d("Switch strategy : sendFreqInMillis : " + sendFreqInMillis);
                    TimeUnit.MILLISECONDS.sleep(sendFreqInMillis);
                }
                return;
            } else {
                Responder.instance().onFailure(packedMsg);
                EveriskLog.key(LogKey.SendRequestFailed);
                // step counts the failures before this one, so up to retryMaxCount + 1 attempts
                // are made. Example: a count of 3 gives attempts at steps 0 to 3.
                if (!needRetry || step >= retryMaxCount)
                    return;
                // Example with the defaults 10, 10, 900: waits are 10s, 20s, 30s and so on,
                // reaching the 900s cap at step 89 and staying there.
                int waitTime = retryInitInterval + retryStepInterval * step;
                if (waitTime > retryMaxInterval)
                	waitTime = retryMaxInterval;
                TimeUnit.SECONDS.sleep(waitTime);
            }
        }
    }
}
