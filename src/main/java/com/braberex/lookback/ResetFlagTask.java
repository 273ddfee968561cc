/*
 * Clears the scheduler's skipping flag so its background loop resumes emitting skips.
 */
package com.braberex.lookback;

class ResetFlagTask implements Runnable {

	final SkipScheduler timer;

	ResetFlagTask(SkipScheduler timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.skipping = false;
	}
}
