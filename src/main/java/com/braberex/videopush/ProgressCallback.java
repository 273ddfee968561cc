/*
 * Turns each scheduler skip into message 1 on the shared handler. The handler calls seekBy on its
 * own thread, with the time narrowed to int milliseconds.
 */
package com.braberex.videopush;

import android.os.Message;

import com.braberex.lookback.SkipScheduler;

class ProgressCallback implements SkipScheduler.SkipListener {
	
	ProgressCallback(PlayingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onSkip(long time) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = (int) time;
		PlayingActivity.messageHandler.sendMessage(msg);
	}

	final private PlayingActivity activity;
}
