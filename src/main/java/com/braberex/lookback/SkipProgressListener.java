/*
 * Forwards each skip amount, cast to int, to the manager's handler as message 1, so seekBy runs on
 * that handler's thread.
 */
package com.braberex.lookback;

import android.os.Message;

class SkipProgressListener implements SkipScheduler.SkipListener {
	final LookBackManager manager;

	SkipProgressListener(LookBackManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSkip(long step) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = (int) step;
		manager.handler.sendMessage(msg);
	}
}
