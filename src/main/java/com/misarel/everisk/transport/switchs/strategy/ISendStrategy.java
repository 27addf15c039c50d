/*
 * Switch calls send once per attempt; false counts as a failure and may trigger a retry.
 */
package com.misarel.everisk.transport.switchs.strategy;

import com.misarel.everisk.checkers.CheckerMsg;

/**
 *         用于应用方自定义数据安全上传时的发送策略 <br>
 * 
 *         仅用于发送侧实现 <br>
 */
public interface ISendStrategy {
	public boolean send(CheckerMsg checkerResult);
}
