/*
 * load reads and parses the file on a new thread and posts the entries back to the main looper.
 * There a poll Runnable reposts itself every 100 ms, looks up the entry covering player time plus
 * delay, and calls back only when the text differs from the last one shown. loadCount tags each
 * load so a slower, older load cannot replace a newer one, and paused and released decide whether
 * polling may restart. Only delay is volatile; entries, the flags and shown are read by the
 * main-thread poll and written by the public methods without locking.
 */
package com.belravex.subtitle;

import android.os.Handler;
import android.os.Looper;

import com.belravex.player.core.MediaPlayerInterface;
import com.belravex.player.util.PlayerLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * An external subtitle track beside a player: loads an .ass/.ssa or .srt file (path or URL) off
 * the main thread, then on the main thread follows the player's time plus the delay and calls
 * back each time the line to show changes ("" when none).
 */
public class ExternalSubtitle {

	public interface SubtitleCallback {
		void onSubtitle(String text);
	}

	private static final String TAG = "ExternalSubtitle";
	private static final long POLL_MS = 100;

	private final MediaPlayerInterface player;
	private final SubtitleCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ArrayList<SubtitleEntry> entries = null;
	private volatile long delay = 0;
	private boolean paused = false;
	private boolean released = false;
	private String shown = "";
	private int loadCount = 0;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			// Adding delay shifts the lookup: with a delay of 500, player time 1000 shows the line
			// due at 1500.
			String text = textAt(player.getTime() + delay);
			if (!text.equals(shown)) {
				shown = text;
				callback.onSubtitle(text);
			}
			// The Runnable reposts itself; pause, release, load and schedule end the loop with
			// removeCallbacks.
			handler.postDelayed(this, POLL_MS);
		}
	};

	public ExternalSubtitle(MediaPlayerInterface player, SubtitleCallback callback) {
		this.player = player;
		this.callback = callback;
	}

	public void load(SubtitleItem item) {
		load(item.url, item.delay);
	}

	public void load(final String path, long delayMs) {
		// Clearing entries and removing the poll stops the old track at once, before the new file
		// has been read.
		delay = delayMs;
		entries = null;
		handler.removeCallbacks(poll);
		// Each load gets a new number, and its result is kept only if no later load has started:
		// load 2 finishing after load 3 began is dropped.
		final int load = ++loadCount;
		new Thread(TAG) {
			@Override
			public void run() {
				final ArrayList<SubtitleEntry> list = read(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed read gives a null list, so schedule does not start polling.
						if (load == loadCount && !released) {
							entries = list;
							schedule();
						}
					}
				});
			}
		}.start();
	}

	public void setDelay(long delayMs) {
		delay = delayMs;
	}

	public void pause() {
		paused = true;
		handler.removeCallbacks(poll);
	}

	public void resume() {
		paused = false;
		// Polling restarts only if entries are loaded and the track has not been released.
		schedule();
	}

	public void release() {
		// released is never cleared, so later load results are dropped and schedule will not poll
		// again.
		released = true;
		entries = null;
		handler.removeCallbacks(poll);
	}

	private void schedule() {
		handler.removeCallbacks(poll);
		if (!paused && !released && entries != null) {
			handler.post(poll);
		}
	}

	private String textAt(long time) {
		// A linear scan in which the end time is exclusive: an entry from 1000 to 2000 shows at
		// 1000 but not at 2000, and the first match wins where entries overlap.
		for (SubtitleEntry e : entries) {
			if (time >= e.getStartTime() && time < e.getEndTime()) {
				return e.getText();
			}
		}
		return "";
	}

	private static ArrayList<SubtitleEntry> read(String path) {
		// The query and fragment are cut before the extension check, so "x.srt?token=1" still
		// picks SrtParser.
		String name = path.toLowerCase(Locale.US).replaceAll("[?#].*$", "");
		SubtitleParser parser;
		if (name.endsWith(".ass") || name.endsWith(".ssa")) {
			parser = new AssParser();
		} else if (name.endsWith(".srt")) {
			parser = new SrtParser();
		} else {
			PlayerLog.warn(TAG, "no parser for " + path);
			return null;
		}
		try {
			InputStream in = path.startsWith("http://") || path.startsWith("https://")
					? new URL(path).openStream() : new FileInputStream(path);
			try {
				return parser.parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			PlayerLog.error(TAG, "subtitle " + path + ": " + e);
			return null;
		}
	}
}
