package com.braberex.lookback;

import android.os.Handler;

import com.braberex.net.Logger;

/**
 * step() pauses the loop, emits one skip at once and arms a 500 ms reset. If no further step
 * arrives in time, skipping is cleared and the loop emits skips every 100 ms until stop().
 */
public class SkipScheduler {

	private long interval;

	private long count;
	private long lastCount = 0;
	private long lastSkip;

	private Runnable resetTask = new ResetFlagTask(this);

	private SkipListener listener;

	volatile boolean skipping;

	private double decay;// 衰减
	private volatile boolean running;

	private SkipLoop loop;

	private Handler mainHandler;

	/**
	 * 快进快退的时间计时器
	 * 
	 * @param listener
	 *            监听器，一般用来更新ui
	 * @param max
	 *            本次查看回放的总时长(毫秒)
	 */
	public SkipScheduler(SkipListener listener, long max) {
		interval = max / 100;
		decay = 0.04000000000000001;
		count = 0;
		lastSkip = 0;

		this.listener = listener;
		loop = new SkipLoop();
		running = true;
		skipping = true;
		// The loop thread lives until terminate(); stop() only pauses its output.
		new Thread(loop).start();
		mainHandler = new Handler();
	}

	private class SkipLoop implements Runnable {

		@Override
		public void run() {
			while (running) {
				try {
					if (!skipping) {
						listener.onSkip(nextSkipAmount());
					}
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}

		}

	}

	private long nextSkipAmount() {
		count++;
		// Cumulative skip in ms. With max 100000 (interval 1000), count 1 gives 19 and count 2
		// gives 75, so the steps run 19 then 56 and grow toward interval. count is never reset.
		long total = (long) (interval * count - Math.log(decay * count + 1) * (interval - lastCount) / decay);
		long nextSkip = total - lastSkip;
		lastSkip = total;
		Logger.e("LookBackManager", "Skip count : " + count + "\t:\t" + nextSkip);
		return nextSkip;
	}

	public void stop() {
		mainHandler.removeCallbacks(resetTask);
		skipping = true;
	}

	public void step() {
		skipping = true;
		mainHandler.removeCallbacks(resetTask);
		mainHandler.postDelayed(resetTask, 500);// 加速的有效时间是500ms
		listener.onSkip(nextSkipAmount());

	}

	public void terminate() {
		mainHandler.removeCallbacks(resetTask);
		running = false;
	}

	public interface SkipListener {
		void onSkip(long skip);
	}

}
