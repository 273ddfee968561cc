package com.belravex.player.state;

/** States reported to PlayerFactory. */
public enum PlayerState {
	PAUSE, RESUME, STOP
}
