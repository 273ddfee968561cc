package com.jalbebex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.braberex.lookback.LookBackManager;
import com.braberex.lookback.LookBackSegment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LookBackTest {

	private final List<String> opened = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void tearDown() throws Exception {
		LiveApp.close();
	}

	@Before
	public void setUp() throws Exception {
		LiveApp.fresh();
		LiveApp.media(url -> {
			opened.add(url);
			return new ShadowMediaPlayer.MediaInfo(url.contains("/live/m3u8/") ? 10000 : 3600000, 0);
		});
	}

	/** Waits until the player opened the first item of programme i's look-back playlist. */
	private void waitForProgramme(MainActivity main, ArrayList<LookBackSegment> guide, int i) {
		String item = "http://api.live.example/live/m3u8/news/" + guide.get(i).startTime + "/0.ts";
		LiveApp.waitFor(20, () -> opened.contains(item) && main.player.isPlaying());
		assertTrue(main.lookBackManager.isLookBackActive());
		assertEquals(i, main.lookBackManager.getCurrentIndex());
	}

	@Test
	public void aPastProgrammePlaysWithSeekStepsPauseAndTheWayBackToLive() {
		MainActivity main = LiveApp.launch();
		LiveApp.waitFor(20, () -> main.epgListAdapter != null);
		ArrayList<LookBackSegment> guide = main.epgListAdapter.getPrograms();
		int now = main.playerState.focusedIndex;
		LookBackManager lookBack = main.lookBackManager;

		// into the guide (on the programme on now); a later programme has not started yet
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("节目尚未开始", LiveApp.toast());
		assertFalse(lookBack.isLookBackActive());
		// the first programme of the guide, the one before the day began
		for (int i = 0; i <= now; i++) {
			LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		}
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		waitForProgramme(main, guide, 0);
		LiveApp.run(5100);
		assertFalse(main.playerState.isLiveLayoutVisible());

		// RIGHT held for a second: the skip speeds up; let go, and the player seeks there
		long before = main.player.getCurrentTime();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(View.VISIBLE, main.playerState.getSeekBarVisibility());
		LiveApp.run(1000);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		LiveApp.waitFor(20, () -> main.player.getCurrentTime() > before + 30000);
		// BACK while the seek bar shows hides it
		LiveApp.key(main, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, main.playerState.getSeekBarVisibility());
		assertFalse(main.isFinishing());

		// LEFT held back to the first programme's start: it plays on from there, still looking back
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		LiveApp.waitFor(20, () -> main.playerState.getSeekBar().getProgress() == 0);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		LiveApp.waitFor(20, () -> main.player.getCurrentTime() < 30000 && main.player.isPlaying()
				&& main.playerState.getLoadingVisibility() == View.GONE);
		assertTrue(lookBack.isLookBackActive());
		assertEquals(0, lookBack.getCurrentIndex());

		// a tap on the picture pauses (and shows the list), a second one goes on
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 900, 300, 0));
		LiveApp.waitFor(20, () -> !main.player.isPlaying());
		LiveApp.run(500);
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 900, 300, 0));
		LiveApp.waitFor(20, () -> main.player.isPlaying());
		LiveApp.run(5100);

		// UP: nothing earlier; DOWN: programme after programme, then live again
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("没有更早的节目了", LiveApp.toast());
		for (int i = 1; i < now; i++) {
			LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
			waitForProgramme(main, guide, i);
		}
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.waitFor(20, () -> !lookBack.isLookBackActive() && main.player.isPlaying()
				&& "http://stream.tvstream.example/hls/news.m3u8".equals(opened.get(opened.size() - 1)));
	}
}
