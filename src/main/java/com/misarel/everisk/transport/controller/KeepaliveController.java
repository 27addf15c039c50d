/*
 * Controller for the keepalive receiver path, which Utils expands into a URL list.
 */
package com.misarel.everisk.transport.controller;

import java.util.List;

public class KeepaliveController extends  BaseController {
	@Override
	public List<String> urls() {
		return buildUrlListFromSuffix("/everisk/api/v4/receiver/keepalive");
	}
}
