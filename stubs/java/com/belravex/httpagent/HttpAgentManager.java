/*
 * Stand-in for the streaming HTTP agent engine (a local proxy that would take a stream URL, hand
 * back a local URL for it and be told when the player buffers). No such engine is part of this
 * build: it reports itself unavailable and supports no URL, so URLs reach the players unchanged
 * (PlayerConfig.useHttpAgent is off as well).
 */
package com.belravex.httpagent;

import java.util.HashMap;

public class HttpAgentManager {

	private static HttpAgentManager instance = null;

	private HttpAgentInfoListener infoListener = null;
	private int lastSession = 0;

	public static synchronized HttpAgentManager getInstance() {
		if (instance == null) {
			instance = new HttpAgentManager();
		}
		return instance;
	}

	public boolean isAvailable() {
		return false;
	}

	public void setInfoListener(HttpAgentInfoListener listener) {
		infoListener = listener;
	}

	public void configure(String option) {
	}

	public boolean supportsUrl(String url) {
		return false;
	}

	public synchronized String createSession(String url) {
		return String.valueOf(++lastSession);
	}

	public void setHeaders(HashMap headers) {
	}

	public String getAgentUrl(String sessionId, String url, String sohuInterface) {
		return url;
	}

	public void notifyBufferDone(String sessionId) {
	}

	public void notifyBuffering(String sessionId, int preloadSec) {
	}
}
