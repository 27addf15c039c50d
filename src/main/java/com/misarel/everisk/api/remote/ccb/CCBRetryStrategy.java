/*
 * Lazily created singleton retry strategy whose retryInterval returns null rather than a list of
 * intervals.
 */
package com.misarel.everisk.api.remote.ccb;

import com.misarel.everisk.transport.switchs.strategy.IRetryStrategy;

import java.util.List;

/**
 * 默认不重发
 */
public class CCBRetryStrategy implements IRetryStrategy {

    private static CCBRetryStrategy ccbRetryStrategy = null;

    private CCBRetryStrategy() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CCBRetryStrategy getInstance() {
        if (ccbRetryStrategy == null) {
            ccbRetryStrategy = new CCBRetryStrategy();
        }
        return ccbRetryStrategy;
    }

    @Override
    public List<Integer> retryInterval() {
        return null;
    }

}
