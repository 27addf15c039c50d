package com.misarel.everisk.util.io.output;

/**
 * In-memory output stream that grows as it is written; toByteArray returns what was written.
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {

	public ByteArrayOutputStream(int size) {
		super(size);
	}
}
