/*
 * Lazily built registry that maps the names keepalive, download and upload to the IController for
 * each. A controller supplied through CustomManager is preferred, and the built-in one is the
 * fallback.
 */
package com.misarel.everisk.transport.controller;

import com.misarel.everisk.api.remote.CustomManager;

import java.util.HashMap;
import java.util.Map;

public class ControllerMgr {
	public final static String KEEPALIVE = "keepalive";
	public final static String DOWNLOAD = "download";
	public final static String UPLOAD = "upload";
	
	private static ControllerMgr _instance;
	private Map<String, IController> controllers;
	private ControllerMgr() {
		controllers = new HashMap<String, IController>();
	}
	
	/**
	 * Synchronized so that concurrent first calls build and fill only one instance. CustomManager
	 * is asked twice per name: once for the null check and once for the value.
	 */
	public static synchronized ControllerMgr instance() {
		if (_instance == null) {
			_instance = new ControllerMgr();
			_instance.registerController(UPLOAD, CustomManager.uploadController() == null ? new UploadController() : CustomManager.uploadController());
			_instance.registerController(DOWNLOAD, CustomManager.downloadController() == null ? new DownloadController() : CustomManager.downloadController());
			_instance.registerController(KEEPALIVE, CustomManager.keepaliveController() == null ? new KeepaliveController() : CustomManager.keepaliveController());
		}
		return _instance;
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public IController getController(String controllerName) {
		return controllers.get(controllerName);
	}

	/**
	 * Registering the same name again replaces the earlier controller, because HashMap.put
	 * overwrites.
	 */
	public void registerController(String controllerName, IController controller) {
		controllers.put(controllerName, controller);
	}
}
