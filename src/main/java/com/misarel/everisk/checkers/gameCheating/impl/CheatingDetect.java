package com.misarel.everisk.checkers.gameCheating.impl;

import com.misarel.everisk.checkers.gameCheating.GameCheatingChecker;

/**
 * Detection context handed to ApkChecker and FeatureChecker: the checker whose plugin set and
 * new-plugin flag they update.
 */
public class CheatingDetect {
    GameCheatingChecker gcc;

    public CheatingDetect(GameCheatingChecker gcc) {
        this.gcc = gcc;
    }
}
