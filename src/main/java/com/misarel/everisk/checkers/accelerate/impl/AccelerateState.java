package com.misarel.everisk.checkers.accelerate.impl;

/**
 * States of the AccelerateDetect state machine.
 */
public enum AccelerateState {
    NORMAL,
    ACCE_MONITORING,
    ACCELERATING,
    DECE_MONITORING,
    DECELERATING
}
