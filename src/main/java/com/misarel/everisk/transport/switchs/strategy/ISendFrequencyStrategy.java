/*
 * After each successful send, Switch reads this sleep and converts the seconds to whole
 * milliseconds.
 */
package com.misarel.everisk.transport.switchs.strategy;

/**
 *         用于应用方自定义数据安全上传时的发送频率策略 <br>
 * 
 *         仅用于发送侧频繁防止  <br>
 */
public interface ISendFrequencyStrategy {
    void setTimeToSleepBeforeNextSend(double seconds);
    /**
     * 返回必须休眠的秒数,0表示不休眠
     */
    double getTimeToSleepBeforeNextSend();
}
