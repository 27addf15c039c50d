/*
 * Asks the CCB gateway whether a message may be sent, and after a refusal stays silent for five
 * minutes before asking again. startTime marks the start of the silence, and isAllowAskGateWay
 * opens again once PERIOD has passed.
 */
package com.misarel.everisk.api.remote.ccb;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.switchs.strategy.IGatewayStrategy;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

public class CCBGateWayStrategy implements IGatewayStrategy {
    private static CCBGateWayStrategy ccbGateWayStrategy = null;
    private boolean isAllowAskGateWay = false;
    /**
     * When false, a refusal does not start a silence period; it is set through
     * setAskGateWayInnerError.
     */
    private boolean askGateWayInnerError = true;
    private static long startTime = 0;
    /**
     * Size in characters above which a warning is logged.
     */
    private static final int  MES_MAX_SIZE = 204800;
    /**
     * Five minutes, 300000 ms.
     */
    private static final long PERIOD = 5 * 60 * 1000;

    private CCBGateWayStrategy() {

    }

    public synchronized static CCBGateWayStrategy getInstance() {
        if (ccbGateWayStrategy == null) {
            ccbGateWayStrategy = new CCBGateWayStrategy();
        }
        return ccbGateWayStrategy;
    }

    /**
     * 网关问询，加入网关的5分钟问询策略
     */
    @Override
    public boolean isGatewayAllowToSend(CheckerMsg checkerMsg) {
        String messageWithHeader = checkerMsg.messageWithHeader();
        boolean pass2Gateway = false;
        int messageSize = messageWithHeader.length();
        EveriskLog.d("RiskStub.ccb filter message = " + messageWithHeader + " , messageSize = " + messageSize);
        // Only logged; an oversized message still goes through the steps below.
        if (messageSize > MES_MAX_SIZE) {
            EveriskLog.d("RiskStub.ccb filter message size too large , will not send");
        }

        // startTime starts at 0, so the first call may always ask. Example: refused at 1000000 ms,
        // a call at 1200000 ms gives 200000 < 300000, so no query is made and false is returned.
        if ((System.currentTimeMillis() - startTime) >= PERIOD) {
            EveriskLog.d("RiskStub.ccb.filter start = " + startTime + ", not be refused or now - start > 5min , askGateway can go on ");
            isAllowAskGateWay = true;
        } else {
            EveriskLog.d("RiskStub.ccb.filter start = " +  startTime + ", be refused and now - start < 5min , askGateway can not go on ; message = " + messageWithHeader);
            EveriskLog.e("In silent state") ;
        }

        // 向网关问询是否允许发送，被拒绝时进入静默期
        JSONObject customPolicy = CcbRemote.getInstance().readConf();
        // Without a CCB config the gateway is not asked, the result is false and no silence
        // starts.
        if (null != customPolicy && isAllowAskGateWay) {
            pass2Gateway = CcbRemote.getInstance().ccbMsgQA(messageWithHeader);
            if (!pass2Gateway && askGateWayInnerError) {
                isAllowAskGateWay = false;
                startTime = System.currentTimeMillis();
            }
        }
        return pass2Gateway;
    }

    public void setAskGateWayInnerError(boolean askGateWayInnerError) {
        this.askGateWayInnerError = askGateWayInnerError;
    }
}
