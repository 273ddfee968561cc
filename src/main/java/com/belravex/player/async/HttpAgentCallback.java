package com.belravex.player.async;

import com.belravex.videoparser.model.MediaInfo;

/** What a backend asks of the local HTTP agent (ProxyWapper). */
public interface HttpAgentCallback {

	void setMediaInfo(MediaInfo info);

	/** Returns the URL to play: the agent's own URL, or the given one. */
	String startAgent(String url);

	void stopAgent();

	void NotifyPlayBufferDone();

	/** The player paused at the given second. */
	void NotifyPlayBuffering(int sec);
}
