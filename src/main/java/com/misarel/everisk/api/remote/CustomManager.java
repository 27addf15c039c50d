/*
 * Static access points for transport code; each one forwards to the CustomFactory singleton, which
 * is created on first use.
 */
package com.misarel.everisk.api.remote;

import com.misarel.everisk.transport.controller.IController;
import com.misarel.everisk.transport.flowcontrol.IFlowControl;
import com.misarel.everisk.transport.switchs.strategy.IGatewayStrategy;
import com.misarel.everisk.transport.switchs.strategy.IPackageStrategy;
import com.misarel.everisk.transport.switchs.strategy.IRetryStrategy;
import com.misarel.everisk.transport.switchs.strategy.ISendFrequencyStrategy;
import com.misarel.everisk.transport.switchs.strategy.ISendStrategy;

/**
 * 
 * 生产策略的集中管理类。提供以下能力接口： 
 * 1.命令通道 控制器
 * 2.流控策略接口
 * 3. 包判断及发送策略
 *
 */
public class CustomManager {
    /**
     * 下载控制器
     */
    public static IController downloadController() {
        // The download, keepalive and upload controllers all return the same factory controller,
        // which is null in public mode.
        return CustomFactory.getInstance().createController();
    }

    /**
     * 心跳控制器
     */
    public static IController keepaliveController() {
        return CustomFactory.getInstance().createController();
    }

    /**
     * 信息上传控制器
     */
    public static IController uploadController() {
        return CustomFactory.getInstance().createController();
    }

    public static IPackageStrategy packageStrategy() {
        // Returns whatever the factory set for the current SDK type; null in public mode.
        return CustomFactory.getInstance().createPackageStrategy();
    }

    public static IRetryStrategy retryStrategy() {
        return CustomFactory.getInstance().createRetryStrategy();
    }

    public static ISendStrategy sendStrategy() {
        // Always null; no send strategy is produced.
        return null;
    }

    public static ISendFrequencyStrategy sendFrequencyStrategy() {
        // Null unless the CCB type was active when the factory was first built.
        return CustomFactory.getInstance().createISendFrequencyStrategy();
    }

    public static IFlowControl flowControlStrategy() {
        // In public mode this is the only non-null strategy.
        return CustomFactory.getInstance().createFlowControl();
    }

    public static IGatewayStrategy gatewayStrategy() {
        return CustomFactory.getInstance().createGateWayStrategy();
    }
}
