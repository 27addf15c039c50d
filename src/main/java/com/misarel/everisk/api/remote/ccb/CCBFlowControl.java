package com.misarel.everisk.api.remote.ccb;

import android.text.TextUtils;

import com.misarel.everisk.Agent;
import com.misarel.everisk.transport.flowcontrol.BaseFlowControl;
import com.misarel.everisk.transport.flowcontrol.FlowMode;
import com.misarel.everisk.transport.flowcontrol.IFlowControl;
import com.misarel.everisk.transport.flowcontrol.ProvinceUtil;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ShareUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CCB flow control. The custom policy is asked for on the first start, then again only once the
 * start count reaches the ticket the policy's tps gives (CalculateUtil), so a large fleet spreads
 * its questions over many starts (without tps, every start asks). The policy decides the mode:
 * keep_running false stops, a province list that lacks this device's province keeps only
 * keepalive, anything else starts fully. msg_fre sets the pause between sends.
 */
public class CCBFlowControl extends BaseFlowControl implements IFlowControl {
    static int startTimes = 0;
    private static CCBFlowControl ccbFlowControl = null;

    private CCBFlowControl() {
        try {
            startTimes = Integer.parseInt(ShareUtil.GetString(ShareUtil.K_START_TIMES, "0")) + 1;
        } catch (Exception e) {
            EveriskLog.e(e);
            startTimes = 1;
        }
        JSONObject policy = CcbRemote.getInstance().readConf();
        if (policy == null || ticketReached(policy)) {
            JSONObject newPolicy = CcbRemote.getInstance().requestPolicy();
            if (newPolicy != null) {
                policy = newPolicy;
                CalculateUtil.getInstance().resetCounter();
            }
        }
        applyPolicy(policy);
    }

    public synchronized static CCBFlowControl getInstance() {
        if (ccbFlowControl == null) {
            ccbFlowControl = new CCBFlowControl();
        }
        return ccbFlowControl;
    }

    private boolean ticketReached(JSONObject policy) {
        int m = CalculateUtil.getInstance().requestTicket(policy.optInt("tps", 0),
                policy.optDouble("base_number", 10), policy.optDouble("operand", 1), policy.optDouble("offset", 1));
        CalculateUtil.getInstance().needRequestPolicy(startTimes, m);
        return CalculateUtil.getInstance().getCanRequestPolicy();
    }

    private void applyPolicy(JSONObject policy) {
        EveriskLog.d("CCBFlowControl startTimes = " + startTimes + ", policy = " + policy);
        if (policy == null) {
            // No policy: the gateway refuses every send, so only keepalive is planned.
            setFlowMode(FlowMode.ONLY_KEEPALIVE);
            return;
        }
        CCBISendFrequencyStrategy.getInstance().setTimeToSleepBeforeNextSend(
                CalculateUtil.getInstance().transferMsgFreToDouble(policy.opt("msg_fre")));
        if (!policy.optBoolean("keep_running", true)) {
            setFlowMode(FlowMode.STOP_RUNNING);
            return;
        }
        JSONArray provinces = policy.optJSONArray("province");
        boolean inProvince = provinces == null;
        for (int i = 0; provinces != null && i < provinces.length(); i++) {
            inProvince |= getLocationCode().equals(provinces.optString(i));
        }
        setFlowMode(inProvince ? FlowMode.FULL_START : FlowMode.ONLY_KEEPALIVE);
    }

    /**
     * The city the app gave, a city code or a province name.
     */
    @Override
    public String getLocation() {
        return Agent.getAgent().getAgentConfig().city;
    }

    @Override
    public String getLocationCode() {
        String city = getLocation();
        String code = ProvinceUtil.getProvinceCodeFromCityCode(city);
        if (ProvinceUtil.OTHER_CODE.equals(code) && !TextUtils.isEmpty(city)) {
            code = ProvinceUtil.getProvinceCodeFromProv(city);
        }
        return code;
    }

    @Override
    public boolean noFlowControlOrFullStart() {
        return getFlowMode() == null || getFlowMode() == FlowMode.FULL_START;
    }

    @Override
    public boolean allowLoadAllChecker() {
        return getFlowMode() == FlowMode.FULL_START;
    }
}
