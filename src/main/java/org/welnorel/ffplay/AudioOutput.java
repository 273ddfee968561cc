/*
 * Wraps one AudioTrack in stream mode: init replaces any earlier track, playShort starts it lazily
 * and writes samples, and pause and release act only when a track exists.
 */
package org.welnorel.ffplay;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays the decoder's 16-bit PCM through an AudioTrack. */
public class AudioOutput {

	private AudioTrack track = null;

	/** channel is the channel count; returns the track's buffer size in bytes, or -1. */
	public int init(int freq, int channel, int format, int size) {
		release();
		// Any count other than 1 is played as stereo.
		int channelConfig = channel == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int minSize = AudioTrack.getMinBufferSize(freq, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is at least the platform minimum: a minimum of 7000 and size 4096 give 7000,
		// which init returns.
		int bufferSize = Math.max(minSize, size);
		try {
			track = new AudioTrack(AudioManager.STREAM_MUSIC, freq, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			// With no track, playShort drops samples until a later init succeeds.
			track = null;
			return -1;
		}
		return bufferSize;
	}

	public void playShort(short[] buf, int size) {
		if (track == null) {
			return;
		}
		if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			track.play();
		}
		// size counts shorts, not bytes.
		track.write(buf, 0, size);
	}

	public void pause() {
		if (track != null) {
			track.pause();
		}
	}

	public void release() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}
}
