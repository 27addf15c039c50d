package com.misarel.everisk.api.remote.ccb;

import com.misarel.everisk.Agent;
import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;
import com.misarel.everisk.util.ShareUtil;
import com.misarel.everisk.util.SysHelper;
import com.misarel.everisk.util.Utils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * CCB custom protocol. Every request goes to the common transaction route as
 * {"txcode": code, "data": loader-encoded (ccbMessageEncode) compressed body}, and every reply
 * comes back in the same frame. The custom policy (kept under K_FLOW_CONTROL) and the gateway
 * question are asked directly, outside the send queue, because the gateway refuses every queued
 * message until a policy exists.
 */
public class CcbRemote {
    static final String TX_ROUTE = "/NCCB/CCBCommonTXRoute";
    static final String TXCODE_POLICY = "policy";
    static final String TXCODE_GATEWAY = "gateway";
    private static final String KEY_TXCODE = "txcode";
    private static final String KEY_DATA = "data";

    private static CcbRemote ccbRemote = null;

    private CcbRemote() {
    }

    public synchronized static CcbRemote getInstance() {
        if (ccbRemote == null) {
            ccbRemote = new CcbRemote();
        }
        return ccbRemote;
    }

    /**
     * The transaction code names the controller: download and keepalive keep their own codes,
     * every other protocol type is an upload.
     */
    public String getSendTxcode(String message) {
        String protolType = null;
        try {
            protolType = new JSONObject(message).optString("protol_type");
        } catch (Exception e) {
            EveriskLog.e("ccb txcode exception " + e);
        }
        if ("download".equals(protolType) || "keepalive".equals(protolType)) {
            return protolType;
        }
        return "upload";
    }

    public String getSendPrococal(String txcode, String body) {
        JSONObject frame = new JSONObject();
        try {
            frame.put(KEY_TXCODE, txcode);
            frame.put(KEY_DATA, ReflectManager.ccbMessageEncode(body));
        } catch (Exception e) {
            EveriskLog.e("ccb frame exception " + e);
        }
        return frame.toString();
    }

    /**
     * Returns the compressed body carried by a reply frame, null when the frame has none.
     */
    public String decode(String response) {
        try {
            JSONObject frame = new JSONObject(response);
            if (frame.has(KEY_DATA)) {
                return ReflectManager.ccbMessageDecode(frame.getString(KEY_DATA));
            }
            EveriskLog.w("ccb reply without data: " + response);
        } catch (Exception e) {
            EveriskLog.e("ccb decode exception " + e);
        }
        return null;
    }

    /**
     * The custom policy last given by the server, null before the first one.
     */
    public JSONObject readConf() {
        return ShareUtil.GetJSONObject(ShareUtil.K_FLOW_CONTROL, null);
    }

    /**
     * Asks the server for a new policy and keeps it. Returns null when no answer came.
     */
    JSONObject requestPolicy() {
        JSONObject policy = request(TXCODE_POLICY, new JSONObject());
        if (policy != null) {
            ShareUtil.SetJSONObject(ShareUtil.K_FLOW_CONTROL, policy);
        }
        return policy;
    }

    /**
     * Asks the gateway whether this message may be sent now. Without an answer the refusal is an
     * inner error, which does not silence the gateway strategy.
     */
    public boolean ccbMsgQA(String messageWithHeader) {
        try {
            JSONObject message = new JSONObject(messageWithHeader);
            JSONObject question = new JSONObject();
            question.put("msg_type", message.optString("protol_type"));
            question.put("msg_size", messageWithHeader.length());
            question.put("location_code", Agent.iFlowControl.getLocationCode());
            JSONObject answer = request(TXCODE_GATEWAY, question);
            CCBGateWayStrategy.getInstance().setAskGateWayInnerError(answer != null);
            return answer != null && answer.optBoolean("allow", false);
        } catch (Exception e) {
            EveriskLog.e("ccb gateway question exception " + e);
        }
        return false;
    }

    /**
     * One synchronous question: the common header plus the fields, framed and posted to each
     * business URL until one answers.
     */
    private JSONObject request(String txcode, JSONObject fields) {
        try {
            JSONObject question = new JSONObject(BaseCommonMessage.headerString(txcode));
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                question.put(key, fields.get(key));
            }
            question.put("upload_time", System.currentTimeMillis());
            String cipher = getSendPrococal(txcode, SysHelper.compress(question.toString()));
            for (String url : Utils.buildUrlListFromSuffix(TX_ROUTE)) {
                byte[] reply = ReflectManager.post(url, cipher.getBytes());
                if (reply != null) {
                    String body = decode(new String(reply));
                    EveriskLog.d("ccb " + txcode + " answer: " + body);
                    return body == null ? null : new JSONObject(SysHelper.decompress(body));
                }
            }
        } catch (Exception e) {
            EveriskLog.e("ccb request " + txcode + " exception " + e);
        }
        return null;
    }

    /**
     * Adds the encrypted extra block (where the device is and whose session it is) in place.
     */
    public static void addExtra(JSONObject json) {
        try {
            JSONObject extra = new JSONObject();
            Agent.AgentConfig config = Agent.getAgent().getAgentConfig();
            extra.put("city", config.city);
            extra.put("location_code", Agent.iFlowControl.getLocationCode());
            extra.put("account_id", config.accountId);
            extra.put("app_session_id", config.appSessionId);
            extra.put("longitude", config.longitude);
            extra.put("latitude", config.latitude);
            json.put("extra", ReflectManager.encryptExtra(extra.toString()));
        } catch (Exception e) {
            EveriskLog.e("ccb addExtra exception " + e);
        }
    }

    /**
     * The mobile pool runs only when the custom policy turns it on.
     */
    public static boolean isEffectMobilePool() {
        JSONObject policy = getInstance().readConf();
        return policy != null && policy.optBoolean("mobile_pool", false);
    }
}
