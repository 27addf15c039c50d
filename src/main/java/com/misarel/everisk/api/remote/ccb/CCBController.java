/*
 * Controller for the CCB SDK type: decides whether messages may go out, names the route URLs, and
 * wraps or unwraps message bodies.
 */
package com.misarel.everisk.api.remote.ccb;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.controller.IController;
import com.misarel.everisk.util.SysHelper;
import com.misarel.everisk.util.Utils;

import java.util.List;

public class CCBController implements IController {
    private static CCBController ccbController = null;

    private CCBController() {
    }

    public synchronized static CCBController getInstance() {
        if (ccbController == null) {
            ccbController = new CCBController();
        }
        return ccbController;
    }

    @Override
    public boolean filter(CheckerMsg propertyMessage) {
        // The message is not inspected; sending depends only on the global enable switch and the
        // device not being offline.
        return Agent.getGlobalEnable() && !Utils.isOffLine();
    }

    @Override
    public List<String> urls() {
        return buildUrlListFromSuffix("/NCCB/CCBCommonTXRoute");
    }

    @Override
    public String encodeMessage(String message) {
        // The transaction code is derived from the uncompressed message, and then the compressed
        // body is wrapped in the send protocol.
        return CcbRemote.getInstance().getSendPrococal(CcbRemote.getInstance().getSendTxcode(message), SysHelper.compress(message));
    }

    @Override
    public String decodeMessage(byte[] cipher) {
        // Reverses encodeMessage: the bytes become a String in the platform default charset, are
        // decoded, then decompressed.
        return SysHelper.decompress(CcbRemote.getInstance().decode(new String(cipher)));
    }

    public List<String> buildUrlListFromSuffix(String fileName) {
        return Utils.buildUrlListFromSuffix(fileName);
    }
}
