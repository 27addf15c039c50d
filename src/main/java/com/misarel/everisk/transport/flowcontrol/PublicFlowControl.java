/*
 * Flow control driven by the server. A flow_control boolean read from the decrypted g_key JSON
 * decides whether it is enabled, and that answer is cached in static fields after the first call.
 * When it is enabled, the singleton's constructor registers a callback and starts in
 * keepalive-only mode. Each successful response that is not a licence response then goes through
 * dealFlowControl. There, a keep_running value of true, or no keep_running key at all, moves
 * keepalive-only mode to full start once the policy loads. A keep_running value of false stops the
 * agent.
 */
package com.misarel.everisk.transport.flowcontrol;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckPeriodManager;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.config.ConfigEngine;
import com.misarel.everisk.transport.TransportManager;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicFlowControl extends BaseFlowControl implements IFlowControl{
    /**
     * Parsed g_key JSON, kept so that decryption and parsing happen at most once. It stays null
     * when g_key is empty or parsing fails.
     */
    private static JSONObject json_g_key = null;
    // flowControlCalled 标识g_key中的流控开关是否已解析过，解析一次后直接返回缓存的isFlowControl
    private static boolean flowControlCalled = false, isFlowControl = false;
    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a half-built instance.
     */
    private static volatile PublicFlowControl publicFlowControl = null;
    /**
     * Field initializers run before this body, so callback is already set when it is registered.
     * When flow control is off, the mode stays null and noFlowControlOrFullStart returns true.
     */
    private PublicFlowControl() {
        if (isFlowControl()){
            CallbackManager.registerCallback(callback, null);
            setFlowControlQAModel();
        }
    }
    public static PublicFlowControl getInstance() {
        EveriskLog.d("PublicFlowControl getInstance called");
        if (publicFlowControl == null) {
            synchronized(PublicFlowControl.class) {
                if (publicFlowControl == null) {
                    publicFlowControl = new PublicFlowControl();
                }
            }
        }
        return publicFlowControl;
    }
    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public String getLocationCode() {
        return null;
    }

    public boolean canStart(){
        return true;
    }
    public boolean isFlowControl() {
        // 已解析过g_key时直接返回上次的结果
        if (PublicFlowControl.flowControlCalled) {
            return PublicFlowControl.isFlowControl;
        }

        try {
            final String keyFlowControl = "flow_control";
            // The static flag and JSON are shared by all callers, so g_key is fetched and
            // decrypted only on the first call.
            if (json_g_key == null) {
                String g_key = ReflectManager.getG_key();
                // A missing or empty g_key means flow control is disabled, and that result is
                // cached at once.
                if (g_key == null || "".equals(g_key)) {
                    isFlowControl = false;
                    PublicFlowControl.flowControlCalled = true;
                    return false;
                }
                String jsonKey = ReflectManager.decrypt(g_key);
                json_g_key = new JSONObject(jsonKey);
            }
            // Only a flow_control value that reads as true enables flow control. A missing key or
            // false leaves it disabled.
            if (json_g_key.has(keyFlowControl)) {
                if (json_g_key.getBoolean(keyFlowControl)) {
                    PublicFlowControl.isFlowControl = true;
                }
            }
        } catch (Exception e) {
            // A decrypt or JSON failure leaves isFlowControl false. The flag below is still set,
            // so the failure is never retried.
            EveriskLog.e(e);
        }

        // 标记已解析过g_key，下次不用再解析
        PublicFlowControl.flowControlCalled = true;
        return PublicFlowControl.isFlowControl;
    }
    public boolean canStart(String province){
        return  false;
    }
    // 开启流控且尚未设置模式时，进入只发送keepalive的模式
    public void setFlowControlQAModel() {
        // Only moves from the null mode, so a later call cannot pull a FULL_START or STOP_RUNNING
        // mode back to keepalive-only.
        if(isFlowControl() && getFlowMode() == null)
            setFlowMode(FlowMode.ONLY_KEEPALIVE);
    }
    @Override
    public boolean noFlowControlOrFullStart() {
        // A null mode counts as no flow control, which is the case whenever flow control is
        // disabled.
        return getFlowMode() == null || getFlowMode() == FlowMode.FULL_START;
    }
    @Override
    public boolean allowLoadAllChecker() {
        // Depends only on the g_key setting, not on the current mode, so even after FULL_START not
        // all checkers are allowed to load.
        return !isFlowControl();
    }
    @Override
    public void dealFlowControl(CheckerMsg result) {
        EveriskLog.d("dealFlowControl method called checkerName = " + result.checkerName);
        try {
            String strResponse = result.getResponsePlainText();
            // A null plain-text response becomes an empty object, which takes the no-keep_running
            // branch below.
            JSONObject responseJson = strResponse != null ? new JSONObject(strResponse):new JSONObject();
            if(responseJson.has("keep_running")) {
                boolean keep_running = responseJson.getBoolean("keep_running");
                // keep_running true only matters while in keepalive-only mode: it switches to full
                // start and restarts the checker engine, as Agent.init does, only with a valid licence.
                if(keep_running && getFlowMode() == FlowMode.ONLY_KEEPALIVE && ConfigEngine.getInstance().loadPolicy()) {
                    // If loadPolicy returns false, the mode stays ONLY_KEEPALIVE and a later
                    // response can try again.
                    setFlowMode(FlowMode.FULL_START);
                    CheckerEngine.getInstance().start(true);
                }
                // Stop sequence: mark STOP_RUNNING, clear the global enable flag so
                // BaseController.filter refuses, block server requests, then change all checkers'
                // periods.
                if(!keep_running) {
                    EveriskLog.d("dealFlowControl keep_running = false");
                    setFlowMode(FlowMode.STOP_RUNNING);
                    Agent.setGlobalEnable(false);
                    TransportManager.disableServerRequest();
                    EveriskLog.d("dealFlowControl has stopped message sending");
                    CheckPeriodManager.modifyAllCheckersPeriod();
                }
            } else {
                EveriskLog.d("dealFlowControl method key not contains keep_running");
                // A response without keep_running is handled like keep_running true.
                if(getFlowMode() == FlowMode.ONLY_KEEPALIVE && ConfigEngine.getInstance().loadPolicy()) {
                    setFlowMode(FlowMode.FULL_START);
                    CheckerEngine.getInstance().start(true);
                }
            }
        } catch(JSONException e){
            EveriskLog.e(e);
        }
    }
    private ICallback callback = new ICallback(){
        @Override
        public void onSuccess(CheckerMsg result) {
            // Licence responses are ignored here. This runs only while flow control is enabled,
            // although the callback is only ever registered in that case.
            if(result != null && isFlowControl() && !result.checkerName.equals("license")) {
                dealFlowControl(result);
            }
        }
        @Override
        public void onFailure(CheckerMsg result) {

        }
    };

}
