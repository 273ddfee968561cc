/*
 * A daemon thread that samples received bytes, turns each delta into a rate and stops when
 * interrupted or, for an Activity context, once it is finishing.
 */
package com.braberex.net;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;

/**
 * Samples the app's download speed about once a second and posts it to the handler as message 10
 * with arg1 = KB/s, until the activity finishes.
 */
public class StartupTask extends Thread {

	private static final int MSG_SPEED = 10;
	private final Context context;
	private final Handler handler;

	public StartupTask(Context context, Handler handler) {
		super("StartupTask");
		this.context = context;
		this.handler = handler;
		setDaemon(true);
	}

	@Override
	public void run() {
		int uid = context.getApplicationInfo().uid;
		long lastBytes = rxBytes(uid);
		long lastTime = System.currentTimeMillis();
		// A context that is not an Activity never ends this loop, so only an interrupt stops the
		// thread.
		while (!(context instanceof Activity && ((Activity) context).isFinishing())) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			long bytes = rxBytes(uid);
			long time = System.currentTimeMillis();
			// Guards against a zero interval; e.g. 512000 bytes over 1000 ms gives
			// 512000*1000/1024/1000 = 500 KB/s.
			int kbps = (int) ((bytes - lastBytes) * 1000 / 1024 / Math.max(1, time - lastTime));
			lastBytes = bytes;
			lastTime = time;
			// A falling counter would give a negative rate, so it is clamped to 0.
			handler.sendMessage(handler.obtainMessage(MSG_SPEED, Math.max(0, kbps), 0));
		}
	}

	private static long rxBytes(int uid) {
		long bytes = TrafficStats.getUidRxBytes(uid);
		// Falls back to the device-wide count when per-uid stats are unsupported.
		return bytes == TrafficStats.UNSUPPORTED ? TrafficStats.getTotalRxBytes() : bytes;
	}
}
