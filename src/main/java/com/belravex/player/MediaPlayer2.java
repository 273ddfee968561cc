package com.belravex.player;

import com.belravex.videoparser.model.MediaInfo;

/**
 * The player the screens hold: created by PlayerFactory.createPlayer, times in ms. Events reach
 * the caller's MediaEventCallback (112 prepared, 106 playing, 103/104/105 buffering, 109 error,
 * 110 complete).
 */
public interface MediaPlayer2 {

	/** NATIVE_PLAYER is the system decoder, THRID_PARTY_PLAYER the soft decoder. */
	enum PlayerType {
		NATIVE_PLAYER, THRID_PARTY_PLAYER, SOHU_ONLY_PLAYER
	}

	void destroy();

	long getCurrentTime();

	long getTotalTime();

	PlayerType getType();

	boolean isPlaying();

	void pause();

	void resume();

	void seekTo(long time);

	void setDataSourceAndPlay(String url, MediaInfo info, long time);

	void setDisplayMode(int mode, boolean preview);

	void setPlayTimeout(long playTimeout, long bufferingTimeout);

	void stop();

	boolean switchType(PlayerType type);
}
