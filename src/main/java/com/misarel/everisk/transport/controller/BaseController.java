/*
 * Shared base for transport controllers: it passes checker results on only while the agent is
 * globally enabled and online, and turns message text into its wire form by compressing then
 * encrypting, undoing both in reverse order on receipt. Any failure is logged and returned as
 * null.
 */
package com.misarel.everisk.transport.controller;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;
import com.misarel.everisk.util.SysHelper;
import com.misarel.everisk.util.Utils;

import java.util.List;

public abstract class BaseController implements IController {
	@Override
	public boolean filter(CheckerMsg result) {
		return Agent.getGlobalEnable() && !Utils.isOffLine();
	}

	@Override
	public String encodeMessage(String message) {
		try {
			String compressed = SysHelper.compress(message);
			if (compressed == null)
				return null;
			return ReflectManager.encrypt(compressed);
		} catch (Exception e) {
			EveriskLog.e("encode message failed! " + e);
		}
		return null;
	}

	@Override
	public String decodeMessage(byte[] buf) {
		try {
			// Decryption must come before decompression, mirroring encodeMessage; the bytes are
			// read with the platform default charset.
			String result = ReflectManager.decrypt(new String(buf));
			if (result == null)
				return null;
			return SysHelper.decompress(result);
		} catch (Exception e) {
			EveriskLog.e("decode message failed! " + e);
		}
		return null;
	}
	
	public List<String> buildUrlListFromSuffix(String urlSuffix) {
		return Utils.buildUrlListFromSuffix(urlSuffix);
	}
}
