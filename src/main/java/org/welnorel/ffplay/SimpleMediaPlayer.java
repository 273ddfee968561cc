/*
 * Keeps one slot for each of the eight listener kinds and gives subclasses final notify methods
 * that call the slot only when it is set. Setting a listener replaces the one before, and null
 * unregisters. Subclasses implement the IMediaPlayer calls and report events through the notify
 * methods; resetListeners empties every slot at once.
 */
package org.welnorel.ffplay;

/** Keeps an IMediaPlayer's listeners and tells them of events. */
public abstract class SimpleMediaPlayer implements IMediaPlayer {

	/**
	 * Each slot holds at most one listener; a second set replaces the first.
	 */
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnPreparedListener mOnPreparedListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnSetSubtitleListener mOnSetSubtitleListener;

	public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public final void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public final void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public final void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public final void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public final void setOnSetSubtitleListener(OnSetSubtitleListener listener) {
		mOnSetSubtitleListener = listener;
	}

	/**
	 * Afterwards every notify method does nothing until listeners are set again, and notifyOnError
	 * and notifyOnInfo return false.
	 */
	public void resetListeners() {
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnPreparedListener = null;
		mOnSeekCompleteListener = null;
		mOnVideoSizeChangedListener = null;
		mOnSetSubtitleListener = null;
	}

	/**
	 * Each notify method passes this as the player, so a listener shared between players can tell
	 * which one spoke.
	 */
	protected final void notifyOnPrepared() {
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
	}

	protected final void notifyOnCompletion() {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	protected final void notifyOnBufferingUpdate(int percent) {
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	protected final void notifyOnSeekComplete() {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
		}
	}

	/** False when no listener took the error. */
	protected final boolean notifyOnError(int what, int extra) {
		// The && skips the call when no listener is set; otherwise the listener's own answer is
		// returned.
		return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
	}

	/**
	 * Same as notifyOnError: false when no listener is set or it does not take the info.
	 */
	protected final boolean notifyOnInfo(int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
	}

	protected final void notifyOnSetSubtitle(String text) {
		if (mOnSetSubtitleListener != null) {
			mOnSetSubtitleListener.onSetSubtitle(this, text);
		}
	}
}
