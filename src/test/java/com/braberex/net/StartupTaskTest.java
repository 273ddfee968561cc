package com.braberex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTaskTest {

	private final List<Integer> speeds = new ArrayList<>();

	private void waitForSpeeds(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (speeds.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void postsDownloadSpeedInKbAboutEverySecond() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10) {
					speeds.add(msg.arg1);
				}
			}
		};
		new StartupTask(activity, handler).start();
		waitForSpeeds(1);
		assertEquals(Integer.valueOf(0), speeds.get(0));

		// 512 KB arrive within the next sample of about a second.
		ShadowTrafficStats.setTotalRxBytes(512 * 1024);
		waitForSpeeds(2);
		assertTrue(speeds.get(1) > 0 && speeds.get(1) <= 512);
		activity.finish();
	}
}
