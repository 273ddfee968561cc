/*
 * Declares the playback calls of a player and the listener callbacks it reports to; positions,
 * durations and seeks are in milliseconds.
 */
package org.welnorel.ffplay;

import android.view.SurfaceHolder;

import java.io.IOException;

/** A media player (times in ms) and the listeners it reports to. */
public interface IMediaPlayer {

	long getCurrentPosition();

	long getDuration();

	void reset();

	boolean isPlaying();

	void pause() throws IllegalStateException;

	void prepareAsync() throws IllegalStateException;

	void release();

	void seekTo(long msec) throws IllegalStateException;

	void setDataSource(String path) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException;

	void setDisplay(SurfaceHolder sh);

	void setScreenOnWhilePlaying(boolean screenOn);

	int getVideoWidth();

	int getVideoHeight();

	void start() throws IllegalStateException;

	void stop() throws IllegalStateException;

	String getDataSource();

	void setVolume(float leftVolume, float rightVolume);

	/**
	 * Each listener gets the reporting player as its first argument; SimpleMediaPlayer keeps one
	 * of each kind and calls it.
	 */
	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		/**
		 * Returning true marks the error as handled; SimpleMediaPlayer's notifyOnError passes this
		 * answer on and gives false when no listener is set.
		 */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		/**
		 * Same contract as onError: true means the info was taken.
		 */
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}

	interface OnSetSubtitleListener {
		/**
		 * Carries the subtitle text as the player hands it over.
		 */
		void onSetSubtitle(IMediaPlayer mp, String subtitle);
	}
}
