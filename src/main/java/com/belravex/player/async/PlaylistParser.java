/*
 * parseUrl starts a thread that downloads and reads the playlist, then posts the outcome through a
 * main-looper Handler, so onParseResule runs on the main thread with the list, or with null after
 * an IOException has been logged. parse holds the duration from each #EXTINF line until the next
 * URI line, resolves that URI against the playlist URL and adds it as an item. A missing header, a
 * malformed duration and a playlist without segments are all raised as IOException and end up as
 * the null result.
 */
package com.belravex.player.async;

import android.os.Handler;
import android.os.Looper;

import com.belravex.player.core.MediaList;
import com.belravex.player.util.PlayerLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an HLS playlist (m3u8) off the main thread and hands its segments back as a MediaList
 * on the main thread, or null when the playlist can't be had.
 */
public abstract class PlaylistParser {

	private static final String TAG = "PlaylistParser";

	public abstract void onParseResule(MediaList list);

	public void parseUrl(final String url) {
		// Created on the calling thread but bound to the main looper, so the worker thread can
		// post to it.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(TAG) {
			@Override
			public void run() {
				MediaList list = null;
				try {
					list = parse(url);
				} catch (IOException e) {
					PlayerLog.error(TAG, "playlist " + url + ": " + e);
				}
				// A final copy is needed because list is reassigned and the anonymous Runnable can
				// only capture effectively final locals.
				final MediaList result = list;
				main.post(new Runnable() {
					@Override
					public void run() {
						onParseResule(result);
					}
				});
			}
		}.start();
	}

	/** Items get whole seconds (#EXTINF rounded); the list's duration is their sum in ms. */
	private static MediaList parse(String url) throws IOException {
		URL base = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) base.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		MediaList list = new MediaList();
		long total = 0;
		try {
			String line = reader.readLine();
			// Only the first line is checked for the header; trim lets leading spaces pass.
			if (line == null || !line.trim().startsWith("#EXTM3U")) {
				throw new IOException("not a playlist");
			}
			// -1 means no #EXTINF is pending, so a URI line without one before it is skipped.
			int duration = -1;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					// Takes the text after "#EXTINF:" up to the comma: "#EXTINF:9.6,title" gives
					// "9.6", which rounds to 10 seconds.
					String sec = line.substring(8, comma < 0 ? line.length() : comma).trim();
					duration = (int) Math.round(Double.parseDouble(sec));
				} else if (line.length() > 0 && !line.startsWith("#") && duration >= 0) {
					// Resolving against the playlist URL turns a bare segment name into a URL in
					// the playlist's own folder.
					list.addItem(new URL(base, line).toString(), duration);
					// The total uses the rounded seconds, so two 9.6 s segments add 20000 ms, not
					// 19200.
					total += duration * 1000L;
					// Clears the pending duration so the next URI needs its own #EXTINF.
					duration = -1;
				}
			}
		} catch (NumberFormatException e) {
			// parseDouble failures are wrapped so the single IOException catch in parseUrl also
			// handles them.
			throw new IOException("bad #EXTINF", e);
		} finally {
			reader.close();
			conn.disconnect();
		}
		// A valid header with no segment URIs still counts as a failure.
		if (list.size() == 0) {
			throw new IOException("no segments");
		}
		list.setDuation(total);
		return list;
	}
}
