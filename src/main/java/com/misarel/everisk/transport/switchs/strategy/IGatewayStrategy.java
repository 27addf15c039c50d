/*
 * Decides for each packed message whether Switch sends it; false drops that message.
 */
package com.misarel.everisk.transport.switchs.strategy;

import com.misarel.everisk.checkers.CheckerMsg;

/**
 *         用于接入方从业务上控制数据上传与否
 */
public interface IGatewayStrategy {
    public boolean isGatewayAllowToSend(CheckerMsg checkerResult);
}
