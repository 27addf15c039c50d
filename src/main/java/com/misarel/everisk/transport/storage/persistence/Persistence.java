/*
 * Buffers checker messages that must be kept until sent, writes them to CheckerDB in batches, and
 * deletes their stored copies when a success callback arrives. pipelineAcceptNewMsg adds a message
 * to a shared set, moves the flush deadline five seconds ahead and schedules flushTask on a
 * single-thread executor. flushTask writes only once the latest deadline has passed or more than
 * five messages are waiting. The callback registered in the constructor drops sent messages from
 * the set and deletes their rows. pipelineBecomeEmpty reloads up to ten stored messages and hands
 * them to TransportManager for sending.
 */
package com.misarel.everisk.transport.storage.persistence;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.TransportManager;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Persistence {


    private static Persistence _instance;
    
    /**
     * Messages accepted but not yet written. Every check-then-act on it also locks the set itself,
     * because the synchronized wrapper guards only single calls.
     */
    private final Set<CheckerMsg> _toPersistSet = Collections.synchronizedSet(new HashSet<CheckerMsg>());
    
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private static final int FLUSH_DELAY = 5;
    private static final int MAX_NUMBER_WAIT_FLUSH = 5;
    
    /**
     * Deadline in epoch millis. Each accepted message moves it forward, so a steady stream of
     * messages postpones the flush until more than MAX_NUMBER_WAIT_FLUSH are waiting.
     */
    private volatile long expectFlushTime = 0;
    
    private Persistence() {
        CallbackManager.registerCallback(persistTask, null);
    }

    private Runnable flushTask = new Runnable(){
        
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Every accept schedules its own run, so runs that fire before the newest deadline do
            // nothing. Example: messages at t=0 and t=3s give a deadline of t=8s, so the run at
            // t=5s skips and the run at t=8s writes both, unless six or more were waiting by t=5s.
            if (currentTime >= expectFlushTime || _toPersistSet.size() > MAX_NUMBER_WAIT_FLUSH)
                doFlush();
        }
    };
    
    private void doFlush() { 
        synchronized (_toPersistSet) {
            if (0 == _toPersistSet.size())
                return;
            // Messages are marked persisted and cleared only when the batch write reports success.
            // On failure they stay in the set for the next run.
            if (CheckerDB.instance().addCheckerMsg(_toPersistSet)) {
                for (CheckerMsg msg : _toPersistSet) {
                    EveriskLog.d("flush to db " + msg.id);
                    msg.setPersisted(true);
                }
                _toPersistSet.clear();
            }
        }
    }
    
    private ICallback persistTask = new ICallback(){

        @Override
        public void onSuccess(CheckerMsg result) {
            // Removing the message from the set stops a pending flush from writing a message that
            // has already been sent.
            if (result.needPersist) {
                synchronized (_toPersistSet) {
                    if (_toPersistSet.contains(result)) {
                        _toPersistSet.remove(result);
                    }
                    if (result.isPersisted()) {
                        // If the delete fails, the persisted flag stays set.
                        if (CheckerDB.instance().deleteCheckerMsg(result)) {
                            result.setPersisted(false);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(CheckerMsg result) {
        }
    };
    
    
    public synchronized static Persistence instance() {
        if (_instance == null)
            _instance = new Persistence();
        return _instance;
    }

    public void pipelineAcceptNewMsg(CheckerMsg checkerMsg) {
        // 如果选择了不落盘, 就不缓存, 如果选择了不在队列中放消息, 也不缓存
        if (TransportManager.notAllowInQuene())
            return;
        // Already-persisted messages, such as ones reloaded by pipelineBecomeEmpty, are not queued
        // again, so they are not written twice.
        if (!checkerMsg.needPersist || checkerMsg.isPersisted())
            return;
        synchronized (_toPersistSet) {
            EveriskLog.d("receive message to persist " + checkerMsg.id);
            _toPersistSet.add(checkerMsg);
            expectFlushTime = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(FLUSH_DELAY, TimeUnit.SECONDS);
            executor.schedule(flushTask, FLUSH_DELAY, TimeUnit.SECONDS);
        }
    }
    
    public void pipelineBecomeEmpty() {
        // 队列为空时, 每次从数据库取10条尝试发出去
        if (TransportManager.notAllowSendMsgFromCache())
            return;
        // At most ten rows per call. A null result is treated as nothing to send.
        List<CheckerMsg> msgList = CheckerDB.instance().loadCheckerMsg(10);
        if (msgList != null) {
            for (CheckerMsg msg : msgList) {
                TransportManager.sendMsg(msg);
            }
        }
    }

    
}
