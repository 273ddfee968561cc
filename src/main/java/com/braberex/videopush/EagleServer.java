/*
 * Serves a small HTML form over HTTP through NanoHTTPD and takes a page URL from /push, logging
 * it, reporting it when an activity is set and handing it on to be played. The activity and
 * handler come in through setters after construction, and either may be null. A pushed URL goes to
 * the playing screen when it is active, otherwise as message 1 to the handler, and is otherwise
 * dropped after logging.
 */
package com.braberex.videopush;

import android.os.Handler;

import com.braberex.analytics.EventReporter;
import com.braberex.net.Logger;

import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The page server of video push. A phone opens /webIndex.html, sends a page URL to /push, and the
 * URL is played: in PlayingActivity when it is already showing, otherwise through the handler of
 * VideoPushActivity (message 1).
 */
public class EagleServer extends NanoHTTPD {

	/**
	 * Sent both for the index paths and after a successful push, so the form stays on screen for
	 * the next URL; it posts its field page to /push.
	 */
	private static final String INDEX_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>投屏</title></head>"
			+ "<body><h3>投屏</h3><form method=\"post\" action=\"/push\">"
			+ "<input type=\"text\" name=\"page\" size=\"40\" placeholder=\"http://\">"
			+ "<input type=\"submit\" value=\"播放\"></form></body></html>";

	private VideoPushActivity activity;
	private Handler handler;

	public EagleServer(int port) {
		super(port);
	}

	/**
	 * The port the socket is actually bound to, which differs from the constructor's when that was
	 * 0.
	 */
	public int getPort() {
		return getListeningPort();
	}

	public void setActivity(VideoPushActivity activity) {
		this.activity = activity;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Runs on NanoHTTPD's request threads; any path other than /push, / and /webIndex.html gets a
	 * 404.
	 */
	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		if ("/push".equals(uri)) {
			Map<String, String> body = new HashMap<String, String>();
			try {
				// For a url-encoded POST, NanoHTTPD puts the form fields into the session's parms,
				// which is why page is read from getParms and not from body; a parse failure is
				// only logged, so a page given in the query string still works.
				session.parseBody(body);
			} catch (Exception e) {
				Logger.warn("EagleServer", "push body: " + e.getMessage());
			}
			String page = session.getParms().get("page");
			// A missing or blank page answers 400 and pushes nothing.
			if (page == null || page.trim().length() == 0) {
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "no page");
			}
			push(page.trim());
			return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", INDEX_PAGE);
		}
		if ("/".equals(uri) || "/webIndex.html".equals(uri)) {
			return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", INDEX_PAGE);
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
	}

	private void push(String url) {
		Logger.info("EagleServer", "push " + url);
		// Reporting needs the activity's application context, so without an activity the URL is
		// still played but not reported.
		if (activity != null) {
			EventReporter.reportPush(activity.getApplicationContext());
			EventReporter.reportPushUrl(activity.getApplicationContext(), url);
		}
		// The playing screen takes the URL directly when active; otherwise the handler gets what=1
		// with the URL as obj, posted to the handler's own thread.
		if (PlayingActivity.isActive()) {
			PlayingActivity.switchPage(url);
		} else if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1, url));
		}
	}
}
