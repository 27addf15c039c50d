/*
 * Serves an HTML page listing recently sent messages and their server replies. Two callbacks,
 * registered once when the class is first initialized, feed it: one counts every send and failure,
 * and the other appends each result to a shared bounded list while HttpdChecker.httpDataStart is
 * set. serve only logs the request, then snapshots that list and renders a counter heading plus
 * one table row per message, newest first, with message and reply text escaped.
 */
package com.misarel.everisk.checkers.httpdServer;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpdSevices extends NanoHTTPD {
    /**
     * The list is shared by every server instance and both callbacks, and updateCache keeps it at
     * about 1000 entries.
     */
    public static final List<CheckerMsg> cacheReport = Collections
            .synchronizedList(new ArrayList<CheckerMsg>(1000));
    /**
     * These count every result seen by the verbose callback; successes are derived as sendCounter
     * minus failureCounter.
     */
    private static volatile int sendCounter = 0;
    private static volatile int failureCounter = 0;
    private static ICallback sendCountAction = new ICallback() {

        @Override
        public void onSuccess(CheckerMsg result) {
            sendCounter++;
        }

        @Override
        public void onFailure(CheckerMsg result) {
            sendCounter++;
            failureCounter++;

        }
    };
    private static ICallback updateCacheAction = new ICallback() {

        @Override
        public void onSuccess(CheckerMsg result) {
            updateCache(result);

        }

        @Override
        public void onFailure(CheckerMsg result) {
            updateCache(result);
        }

        private void updateCache(CheckerMsg result) {
            // Nothing is cached while the data flag is off, even though results still arrive.
            if (HttpdChecker.httpDataStart) {
                if (cacheReport.size() < 1000) {
                    cacheReport.add(result);
                } else {
                    // drop the oldest entries 0..99 so the cache shrinks back to 900
                    for (int i = 99; i >= 0; i--) {
                        cacheReport.remove(i);
                    }
                    cacheReport.add(result);
                }
            }

        }
    };

    static {
        // Registration runs in the static initializer, so results are counted and cached only from
        // the first time this class is initialized, for example when HttpdChecker makes its first
        // server.
        CallbackManager.registerVerboseCallback(sendCountAction, null);
        CallbackManager.registerCallback(updateCacheAction, null);
    }

    public HttpdSevices(int port) {
        // The server binds to the loopback address, so only connections from the same device reach
        // the page.
        super("127.0.0.1", port);
    }

    public HttpdSevices(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * Replaces the five HTML-significant characters with entities so message text shows literally
     * in the page; for example, a<b&c becomes a&lt;b&amp;c.
     */
    private static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Writes the query string, remote host and address, URI, headers, method and parameters of
        // each request to the debug log.
        EveriskLog.d("============getQueryParameterString:" + session.getQueryParameterString()
                + "\n ========getRemoteHostName:" + session.getRemoteHostName() + "\n ========getRemoteIpAddress:" + session
                .getRemoteIpAddress() + "\n ========getUri:" + session.getUri() + "\n ========getHeaders:" + session
                .getHeaders().toString() + "\n ========getMethod:" + session.getMethod() + "\n ========getParms:" + session
                .getParms().toString());
        // Logs each parameter name with all its values; nothing from the request changes the page.
        Set<String> keys = session.getParameters().keySet();
        for (String k : keys) {
            List<String> list = session.getParameters().get(k);
            EveriskLog.d("\n ========getParameters-key:" + k + "\n ========getParameters-val:" + list.toString());
        }
        // For example, 10 sends with 3 failures reads send counter 10, success 7, failure 3.
        String caption = String.format("send counter:%d, send successe counter:%d, send failure counter:%d.",
                sendCounter, sendCounter - failureCounter, failureCounter);
        // These are the column headings, in the same order as the five cells each row appends
        // below.
        String[] theadArray = new String[]{"序列号", "消息类型", "发送消息内容", "服务器返回内容", "是否发送成功"};
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");
        buffer.append("<head>");
        buffer.append("</head>");
        buffer.append("<style type=\"text/css\">");
        buffer.append(
                "pre { \nwhite-space: pre-wrap;\nwhite-space: -moz-pre-wrap; \nwhite-space: -pre-wrap; \nwhite-space: -o-pre-wrap; \nword-wrap: break-word; \n}\n");
        buffer.append(
                ".wrap{float:left;}  \n.wrap{border:1px; /*width:200px;height:20px;*/margin-left:1px;}  \n/*.wrap:hover span{display:block;margin-right:3px;} */ \n.wrap span{float:left; background:#0099cc;} ");
        buffer.append("</style>");
        buffer.append("<body>");
        buffer.append("<center><h1>客户端app发送消息状态表</h1>");
        buffer.append("<h3>").append(caption).append("</h3>");
        JSONObject json = null;
        // The list is copied once, so callbacks that add or trim entries during rendering do not
        // disturb the loop.
        Object[] reports = cacheReport.toArray();
        if (reports.length > 0) {
            buffer.append("<table border=\"1\">");
            buffer.append("<caption>序列号决定了消息的时序性；序列号越小，发送的时间越早。</caption>");
            buffer.append("<thead>");
            buffer.append("<tr>");
            for (int i = 0; i < theadArray.length; i++) {
                buffer.append("<th>").append(theadArray[i]).append("</th>");
            }
            buffer.append("</tr>");
            buffer.append("</thead>");
            buffer.append("<tbody width=\"100%\">");
            // newest reports first
            int i = reports.length - 1;
            while (i >= 0) {
                CheckerMsg reportMsg = (CheckerMsg) reports[i];
                try {
                    // A message that is not valid JSON throws here and gets no row, and the loop
                    // then moves on to the next one.
                    json = new JSONObject(reportMsg.message);
                    // a message that got no reply shows an empty reply, a reply that is not JSON its text
                    String reply = reportMsg.getResponsePlainText();
                    String replyText;
                    try {
                        // Replies that parse as JSON are pretty-printed with two-space indents.
                        replyText = reply == null ? "{}" : new JSONObject(reply).toString(2);
                    } catch (JSONException e) {
                        replyText = reply;
                    }
                    {
                        buffer.append("<tr align=\"left\">");
                        String filed = "msg_id";
                        // A missing msg_id or protol_type field shows as NULL.
                        buffer.append("<th>")
                                .append(json.has(filed) ? escapeHtml(json.getString(filed)) : "NULL")
                                .append("</th>");

                        filed = "protol_type";
                        buffer.append("<th>")
                                .append(json.has(filed) ? escapeHtml(json.getString(filed)) : "NULL")
                                .append("</th>");

                        buffer.append("<th width=\"40%\"><div class=\"wrap\"><span><pre>");
                        buffer.append(escapeHtml(json.toString(2)));
                        buffer.append("</pre></span></div></th>");

                        buffer.append("<th width=\"55%\"><div class=\"wrap\"><span><pre>");
                        buffer.append(escapeHtml(replyText));
                        buffer.append("</pre></span></div></th>");

                        // Success is judged only by whether a response result is present.
                        buffer.append("<th>")
                                .append(reportMsg.getResponseResult() == null ? "failure" : "success")
                                .append("</th>");
                        buffer.append("</tr>");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (json == null) {
                        json = new JSONObject();
                    }
                }
                i--;
            }
            buffer.append("</tbody>");
            buffer.append("</table>");
        }

        buffer.append("</center>");
        buffer.append("</body></html>");
        // NanoHTTPD sends the whole page as one fixed-length 200 response of type text/html.
        return newFixedLengthResponse(buffer.toString());


    }


}
