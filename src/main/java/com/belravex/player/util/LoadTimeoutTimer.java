package com.belravex.player.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on the main thread: start arms it (again), cancel disarms it, and when it runs
 * out the callback is called.
 */
public class LoadTimeoutTimer {

	public interface LoadTimeoutCallback {
		void loadTimeoutCallback();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LoadTimeoutCallback callback;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.loadTimeoutCallback();
			}
		}
	};

	public LoadTimeoutTimer(LoadTimeoutCallback cb) {
		callback = cb;
	}

	public void start(long ms) {
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, ms);
	}

	public void cancel() {
		handler.removeCallbacks(timeout);
	}

	public void release() {
		cancel();
		callback = null;
	}
}
