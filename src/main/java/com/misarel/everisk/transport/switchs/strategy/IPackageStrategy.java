/*
 * Switch calls packIncomingMsg with null, then with a dequeued message, and sends any non-null
 * result.
 */
package com.misarel.everisk.transport.switchs.strategy;

import com.misarel.everisk.checkers.CheckerMsg;

/**
 *         用于应用方自定义数据安全上传时的打包策略 <br>
 * 
 *         仅用于发送侧数据聚合并打包
 */
public interface IPackageStrategy {
    public int packMaxWaitInterval();
    public CheckerMsg packIncomingMsg(CheckerMsg checkerResult);
}
