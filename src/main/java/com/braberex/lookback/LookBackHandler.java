/*
 * Runs the manager's three message kinds on the handler's thread. Message 1 applies a skip step
 * through seekBy. Message 2 is a one-second progress tick that re-arms itself until maxProgress
 * and then plays the next segment. Message 3 hides the program info and the seek-bar popup.
 */
package com.braberex.lookback;

import android.os.Handler;
import android.os.Message;

class LookBackHandler extends Handler {

	final LookBackManager manager;

	LookBackHandler(LookBackManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			int step = ((Integer) message.obj).intValue();
			manager.seekBy(step);
			break;
		case 2:
			if (manager.progress < manager.maxProgress) {
				manager.advanceProgress();
				// Clearing pending ticks first keeps only one tick queued, even when several were
				// posted.
				manager.handler.removeMessages(2);
				manager.handler.sendEmptyMessageDelayed(2, 1000L);
			} else {
				manager.playSegment(manager.segments, manager.channelId, manager.segmentIndex + 1, manager.adapter);
			}
			break;
		case 3:
			manager.controls.setProgramInfoVisible(false);
			manager.seekBar.hide();
		}
	}
}
