/*
 * Process-wide priority queue of CheckerMsg waiting to be sent. It tells Persistence when a
 * message is added and when a dequeue finds the queue empty.
 */
package com.misarel.everisk.transport.storage;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.storage.persistence.Persistence;
import com.misarel.everisk.util.Utils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Pipeline {
	private static Pipeline _instance;
	/**
	 * PriorityBlockingQueue orders by natural ordering, so CheckerMsg must be Comparable.
	 */
	private PriorityBlockingQueue<CheckerMsg> _msgQueue;

	private Pipeline() {
		_msgQueue = new PriorityBlockingQueue<CheckerMsg>();
	}

	public static synchronized Pipeline instance() {
		if (_instance == null) _instance = new Pipeline();
		return _instance;
	}

	public boolean allowToEnqueue() {
		return !Utils.isOffLine();
	}

	public boolean enqueue(CheckerMsg msg) {
		Persistence.instance().pipelineAcceptNewMsg(msg);
		// The queue is unbounded, so offer does not refuse a message. Persistence is told before
		// the message is queued.
		return _msgQueue.offer(msg);
	}

	public CheckerMsg dequeue(Integer waitSec) throws InterruptedException {
		if (_msgQueue.size() == 0) Persistence.instance().pipelineBecomeEmpty();
		CheckerMsg res;
		// A null or negative waitSec blocks until a message arrives. A value of 0 returns at once,
		// or null if the queue is empty. A value of 5 waits up to five seconds and returns null on
		// timeout.
		if(waitSec == null || waitSec < 0)
			res = _msgQueue.take();
		else if(waitSec == 0)
			res = _msgQueue.poll();
		else
			res = _msgQueue.poll(waitSec, TimeUnit.SECONDS);
		return res;
	}
}
