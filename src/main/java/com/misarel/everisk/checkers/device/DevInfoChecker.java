/*
 * Collects device information through Utils.getDevInfo() and pushes it for upload. Both check()
 * and flush() do this.
 */
package com.misarel.everisk.checkers.device;

import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.util.ShareUtil;
import com.misarel.everisk.util.Utils;

import org.json.JSONObject;

/**
 * <p>Description:客户端设备信息数据采集模块</p>
 */
public class DevInfoChecker extends OneTimeChecker {
	public static final String CHECK_NAME = "dev_info";
	/**
	 * 构造方法
	 */
	public DevInfoChecker() {
		super(CHECK_NAME);
	}

	/**
     * 下发执行命令
     */
	@Override
	public void flush() {
        super.flush();
        // After the base flush and start(), the device info is collected again right away rather
        // than waiting for a later check.
        start();
        check();
    }
	
	/**
     * 提交数据到缓存队列
     */
	@Override
	public void check() {
		// Locking on this stops concurrent calls from interleaving the push with the stored-copy
		// check.
		synchronized (this) {
			JSONObject jData = Utils.getDevInfo();// 获取客户端设备信息
			if (jData != null && jData.length() != 0) {
				push("upload", "devinfo", jData.toString());
				// Only the first non-empty result is saved under K_MSG_DEV, and a value already
				// stored is never overwritten.
				JSONObject jDev = ShareUtil.GetJSONObject("K_MSG_DEV", null);
				if (jDev == null) {
					ShareUtil.SetJSONObject("K_MSG_DEV", jData);					
				}
			}
		}
	}
}
