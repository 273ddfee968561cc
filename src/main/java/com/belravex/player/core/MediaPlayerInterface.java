package com.belravex.player.core;

import com.belravex.player.async.HttpAgentCallback;

/**
 * One playback backend (system, CyberPlayer or ffplay). Times are in ms; events go to the
 * MediaEventCallback given to the backend.
 */
public interface MediaPlayerInterface {

	void setDataSourceAndPlay(String url, boolean useAgent, long time);

	void stop();

	void pause();

	void resume();

	void destroy(boolean finishing);

	void setTime(long time);

	void setHttpAgentCallback(HttpAgentCallback callback);

	boolean isPlaying();

	boolean isPaused();

	boolean isSeekable();

	long getLength();

	long getTime();

	int getVideoWidth();

	int getVideoHeight();

	int getDisplayMode();

	MediaPlayerType getType();

	void setDisplayMode(int mode, boolean preview);

	void setVideoRegion(int x, int y, int width, int height);
}
