/*
 * Holds one process-wide instance that init creates once and getInstance returns. createPlayer is
 * static and builds a new MoreTvPlayerImpl on each call. The report methods keep the last position
 * and duration in seconds, so reportState can log them with each state. The lib-reset flag is
 * static and separate from the instance, so it can be read and set before init.
 */
package com.belravex.player;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.belravex.player.MediaPlayer2.PlayerType;
import com.belravex.player.core.MediaEventCallback;
import com.belravex.player.core.MoreTvPlayerImpl;
import com.belravex.player.state.PlayerState;
import com.belravex.player.util.PlayerLog;

/**
 * Creates the players and takes their position, duration and state reports.
 */
public class PlayerFactory {

	private static final String TAG = "PlayerFactory";

	private static PlayerFactory instance = null;
	private static boolean libResetNeeded = false;

	private int position = 0;
	private int duration = 0;
	private PlayerState state = null;

	private PlayerFactory() {
	}

	/**
	 * Synchronized so two threads calling at once still end up with one instance; later calls keep
	 * the first one.
	 */
	public static synchronized void init(Context ctx) {
		if (instance == null) {
			instance = new PlayerFactory();
		}
	}

	/** Null before init. */
	public static PlayerFactory getInstance() {
		return instance;
	}

	public static MediaPlayer2 createPlayer(PlayerType type, Context ctx, FrameLayout holder,
			MediaEventCallback cb, Rect rect) {
		return new MoreTvPlayerImpl(type, ctx, holder, cb, rect);
	}

	public void reportPosition(int sec) {
		position = sec;
	}

	public void reportDuration(int sec) {
		duration = sec;
	}

	public void reportState(PlayerState s) {
		state = s;
		// Position and duration are whatever the last reports held, so a state reported before any
		// position report logs "0/0 s".
		PlayerLog.debug(TAG, "state " + s + " at " + position + "/" + duration + " s");
	}

	public static boolean isLibResetNeeded() {
		return libResetNeeded;
	}

	public static void setLibResetNeeded(boolean needed) {
		libResetNeeded = needed;
	}
}
