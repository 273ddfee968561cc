package com.belravex.player.core;

import com.belravex.httpagent.HttpAgentManager;
import com.belravex.httpagent.util.HttpAgentLog;
import com.belravex.player.async.HttpAgentCallback;
import com.belravex.videoparser.model.MediaInfo;

import java.util.HashMap;

/**
 * Maps one playback at a time onto an HttpAgentManager session.
 */
public class ProxyWapper implements HttpAgentCallback {

	private static final String TAG = "HttpAgentInstance";

	private String sessionId = "-1";

	private String initUrl = "";

	private boolean usingHttpAgent = false;

	private MediaInfo mediaInfo = null;

	class P2PInfo {
		String id;
		String code;
		String url;
	}

	@Override
	public void setMediaInfo(MediaInfo info) {
		mediaInfo = info;
	}

	/**
	 * Returns the path unchanged when the agent does not support it, yet still marks the agent as
	 * in use. In that case the session id keeps its previous value, "-1" at first.
	 */
	@Override
	public String startAgent(String path) {
		initUrl = path;
		HashMap headers = null;
		String sohuInterface = null;

		if (mediaInfo != null) {
			if (mediaInfo.getSohuInterface() != null) {
				sohuInterface = mediaInfo.getSohuInterface();
			}
			
			headers = mediaInfo.getHeaders();
		}

		if (HttpAgentManager.getInstance().supportsUrl(path)) {
			sessionId = HttpAgentManager.getInstance().createSession(path);
			HttpAgentLog.debug(TAG, "headers is "+ headers);
			HttpAgentManager.getInstance().setHeaders(headers);
			initUrl = HttpAgentManager.getInstance().getAgentUrl(sessionId, path,
					sohuInterface);
		}
		
		usingHttpAgent = true;

		return initUrl;
	}

	@Override
	public void stopAgent() {
		if (usingHttpAgent) {
			usingHttpAgent = false;
		}
	}

	/**
	 * Checks the URL that startAgent last returned, not the original path.
	 */
	@Override
	public void NotifyPlayBufferDone() {
		if (HttpAgentManager.getInstance().supportsUrl(initUrl)) {
			HttpAgentManager.getInstance().notifyBufferDone(sessionId);
		}
	}

	@Override
	public void NotifyPlayBuffering(int needPreloadTime) {
		if (HttpAgentManager.getInstance().supportsUrl(initUrl)) {
			HttpAgentManager.getInstance().notifyBuffering(sessionId, needPreloadTime);
		}
	}

	public void clearInfo() 
	{
		mediaInfo = null;
	}

}
