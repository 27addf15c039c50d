package com.misarel.everisk.transport.flowcontrol;

/**
 * Flow-control modes: every checker runs, only keepalive runs, or nothing runs.
 */
public enum FlowMode {
    FULL_START, ONLY_KEEPALIVE, STOP_RUNNING
}
