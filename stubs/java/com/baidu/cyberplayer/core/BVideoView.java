/*
 * Stand-in for the CyberPlayer SDK's video view (com.baidu.cyberplayer.core.BVideoView), a
 * vendor renderer that plays a path with the native decoder library. This one decodes nothing:
 * it reads the path's duration and video size with MediaMetadataRetriever and, after the time
 * opening takes, reports prepared (or an error), playing and the position (a clock that runs
 * while playing) for it, and completion at its end or after stopPlayback. Listeners are called
 * on the main thread. Times are in seconds.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class BVideoView extends RelativeLayout {

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete();
	}

	/** what of onError when the path has no playable media. */
	public static final int MEDIA_ERROR_INVALID_INPUT = 1;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnInfoListener onInfo;
	private OnPreparedListener onPrepared;
	private OnSeekCompleteListener onSeekComplete;

	/** The time it takes to open a path. */
	private static final long OPEN_MS = 100;

	private String path = null;
	/** Counts setVideoPath and stopPlayback, so an opening that was overtaken reports nothing. */
	private int generation = 0;
	private boolean prepared = false;
	private boolean playing = false;
	private long durationMs = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;
	/** Position at clockBase, and the clock time playing (re)started. */
	private long positionMs = 0;
	private long clockBase = 0;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			synchronized (BVideoView.this) {
				positionMs = durationMs;
				playing = false;
			}
			if (onCompletion != null) {
				onCompletion.onCompletion();
			}
		}
	};

	public BVideoView(Context context) {
		super(context);
	}

	public static void setNativeLibsDirectory(String dir) {
		// nothing to load: this view decodes nothing
	}

	public static void setAKSK(String ak, String sk) {
		// no vendor service to sign in to
	}

	public void setVideoScalingMode(int mode) {
		// nothing is drawn to scale
	}

	public void showCacheInfo(boolean show) {
		// no cache to show
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		onInfo = l;
	}

	public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
		// nothing is cached, so there is nothing to report
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		onSeekComplete = l;
	}

	public synchronized void setVideoPath(String videoPath) {
		main.removeCallbacks(completion);
		generation++;
		path = videoPath;
		prepared = false;
		playing = false;
		positionMs = 0;
	}

	/** Opens the path given last and plays it once opened, from where a seekTo before put it. */
	public void start() {
		final String source;
		final int opening;
		synchronized (this) {
			if (prepared) {
				resume();
				return;
			}
			source = path;
			opening = generation;
		}
		long duration = -1;
		int width = 0;
		int height = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				retriever.setDataSource(source, new HashMap<String, String>());
			} else {
				retriever.setDataSource(source);
			}
			duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		} catch (RuntimeException e) {
			duration = -1;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
		final long openedDuration = duration;
		final int openedWidth = width;
		final int openedHeight = height;
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (BVideoView.this) {
					if (opening != generation) {
						return;
					}
					if (openedDuration >= 0) {
						durationMs = openedDuration;
						videoWidth = openedWidth;
						videoHeight = openedHeight;
						prepared = true;
						positionMs = Math.min(positionMs, durationMs);
						play();
					}
				}
				if (openedDuration >= 0 && onPrepared != null) {
					onPrepared.onPrepared();
				} else if (openedDuration < 0 && onError != null) {
					onError.onError(MEDIA_ERROR_INVALID_INPUT, 0);
				}
			}
		}, OPEN_MS);
	}

	public synchronized void pause() {
		if (playing) {
			positionMs = currentMs();
			playing = false;
			main.removeCallbacks(completion);
		}
	}

	public synchronized void resume() {
		if (prepared && !playing) {
			play();
		}
	}

	public void stopPlayback() {
		synchronized (this) {
			main.removeCallbacks(completion);
			generation++;
			prepared = false;
			playing = false;
			positionMs = 0;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (onCompletion != null) {
					onCompletion.onCompletion();
				}
			}
		});
	}

	/** Before start, the position start begins at. */
	public synchronized void seekTo(double sec) {
		positionMs = Math.max(0, (long) (sec * 1000));
		if (!prepared) {
			return;
		}
		positionMs = Math.min(positionMs, durationMs);
		if (playing) {
			play();
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (onSeekComplete != null) {
					onSeekComplete.onSeekComplete();
				}
			}
		});
	}

	public synchronized int getDuration() {
		return (int) (durationMs / 1000);
	}

	public synchronized int getCurrentPosition() {
		return (int) (currentMs() / 1000);
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized int getVideoWidth() {
		return videoWidth;
	}

	public synchronized int getVideoHeight() {
		return videoHeight;
	}

	private void play() {
		clockBase = SystemClock.uptimeMillis();
		playing = true;
		main.removeCallbacks(completion);
		main.postDelayed(completion, durationMs - positionMs);
	}

	private long currentMs() {
		if (!playing) {
			return positionMs;
		}
		return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - clockBase);
	}
}
