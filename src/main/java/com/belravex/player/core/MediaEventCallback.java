package com.belravex.player.core;

import android.os.Bundle;

/**
 * Receives the player's events: 103/104/105 buffering start/percent/end, 106 playing, 109 error
 * (Bundle "type"), 110 complete, 111 not seekable, 112 prepared, 113 seek complete.
 */
public interface MediaEventCallback {
	void onPlayEvent(int event, Bundle extra);
}
