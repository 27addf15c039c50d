/*
 * Sends a packed message to each of its controller's URLs in turn until one post succeeds. For
 * each URL it builds the JSON with its header, stamps the current upload_time, encodes the text
 * with the controller and posts the bytes. Each attempt is reported to Responder as a success or a
 * failure. Any response stored on the message is decoded and attached as plain text. Any exception
 * makes the method return false.
 */
package com.misarel.everisk.transport.switchs.strategy;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.callback.Responder;
import com.misarel.everisk.transport.controller.ControllerMgr;
import com.misarel.everisk.transport.controller.IController;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

import java.util.List;

import org.json.JSONObject;

public class SendStrategy implements ISendStrategy {

    @Override
    public boolean send(CheckerMsg result) {
        try {
            IController controller = ControllerMgr.instance().getController(result.controllerName);
            List<String> urls = controller.urls();
            boolean ret = false;
            for (String url : urls) {
                // Rebuilt for each URL so that every attempt carries its own upload_time.
                JSONObject msg = result.jsonMessageWithHeader();
                msg.put("upload_time", System.currentTimeMillis());                
                String latestMsg = msg.toString();
                String  cipher = controller.encodeMessage(latestMsg);
                EveriskLog.i(String.format("[FINAL-SEND-TEXT](%s#%sBytes) [%s]", result.checkerName, cipher.length(), latestMsg));
                if (ret = ReflectManager.post(url, cipher.getBytes(), result)) {
                    Responder.instance().onPerSuccess(result);
                    break;
                } else {
                    Responder.instance().onPerFailure(result);
                }
                EveriskLog.d("send to url " + url + " failed");
            }
            // Runs whether or not a post succeeded, using whatever response ReflectManager.post
            // left on the message.
            String resp = null;
            if (result.getResponseResult() != null) {
                resp = controller.decodeMessage(result.getResponseResult());
                result.setResponsePlainText(resp);
            }
            EveriskLog.d(String.format("[FINAL-RESPOND](%s#%s), response : %s", result.checkerName, ret ? "OK" : "NAK", resp));
            return ret;
        } catch (Exception e) {
            EveriskLog.e("message send exception " + e);
        }
        return false;
    }
}
