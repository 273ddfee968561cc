/*
 * End-to-end tests of video push. The push screen runs a small HTTP server on port 12369, or 12368
 * when that port is taken, and shows its address as text and as a QR code. A form POST of a page
 * to /push makes it start the playing screen, which parses the page with the video parser and
 * plays the stream in Robolectric's shadow MediaPlayer. Setup resets three singletons and the
 * playing screen's static active flag, and fakes each media source's length and failures by URL.
 * The tests drive the screens with remote-key events and the HTTP helper, and advance the main
 * looper's clock through the idle and waitFor helpers.
 */
package com.braberex.videopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belravex.libs.CyberPlayerLibManager;
import com.belravex.player.core.MoreTvPlayerImpl;
import com.belravex.videoparser.VideoParser;
import com.braberex.data.LivePrefs;
import com.braberex.net.AppUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalbebex.live.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPushTest {

	private static final String MOVIE = "http://page.tvstream.example/play.html?code=movie";
	private static final String NEWS = "http://pages.tvstream.example/live/news.html";

	private final Application app = RuntimeEnvironment.getApplication();
	/** The media the system player was given. */
	private final List<String> opened = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The singletons would otherwise keep the application and state of an earlier test.
		for (Class<?> c : new Class<?>[] { VideoParser.class, LivePrefs.class, CyberPlayerLibManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The flag is static on the playing screen, so it is reset for each test.
		PlayingActivity.active = false;
		// the channels' playlists run for two hours, but sports fails after a second; the news
		// page's stream is live: no length, no end
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			// The shadow keeps the source URL in a private field, which is read by reflection.
			// Every URL opened is recorded in `opened`.
			String url = ReflectionHelpers.getField(ds, "dataSource");
			opened.add(url);
			// Sources on the stream host get a length of 7,200,000 ms, which is two hours. Every
			// other source gets 0, which is how the live news stream is modelled.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(url.contains("stream.tvstream") ? 7200000 : 0, 0);
			info.scheduleInfoAtOffset(24 * 3600000, MediaPlayer.MEDIA_INFO_UNKNOWN, 0);
			if (url.contains("sports")) {
				// The sports stream raises an IO error one second after it starts.
				info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
			return info;
		});
		// as the start screen does
		VideoParser.getInstance().setContext(app);
		assertTrue(VideoParser.getInstance().init2());
	}

	@Test
	public void pushedPageIsParsedAndPlayedWithItsControls() throws Exception {
		ActivityController<VideoPushActivity> pushScreen = Robolectric.buildActivity(VideoPushActivity.class).setup();
		VideoPushActivity push = pushScreen.get();
		// The address shown is the device's local IP with the server's port.
		String address = "http://" + AppUtils.getLocalIp(app) + ":12369";
		assertEquals(address, ((TextView) push.findViewById(R.id.videopush_textView)).getText().toString());
		// The QR code encodes the address followed by /webIndex.html.
		assertEquals(address + "/webIndex.html", qrText((ImageView) push.findViewById(R.id.videopush_imgview)));
		// A GET of the index page returns the push form, which has a field named page.
		assertTrue(http(12369, "/webIndex.html", null).contains("name=\"page\""));

		PlayingActivity playing = play(push, 12369, MOVIE).get();
		// OK while the video still loads: a tip; once it plays it can be paused and sought
		key(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(app.getString(R.string.push_playing_unsupport_ok), toast());
		waitFor(20, () -> playing.player.isPlaying() && playing.maxProgress == 7200000);
		// Only the stream parsed from the movie page has been opened so far.
		assertEquals("[http://stream.tvstream.example/hls/movie.m3u8]", opened.toString());
		assertEquals(MOVIE, ((TextView) playing.findViewById(R.id.play_ctrl_play_title)).getText().toString());

		// Once playing, centre toggles between pause and play.
		key(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(playing.player.isPlaying());
		key(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(playing.player.isPlaying());
		long at = playing.player.getCurrentTime();
		// the seek goes where the bar was let go; after a seek while playing, the time shown moves on
		long[] target = new long[1];
		// The right key is held until the shown progress passes 60 s beyond the starting time.
		// `target` keeps the last progress read, which is where the key is let go.
		hold(playing, KeyEvent.KEYCODE_DPAD_RIGHT, () -> (target[0] = playing.currentProgress) > at + 60000);
		long ahead = target[0];
		// The player must reach the released position. After that, the shown time must keep
		// moving, 2 s past it, while playing.
		waitFor(20, () -> playing.player.getCurrentTime() >= ahead);
		waitFor(20, () -> playing.currentProgress > ahead + 2000);
		// The same check runs backwards: left is held until the shown progress is 30 s before
		// `ahead`, and the player must land between that point and `ahead`.
		hold(playing, KeyEvent.KEYCODE_DPAD_LEFT, () -> (target[0] = playing.currentProgress) < ahead - 30000);
		long back = target[0];
		waitFor(20, () -> playing.player.getCurrentTime() >= back && playing.player.getCurrentTime() < ahead);

		// the menu, focused by the system on the first key: scale, decoder; then 4:3 (display mode 3)
		key(playing, KeyEvent.KEYCODE_MENU);
		ListView menu = playing.controller.menuList, sub = playing.controller.subMenuList;
		assertEquals(strings(R.array.menu_list_push_play), items(menu));
		// Focusing the menu shows the submenu of its first item, the scale list.
		menu.requestFocus();
		idle(100);
		assertEquals(strings(R.array.scale_list), items(sub));
		// Moving down to the second item swaps the submenu for the decoder list.
		key(playing, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(strings(R.array.decode_list), items(sub));
		// Up returns to scale and right enters its submenu. Two downs reach the third entry, and
		// centre applies display mode 3, which is also saved to the preferences.
		key(playing, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(sub.hasFocus());
		key(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, ((MoreTvPlayerImpl) playing.player).getDisplayMode());
		assertEquals(3, LivePrefs.getInstance(app).getPushPlayerScreen());
		key(playing, KeyEvent.KEYCODE_BACK);
		assertFalse(playing.controller.isMenuShowing());

		// a push while playing switches, in the kept scale; the same page again changes nothing
		http(12369, "/push", NEWS);
		// The news page parses to its own stream, so a second source is opened, and the display
		// mode chosen earlier still applies.
		waitFor(20, () -> opened.size() == 2 && playing.player.isPlaying());
		assertEquals("http://pages.tvstream.example/hls/news.m3u8", opened.get(1));
		assertEquals(3, ((MoreTvPlayerImpl) playing.player).getDisplayMode());
		// Pushing the same page again opens nothing new, even after 500 ms of real time and 1 s of
		// looper time.
		http(12369, "/push", NEWS);
		Thread.sleep(500);
		idle(1000);
		assertEquals(2, opened.size());
		assertTrue(playing.player.isPlaying());

		// The first back only shows an exit tip. The second finishes the screen.
		key(playing, KeyEvent.KEYCODE_BACK);
		assertEquals(app.getString(R.string.push_playing_exit_activity), toast());
		assertFalse(playing.isFinishing());
		key(playing, KeyEvent.KEYCODE_BACK);
		assertTrue(playing.isFinishing());
		key(push, KeyEvent.KEYCODE_BACK);
		assertTrue(push.isFinishing());
		// Destroying the push screen stops its server thread.
		pushScreen.destroy();
		assertFalse(ReflectionHelpers.<EagleServer>getField(push, "mEagleServer").isAlive());
	}

	@Test
	public void takenPortLiveStreamAndPagesOrStreamsThatFail() throws Exception {
		ActivityController<VideoPushActivity> pushScreen;
		// The port is held only while the screen is set up. The server then settles on 12368,
		// which all later pushes in this test use.
		try (ServerSocket taken = new ServerSocket(12369)) {
			pushScreen = Robolectric.buildActivity(VideoPushActivity.class).setup();
		}
		VideoPushActivity push = pushScreen.get();
		assertTrue(((TextView) push.findViewById(R.id.videopush_textView)).getText().toString().endsWith(":12368"));

		// a live stream is not paused: a tip instead; leaving the screen closes it
		ActivityController<PlayingActivity> live = play(push, 12368, NEWS);
		waitFor(20, () -> live.get().player.isPlaying());
		// Centre on a live stream does not pause it and shows the unsupported tip.
		key(live.get(), KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(live.get().player.isPlaying());
		assertEquals(app.getString(R.string.push_playing_unsupport_ok), toast());
		// the software decoder, when its library is missing: downloaded and installed, with toasts
		key(live.get(), KeyEvent.KEYCODE_MENU);
		live.get().controller.menuList.requestFocus();
		// Down reaches the decoder item, right enters its submenu, and down then centre picks the
		// second entry. The missing decoder library is then downloaded, with a toast at the start
		// and another at the end.
		key(live.get(), KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(app.getString(R.string.cyber_lib_downloading), toast());
		waitFor(100, () -> app.getString(R.string.cyber_lib_downloaded).equals(toast()));
		// Pausing the screen finishes it and clears the active flag. After stop and destroy, the
		// player is no longer playing.
		live.pause();
		assertTrue(live.get().isFinishing());
		assertFalse(PlayingActivity.isActive());
		live.stop().destroy();
		assertFalse(live.get().player.isPlaying());

		// a page without a stream: a toast, closed 3 s later
		PlayingActivity offline = play(push, 12368, "http://pages.tvstream.example/live/offline.html").get();
		waitFor(20, () -> app.getString(R.string.push_playing_parser_false).equals(toast()));
		assertFalse(offline.isFinishing());
		// Steps of 100 ms on the looper clock let the 3 s delay pass without 3 s of real time.
		waitFor(100, offline::isFinishing);

		// a stream that fails is tried twice more, then a toast, closed 3 s later
		opened.clear();
		PlayingActivity failing = play(push, 12368, "http://page.tvstream.example/play.html?code=sports").get();
		waitFor(100, () -> app.getString(R.string.push_playing_play_false).equals(toast()));
		// The three opens are the first attempt and two retries.
		assertEquals(3, opened.size());
		waitFor(100, failing::isFinishing);
		pushScreen.destroy();
	}

	/** Pushes a page to the box's server on port and starts the screen it opens. */
	private ActivityController<PlayingActivity> play(VideoPushActivity push, int port, String page) throws Exception {
		// The array lets the lambda store the intent it finds. The intent must carry the pushed
		// page as its "page" extra.
		http(port, "/push", page);
		Intent[] next = new Intent[1];
		waitFor(20, () -> (next[0] = shadowOf(push).getNextStartedActivity()) != null);
		assertEquals(page, next[0].getStringExtra("page"));
		ActivityController<PlayingActivity> playing = Robolectric.buildActivity(PlayingActivity.class, next[0]).setup();
		// the host's part of the player's surface
		SurfaceView view = (SurfaceView) playing.get().controller.getPlayerView().getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Telling each registered callback that the surface exists lets the player start.
		// Iterating over a copy keeps a callback that changes the holder's list from disturbing
		// the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		return playing;
	}

	/** The text of the QR code an image view shows. */
	private static String qrText(ImageView view) throws Exception {
		// The QR bitmap must be 200 by 200. Its ARGB pixels are read row by row, with a stride of
		// 200, for the zxing decoder.
		Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(200, qr.getWidth());
		int[] pixels = new int[200 * 200];
		qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)))).getText();
	}

	/** A GET of path from the box's server, or with a page a POST of the form; the body. */
	private static String http(int port, String path, String page) throws Exception {
		// When a page is given, the request becomes a form POST with a URL-encoded page field.
		// Otherwise it is a GET. A failing response status makes getInputStream throw, which fails
		// the test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (page != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				// The URL-encoded form is ASCII only, so US-ASCII bytes carry it exactly.
				out.write(("page=" + URLEncoder.encode(page, "UTF-8")).getBytes(StandardCharsets.US_ASCII));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Each key is sent as a down and an up, followed by 100 ms of looper time so the handlers it
	 * posts run.
	 */
	private static void key(Activity activity, int... keyCodes) {
		for (int keyCode : keyCodes) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			idle(100);
		}
	}

	/** A remote key held until cond holds (the app's clock running), then let go. */
	private static void hold(Activity activity, int keyCode, BooleanSupplier cond) {
		// Only one down is sent while the condition is polled, so the app sees the key as held
		// while the looper clock runs.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		waitFor(20, cond);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(100);
	}

	private List<String> strings(int id) {
		return Arrays.asList(app.getResources().getStringArray(id));
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row's text is its adapter item's toString, compared against the string-array
			// resources.
			items.add(list.getAdapter().getItem(i).toString());
		}
		return items;
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The text is read from the view with id toast inside the toast's layout. The result is
		// null when no toast has been shown.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast)).getText().toString();
	}

	private static void idle(long ms) {
		// The main looper's clock moves forward by the given time, and every task that falls due
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper, its clock stepMs at a time, until cond holds; fails after 20 s. */
	private static void waitFor(int stepMs, BooleanSupplier cond) {
		// The deadline is 20 s of wall-clock time. Each round moves the looper clock stepMs ahead
		// but sleeps only 3 ms of real time, so looper time can pass faster than real time, for
		// example 3 s in about 30 rounds at 100 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(stepMs);
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
