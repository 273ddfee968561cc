/*
 * start runs sample on a daemon Timer thread every second. sample turns the change in
 * TrafficStats' total received bytes into a rate and adds it to running sums, from which the
 * getters derive the mean and standard deviation. Every method is synchronized on the instance, so
 * the timer thread and callers never interleave on the fields.
 */
package com.belravex.player.util;

import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples the bytes this device receives once a second: the last rate, the mean rate and its
 * standard deviation (bytes/s) since start or reset.
 */
public class SpeedCounter {

	private static final long PERIOD = 1000;

	private Timer timer = null;
	private long lastBytes = -1;
	private long speed = 0;
	private long samples = 0;
	private double sum = 0;
	private double sumSquares = 0;

	public synchronized void start() {
		// A second start while the timer runs is ignored.
		if (timer != null) {
			return;
		}
		timer = new Timer("SpeedCounter", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sample();
			}
		}, PERIOD, PERIOD);
	}

	private synchronized void sample() {
		long bytes = TrafficStats.getTotalRxBytes();
		// A negative reading means the count is unavailable, and that tick is skipped.
		if (bytes < 0) {
			return;
		}
		// The first reading after start or reset only sets the baseline: readings of 5000 and then
		// 6500 give a speed of 1500 bytes/s.
		if (lastBytes >= 0) {
			speed = (bytes - lastBytes) * 1000 / PERIOD;
			samples++;
			sum += speed;
			sumSquares += (double) speed * speed;
		}
		lastBytes = bytes;
	}

	public synchronized void reset() {
		lastBytes = -1;
		speed = 0;
		samples = 0;
		sum = 0;
		sumSquares = 0;
	}

	public synchronized void release() {
		// Stops sampling but keeps the sums, and start can create a new timer afterwards.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized long getSpeed() {
		return speed;
	}

	public synchronized long getAverageSpeed() {
		return samples == 0 ? 0 : (long) (sum / samples);
	}

	public synchronized double getSpeedJitter() {
		if (samples == 0) {
			return 0;
		}
		double mean = sum / samples;
		// Variance is the mean of the squares minus the squared mean, clamped at 0 because
		// rounding can push it slightly negative. Samples of 1000 and 3000 give a mean of 2000 and
		// a jitter of 1000.
		return Math.sqrt(Math.max(0, sumSquares / samples - mean * mean));
	}
}
