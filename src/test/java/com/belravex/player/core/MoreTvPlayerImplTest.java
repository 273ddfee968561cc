/*
 * Robolectric tests of the native player built by PlayerFactory, running on shadow MediaPlayers
 * whose opened sources are logged with the opening thread's name. They cover plain playback with
 * pause, seek, resume, display mode and teardown; a pause that holds while preparing and across a
 * surface rebuild; a load timeout; HLS look-back lists whose .ts items play as one timeline and
 * which reset for a new list or a plain URL; a bad list; external ASS and SRT subtitles with an
 * offset; and a subtitle that follows the player across switchType.
 */
package com.belravex.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.belravex.player.MediaPlayer2;
import com.belravex.player.MediaPlayer2.PlayerType;
import com.belravex.player.PlayerFactory;
import com.belravex.security.Security;
import com.belravex.videoparser.model.MediaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTvPlayerImplTest {

	private static final String URL = "http://cdn.example/movie.mp4";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Filled in the same callback as events, so extras.get(i) belongs to events.get(i).
	 */
	private final List<Bundle> extras = Collections.synchronizedList(new ArrayList<Bundle>());
	/** The sources the system MediaPlayer was given, with the thread that gave them. */
	private final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Shadow of the newest system MediaPlayer, set by the create listener; when a backend makes a
	 * new player, this points at the new one.
	 */
	private ShadowMediaPlayer media;
	private FrameLayout holder;
	private MediaPlayer2 player;

	@Before
	public void setUp() {
		// Registered before the player is built so the first MediaPlayer's shadow is caught.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = shadow);
		// Default: 60 s of media, prepared at once; tests override this before playing.
		mediaDuration(60000, 0);
		holder = new FrameLayout(app);
		PlayerFactory.init(app);
		player = PlayerFactory.createPlayer(PlayerType.NATIVE_PLAYER, app, holder, (e, b) -> {
			events.add(e);
			extras.add(b);
		}, null);
		SurfaceView view = (SurfaceView) holder.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(view).getFakeSurfaceHolder();
		// The fake surface does not call its callbacks itself; the list is copied because a
		// callback may change it.
		for (SurfaceHolder.Callback cb : new ArrayList<>(surface.getCallbacks())) {
			cb.surfaceCreated(surface);
		}
	}

	/**
	 * Every later open reports ms as its duration, becomes prepared after preparationDelay ms of
	 * looper time, and logs the thread and source.
	 */
	private void mediaDuration(int ms, int preparationDelay) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			opened.add(Thread.currentThread().getName() + " " + name(ds));
			return new ShadowMediaPlayer.MediaInfo(ms, preparationDelay);
		});
	}

	private static String name(DataSource ds) {
		// Maps a source back to a short label: .../201801011200/4.ts gives 1200/4, the movie URL
		// gives itself, anything else gives ?; only items 0 to 5 are tried.
		for (String start : new String[] { "1200", "1300" }) {
			for (int n = 0; n < 6; n++) {
				if (ds.equals(DataSource.toDataSource(segment(start, n)))) {
					return start + "/" + n;
				}
			}
		}
		return ds.equals(DataSource.toDataSource(URL)) ? URL : "?";
	}

	private static String segment(String start, int n) {
		// segment("1300", 1) gives .../cctv1/201801011300/1.ts.
		return "http://api.live.example/live/m3u8/cctv1/20180101" + start + "/" + n + ".ts";
	}

	/** Runs the main looper (its clock step ms at a time) until cond holds, for at most 600 steps. */
	private static void waitFor(int stepMs, BooleanSupplier cond) throws InterruptedException {
		// stepMs 0 only runs what is already due without moving the clock; 600 steps of 10 ms
		// cover 6 s of looper time.
		for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			Thread.sleep(2);
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void playsUrlAndRunsCommandsInOrderOnWorker() throws Exception {
		// Security is set up for this test only, the one play that passes a MediaInfo.
		Security.GetInstance().InitModule(app, Security.EAGLE);
		Security.GetInstance().SetUserID("");
		MediaInfo info = new MediaInfo();
		info.cdnType = 1;
		info.format = "mp4";
		player.setDataSourceAndPlay(URL, info, 0);
		waitFor(10, () -> events.contains(106));
		// Exactly 112 then 106, nothing else, by the time 106 arrives.
		assertEquals(Arrays.asList(112, 106), events);
		// The source was opened once, on the helper thread and not the test's thread.
		assertEquals(Arrays.asList("sysmediaPlayer helper " + URL), opened);
		assertTrue(player.isPlaying());
		assertEquals(60000, player.getTotalTime());

		player.pause();
		player.seekTo(30000);
		// Both must hold: the shadow stays PAUSED and the position reaches 30000, so the seek must
		// not restart playback.
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.PAUSED && player.getCurrentTime() == 30000);
		player.resume();
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.STARTED);
		// 2000 ms of looper time after resume should bring the position to about 32000, within 100
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(Math.abs(player.getCurrentTime() - 32000) < 100);

		// 960 = 720 × 4 / 3 and 160 = (1280 − 960) / 2: a view centred at the full height of 720.
		holder.layout(0, 0, 1280, 720);
		player.setDisplayMode(3, true);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.getChildAt(0).getLayoutParams();
		assertEquals(960, lp.width);
		assertEquals(160, lp.leftMargin);

		player.stop();
		// stop brings the media back to IDLE, and destroy ends it and removes the view.
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.IDLE);
		assertFalse(player.isPlaying());
		player.destroy();
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.END);
		assertEquals(0, holder.getChildCount());
	}

	@Test
	public void pauseHoldsWhilePreparingAndWhileTheSurfaceIsRemade() throws Exception {
		// Preparing now takes 1000 ms of looper time, so the pause below arrives while it is still
		// underway.
		mediaDuration(60000, 1000);
		MoreTvPlayerImpl impl = (MoreTvPlayerImpl) player;
		player.setDataSourceAndPlay(URL, null, 0);
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.PREPARING);
		player.pause();
		// stepMs 0: the pause must reach the backend without the clock moving, so preparing is
		// still pending.
		waitFor(0, () -> impl.currentBackend.isPaused());
		waitFor(10, () -> events.contains(112));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Once prepared, the media stays PREPARED rather than STARTED, because the pause holds.
		assertEquals(ShadowMediaPlayer.State.PREPARED, media.getState());
		assertFalse(player.isPlaying());
		player.resume();
		// the media starts inside the resume command, which then marks the backend as playing
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.STARTED && !impl.currentBackend.isPaused());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		player.pause();
		// the media pauses inside the pause command, which then marks the backend as paused
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.PAUSED && impl.currentBackend.isPaused());
		// The surface is then destroyed and made again by hand; the paused media must stay PAUSED
		// at the same position and never be opened again.
		long at = player.getCurrentTime();
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) holder.getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<>(surface.getCallbacks())) {
			cb.surfaceDestroyed(surface);
			cb.surfaceCreated(surface);
		}
		// A real sleep gives the worker thread time to handle the surface change.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
		assertEquals(at, player.getCurrentTime());
		assertEquals(1, opened.size());
	}

	@Test
	public void slowStartEndsInLoadTimeout() throws Exception {
		// Preparing takes 20 s, far past the 8000 and 10000 ms timeouts.
		mediaDuration(60000, 20000);
		player.setPlayTimeout(8000, 10000);
		player.setDataSourceAndPlay(URL, null, 0);
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.PREPARING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		// At 7000 ms, before either timeout, no event has come yet.
		assertTrue(events.isEmpty());
		waitFor(10, () -> events.contains(109));
		// The 109's extras carry type 300301, and the media goes back to IDLE after it.
		assertEquals(300301, extras.get(events.indexOf(109)).getInt("type"));
		waitFor(10, () -> media.getState() == ShadowMediaPlayer.State.IDLE);
	}

	@Test
	public void hlsPlaylistPlaysItsItemsAsOneStream() throws Exception {
		StubServer.start();
		// Each item reports 10000 ms, so the 60000 total is six items.
		mediaDuration(10000, 0);
		player.setDataSourceAndPlay("http://api.live.example/live/m3u8/cctv1/201801011200_201801011201.m3u8&flag=.hls_mp4", null, 0);
		waitFor(10, () -> events.contains(106));
		assertEquals(60000, player.getTotalTime());
		// stepMs 200 lets 600 steps cover 120 s of looper time; the second open means play moved
		// into item 1, so the position is at least 10000.
		waitFor(200, () -> opened.size() == 2);
		assertTrue(player.getCurrentTime() >= 10000);

		// 45000 lies in item 4 (40000 to 50000), so the seek opens 1200/4 directly, skipping 2 and
		// 3, and the position stays under 45500.
		player.seekTo(45000);
		waitFor(10, () -> opened.size() == 3 && player.getCurrentTime() >= 45000);
		assertTrue(player.getCurrentTime() < 45500);
		waitFor(200, () -> events.contains(110));
		List<String> items = new ArrayList<>();
		for (String o : opened) {
			assertTrue(o.startsWith("sysmediaPlayer helper "));
			// 22 is the length of the thread name plus its space.
			items.add(o.substring(22));
		}
		assertEquals(Arrays.asList("1200/0", "1200/1", "1200/4", "1200/5"), items);
		// 110 is told once for the whole list, not once per item.
		assertEquals(1, Collections.frequency(events, 110));

		// the next look-back segment starts at its own first item and goes on to the second
		player.setDataSourceAndPlay("http://api.live.example/live/m3u8/cctv1/201801011300_201801011301.m3u8&flag=.hls_mp4", null, 0);
		// Opens 5 and 6 are 1300/0 and 1300/1; time starts again near 0 rather than carrying the
		// old list's.
		waitFor(10, () -> opened.size() == 5);
		assertTrue(opened.get(4).endsWith("1300/0"));
		assertTrue(player.getCurrentTime() < 1000);
		waitFor(200, () -> opened.size() == 6);
		assertTrue(opened.get(5).endsWith("1300/1"));

		// a plain URL afterwards has its own time and seeks, not the list's
		player.setDataSourceAndPlay(URL, null, 0);
		waitFor(10, () -> opened.size() == 7 && player.isPlaying());
		assertTrue(player.getCurrentTime() < 1000);
		player.seekTo(5000);
		waitFor(10, () -> player.getCurrentTime() >= 5000);
		// A seek in the plain URL stays within its single source: no new open.
		assertEquals(7, opened.size());
	}

	@Test
	public void missingPlaylistIsAPlayError() throws Exception {
		StubServer.start();
		// A list whose range runs from 1300 back to 1200 ends in a play error (109) with nothing
		// opened.
		player.setDataSourceAndPlay("http://api.live.example/live/m3u8/cctv1/201801011300_201801011200.m3u8&flag=.hls_mp4", null, 0);
		waitFor(10, () -> events.contains(109));
		assertTrue(opened.isEmpty());
	}

	@Test
	public void externalSubtitleLinesComeAtTheirTimes() throws Exception {
		File ass = new File(app.getFilesDir(), "movie.ass");
		// The ASS lines run 1.5 to 3.0 s and 4.0 to 5.0 s; the {\i1} tags are stripped and \N
		// becomes a newline.
		Files.write(ass.toPath(), ("[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
				+ "Dialogue: 0,0:00:01.50,0:00:03.00,Default,,0,0,0,,{\\i1}First line{\\i0}\n"
				+ "Dialogue: 0,0:00:04.00,0:00:05.00,Default,,0,0,0,,Second\\Nline\n").getBytes(StandardCharsets.UTF_8));
		File srt = new File(app.getFilesDir(), "movie.srt");
		Files.write(srt.toPath(), "1\n00:00:02,000 --> 00:00:03,000\nSrt line\n\n".getBytes(StandardCharsets.UTF_8));
		List<String> one = new ArrayList<>();
		List<String> two = new ArrayList<>();
		MoreTvPlayerImpl impl = (MoreTvPlayerImpl) player;

		player.setDataSourceAndPlay(URL, null, 0);
		waitFor(10, () -> events.contains(106));
		// Each callback logs text@time in tenths of a second, and an empty text marks the clear at
		// a line's end.
		impl.setSubtitleOne(ass.getPath(), 0, text -> one.add(text + "@" + impl.getCurrentTime() / 100));
		// An offset of 1000 moves the SRT line from 2.0–3.0 s to 1.0–2.0 s, giving Srt line@10 and
		// @20.
		impl.setSubtitleTwo(srt.getPath(), 1000, text -> two.add(text + "@" + impl.getCurrentTime() / 100));
		// Waiting to 5300 ms lets the clear at 5.0 s come through.
		waitFor(10, () -> impl.getCurrentTime() >= 5300);
		assertEquals(Arrays.asList("First line@15", "@30", "Second\nline@40", "@50"), one);
		assertEquals(Arrays.asList("Srt line@10", "@20"), two);
	}

	@Test
	public void externalSubtitleFollowsTheNewBackendAfterSwitchType() throws Exception {
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		// the soft decoder, where its library is there, reads the stream's metadata
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		File srt = new File(app.getFilesDir(), "switch.srt");
		Files.write(srt.toPath(), "1\n00:00:06,000 --> 00:00:08,000\nAfter the switch\n\n".getBytes(StandardCharsets.UTF_8));
		FrameLayout box = new FrameLayout(app);
		MoreTvPlayerImpl impl = (MoreTvPlayerImpl) PlayerFactory.createPlayer(PlayerType.NATIVE_PLAYER, app, box, (e, b) -> events.add(e), null);
		createSurface(box);
		List<String> lines = Collections.synchronizedList(new ArrayList<String>());

		impl.setDataSourceAndPlay(URL, null, 0);
		waitFor(10, () -> events.contains(106));
		// The line runs 6.0 to 8.0 s and is set before the switch at about 1 s of play; the new
		// backend must still show it by 9 s.
		impl.setSubtitleOne(srt.getPath(), 0, lines::add);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(impl.switchType(PlayerType.THRID_PARTY_PLAYER));
		// The new backend may or may not be a SurfaceView; createSurface only acts on one that is.
		createSurface(box);
		// stepMs 100 lets 600 steps cover 60 s of looper time.
		waitFor(100, () -> impl.getCurrentTime() >= 9000);
		assertTrue(lines.contains("After the switch"));
		impl.destroy();
	}

	/** Tells the surface callbacks of a SurfaceView backend that its surface exists. */
	private static void createSurface(FrameLayout box) {
		// Other views, such as BVideoView, are left alone.
		if (box.getChildAt(0) instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) box.getChildAt(0)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : new ArrayList<>(surface.getCallbacks())) {
				cb.surfaceCreated(surface);
			}
		}
	}
}
