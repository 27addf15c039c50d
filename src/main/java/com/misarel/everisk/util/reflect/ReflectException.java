package com.misarel.everisk.util.reflect;

/**
 * Unchecked wrapper for any failure inside Reflect.
 */
public class ReflectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ReflectException(String message) {
		super(message);
	}

	public ReflectException(Throwable cause) {
		super(cause);
	}
}
