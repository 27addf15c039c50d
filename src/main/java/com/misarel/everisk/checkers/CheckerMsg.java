package com.misarel.everisk.checkers;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message on its way to the server, and the reply it gets back.
 * Equality is identity: the same instance travels through the whole pipeline.
 */
public class CheckerMsg implements Comparable<CheckerMsg> {
	/**
	 * Ids are fixed-width numbers that grow with time, so string order is creation order,
	 * also across restarts (the DB orders by id).
	 */
	private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() * 1000);

	public final String id;
	public final String message;
	public final String header;
	public final String checkerName;
	public final String protolType;
	public final String controllerName;
	public final boolean needPersist;

	private boolean persisted = false;
	private volatile byte[] responseResult = null;
	private volatile String responsePlainText = null;

	public CheckerMsg(String message, String header, String checkerName, String protolType, String controllerName, boolean needPersist) {
		this(message, header, checkerName, protolType, controllerName, needPersist,
				String.format(Locale.US, "%019d", sequence.incrementAndGet()));
	}

	public CheckerMsg(String message, String header, String checkerName, String protolType, String controllerName, boolean needPersist, String id) {
		this.message = message;
		this.header = header;
		this.checkerName = checkerName;
		this.protolType = protolType;
		this.controllerName = controllerName;
		this.needPersist = needPersist;
		this.id = id;
	}

	/**
	 * A fresh object on every call: header keys, then message keys, which win.
	 */
	public JSONObject jsonMessageWithHeader() throws JSONException {
		JSONObject json = new JSONObject(header);
		Utils.mergeJson(json, new JSONObject(message));
		return json;
	}

	public String messageWithHeader() {
		try {
			return jsonMessageWithHeader().toString();
		} catch (Exception e) {
			EveriskLog.e("messageWithHeader exception " + e);
			return message;
		}
	}

	public void setResponseResult(byte[] responseResult) {
		this.responseResult = responseResult;
	}

	public byte[] getResponseResult() {
		return responseResult;
	}

	public void setResponsePlainText(String responsePlainText) {
		this.responsePlainText = responsePlainText;
	}

	public String getResponsePlainText() {
		return responsePlainText;
	}

	public boolean isPersisted() {
		return persisted;
	}

	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	/**
	 * Stored size in characters of message and header.
	 */
	public int size() {
		return (message == null ? 0 : message.length()) + (header == null ? 0 : header.length());
	}

	/**
	 * Oldest (smallest id) first.
	 */
	@Override
	public int compareTo(CheckerMsg another) {
		return id.compareTo(another.id);
	}

	@Override
	public String toString() {
		return "CheckerMsg[id=" + id + ", checker=" + checkerName + ", controller=" + controllerName
				+ ", protol_type=" + protolType + ", persist=" + needPersist + ", message=" + message + "]";
	}
}
