package com.misarel.everisk.checkers.gameCheatingPlus;

import com.misarel.everisk.checkers.gameCheating.GameCheatingChecker;

/**
 * The game cheating detection under its own name, so that its licence, switch, period and
 * policy and feature lists are configured apart from game_cheating.
 */
public class GameCheatingPlusChecker extends GameCheatingChecker {

	public GameCheatingPlusChecker() {
		super("game_cheating_plus");
	}
}
