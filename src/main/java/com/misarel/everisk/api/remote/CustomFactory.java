/*
 * Builds the transport strategy objects, once per process, according to the agent's current SDK
 * type and hands them out through getters. getInstance creates the factory and calls initFactory,
 * which fills the static fields. A public type, or none set, gets only a flow control. The CCB
 * type gets the CCB controller, flow control, gateway, retry, send-frequency and package
 * strategies. The getters just return those fields, so any of them may be null.
 */
package com.misarel.everisk.api.remote;

import com.misarel.everisk.Agent;
import com.misarel.everisk.api.remote.ccb.CCBController;
import com.misarel.everisk.api.remote.ccb.CCBFlowControl;
import com.misarel.everisk.api.remote.ccb.CCBGateWayStrategy;
import com.misarel.everisk.api.remote.ccb.CCBISendFrequencyStrategy;
import com.misarel.everisk.api.remote.ccb.CCBPackageStrategy;
import com.misarel.everisk.api.remote.ccb.CCBRetryStrategy;
import com.misarel.everisk.transport.controller.IController;
import com.misarel.everisk.transport.flowcontrol.IFlowControl;
import com.misarel.everisk.transport.flowcontrol.PublicFlowControl;
import com.misarel.everisk.transport.switchs.strategy.IGatewayStrategy;
import com.misarel.everisk.transport.switchs.strategy.IPackageStrategy;
import com.misarel.everisk.transport.switchs.strategy.IRetryStrategy;
import com.misarel.everisk.transport.switchs.strategy.ISendFrequencyStrategy;
import com.misarel.everisk.util.EveriskLog;

/**
 * 
 * 生产策略的工厂类。提供以下能力接口： 
 * 1.命令通道 控制器
 * 2.流控策略接口
 * 3. 包判断及发送策略
 *
 */
public class CustomFactory {
	private static CustomFactory customFactory = null;
	private static IFlowControl iFlowControl = null;
	private static IController iController = null;
	private static IGatewayStrategy iGatewayStrategy = null;
	private static IRetryStrategy iRetryStrategy = null;
	private static ISendFrequencyStrategy iSendFrequencyStrategy = null;
	private static IPackageStrategy iPackageStrategy = null;
	private CustomFactory() {
	}

	public synchronized  static CustomFactory getInstance() {
		if (customFactory == null) {
			// The instance is stored before initFactory runs because initFactory calls getInstance
			// again; the synchronized lock is reentrant and the inner call sees a non-null
			// instance, so there is no recursion.
			customFactory = new CustomFactory();
			initFactory();
		}
		return customFactory;
	}

	public static void initFactory() {
		EveriskLog.d("initFactory called");

		try {
			if(CustomFactory.getInstance().isPublicModel()){
				EveriskLog.d("initFactory public");
				// The retry and send-frequency fields are not touched in this branch, so on the
				// first run they stay null.
				iController = null;
				iFlowControl = PublicFlowControl.getInstance();
				iGatewayStrategy = null;
				iPackageStrategy = null;
			}else if (CustomFactory.getInstance().isCCBModel()){
				iController = CCBController.getInstance();
				iFlowControl = CCBFlowControl.getInstance();
				iGatewayStrategy = CCBGateWayStrategy.getInstance();
				iRetryStrategy = CCBRetryStrategy.getInstance();
				iSendFrequencyStrategy = CCBISendFrequencyStrategy.getInstance();
				// Unlike the others, the package strategy is a new object each time initFactory
				// runs.
				iPackageStrategy = new CCBPackageStrategy();
			}

		} catch (Exception e) {
			EveriskLog.e(e);
		}
	}

	public IFlowControl createFlowControl() {
		return iFlowControl;
	}


	public IController createController() {
		return iController;
	}

	public IGatewayStrategy createGateWayStrategy() {
		return iGatewayStrategy;
	}

	public IRetryStrategy createRetryStrategy() {
		return iRetryStrategy;
	}

	public IPackageStrategy createPackageStrategy() {
		return iPackageStrategy;
	}

	public ISendFrequencyStrategy createISendFrequencyStrategy() {
		return iSendFrequencyStrategy;
	}

	public boolean isCCBModel() {
		return Agent.CustomType.CCB.toString().equals(Agent.getAgent().getCurrentSdkType());
	}

	public boolean isPublicModel() {
		// A missing SDK type counts as public, so initFactory checks public mode first.
		return Agent.getAgent().getCurrentSdkType() == null || Agent.CustomType.PUBLIC.toString().equals(Agent.getAgent().getCurrentSdkType());
	}
}
