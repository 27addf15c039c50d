/*
 * Contract for a transport controller: its target URLs, a send gate, and payload encoding and
 * decoding.
 */
package com.misarel.everisk.transport.controller;

import com.misarel.everisk.checkers.CheckerMsg;

import java.util.List;

public interface IController {
	List<String> urls();
	boolean filter(CheckerMsg result);
	String encodeMessage(String message);
	String decodeMessage(byte[] buf);
}
