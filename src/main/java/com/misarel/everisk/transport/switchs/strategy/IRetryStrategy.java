package com.misarel.everisk.transport.switchs.strategy;

import java.util.List;

/**
 *         用于应用方自定义数据安全上传时的重试策略 <br>
 * 
 *         返回 [初始间隔, 步进, 最大间隔, 最大次数] (秒), null 表示不重试
 */
public interface IRetryStrategy {
	/**
	 * Switch reads four entries by index from any non-null list.
	 */
	public List<Integer> retryInterval();
}
