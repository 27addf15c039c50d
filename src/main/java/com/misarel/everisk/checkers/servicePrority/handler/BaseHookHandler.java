/*
 * Abstract base for proxy handlers that keeps the wrapped real object and the AuditHookHandler to
 * report to. Both can be replaced after construction, and subclasses must supply invoke.
 */
package com.misarel.everisk.checkers.servicePrority.handler;

import java.lang.reflect.InvocationHandler;

public abstract class BaseHookHandler implements InvocationHandler {
	private Object mOrigin;
	private AuditHookHandler mAuditHookHandler;

	public BaseHookHandler(Object origin, AuditHookHandler auditHookHandler) {
		mOrigin = origin;
		mAuditHookHandler = auditHookHandler;
	}

	public void setOrigin(Object mOrigin) {
		this.mOrigin = mOrigin;
	}

	public Object getOrigin() {
		return mOrigin;
	}

	public AuditHookHandler getAuditHookHandler() {
		return mAuditHookHandler;
	}

	public void setAuditHookHandler(AuditHookHandler auditHookHandler) {
		this.mAuditHookHandler = auditHookHandler;
	}

}
