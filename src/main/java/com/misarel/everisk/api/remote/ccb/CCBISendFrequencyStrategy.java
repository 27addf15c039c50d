/*
 * Holds one shared interval to wait before the next send, stored and returned unchanged. The
 * single instance is created on the first getInstance call.
 */
package com.misarel.everisk.api.remote.ccb;

import com.misarel.everisk.transport.switchs.strategy.ISendFrequencyStrategy;

public class CCBISendFrequencyStrategy implements ISendFrequencyStrategy {
    private static CCBISendFrequencyStrategy ccbiSendFrequencyStrategy = null;
    /**
     * Starts at 0 until setTimeToSleepBeforeNextSend stores a value.
     */
    private double sendFrequencyTime = 0;

    private CCBISendFrequencyStrategy() {

    }

    public static CCBISendFrequencyStrategy getInstance() {
        if (ccbiSendFrequencyStrategy == null) {
            ccbiSendFrequencyStrategy = new CCBISendFrequencyStrategy();
        }
        return ccbiSendFrequencyStrategy;
    }

    /**
     * 查询发送时间间隔
     * @return  时间间隔
     */
    @Override
    public double getTimeToSleepBeforeNextSend() {
        return sendFrequencyTime;
    }

    /**
     * 设置发送时间间隔
     * @param sendFrequencyTime 发送时间间隔
     */
    @Override
    public void setTimeToSleepBeforeNextSend(double sendFrequencyTime) {
        // No range check: any value, including a negative one, is kept as given.
        this.sendFrequencyTime = sendFrequencyTime;
    }

}
