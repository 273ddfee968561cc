/*
 * Robolectric tests of the third-party player library. The first downloads the library through the
 * manager, checks the event order and the recorded version, then plays a URL on the native player,
 * seeks to 4000 ms and switches to the third-party player, which must go on at the same point. The
 * second points the downloader at a local socket that sends headers and two bytes, then goes
 * quiet, and expects a download error within 15 s.
 */
package com.belravex.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.belravex.player.MediaPlayer2;
import com.belravex.player.MediaPlayer2.PlayerType;
import com.belravex.player.PlayerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CyberPlayerLibManagerTest {

	/**
	 * Registered with the shadow metadata retriever below, so its duration and size come from the
	 * test.
	 */
	private static final String URL = "http://cdn.example/match.mp4";

	/**
	 * At most 600 rounds, each moving the main looper's clock 10 ms and sleeping 5 ms so worker
	 * threads can get on, about 6 s of looper time; then it asserts the condition.
	 */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void downloadedLibraryLetsPlaybackSwitchToCyberPlayer() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationInfo gl = new ConfigurationInfo();
		// 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's encoding (major version in the upper 16
		// bits), reported to code that reads the device configuration.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

		LibManagerInterface lib = LibManagerFactory.getLibManager(app, LibManagerFactory.LibTypes.LIB_CYBERPLAYER);
		// The library is not there before the download, so the events below come from a fresh
		// install.
		assertFalse(lib.isLibExist());
		List<Integer> libEvents = Collections.synchronizedList(new ArrayList<Integer>());
		lib.setOnLibEventListener((event, arg1, arg2) -> libEvents.add(event));
		lib.checkUpdateOnline();
		waitFor(() -> libEvents.contains(OnLibEventListener.LIB_INSTALL_SUCCESS));
		assertTrue(lib.isLibExist());
		assertTrue(libEvents.contains(11));
		// Install must start right after download success, with no event in between.
		assertEquals(libEvents.indexOf(OnLibEventListener.LIB_DOWNLOAD_SUCCESS) + 1, libEvents.indexOf(OnLibEventListener.LIB_INSTALL_START));
		assertFalse(libEvents.contains(OnLibEventListener.LIB_DOWNLOAD_ERROR));
		assertEquals("2.1.0", lib.getLibVersionString());
		assertEquals(0, lib.getLibVersionInt());

		// Every source the shadow MediaPlayer opens reports 60000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
		FrameLayout holder = new FrameLayout(app);
		MediaPlayer2 player = PlayerFactory.createPlayer(PlayerType.NATIVE_PLAYER, app, holder, (e, b) -> events.add(e), null);
		// The fake surface never calls its callbacks by itself, so the test does; the list is
		// copied because a callback may change it while it is walked.
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) holder.getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<>(surface.getCallbacks())) {
			cb.surfaceCreated(surface);
		}
		player.setDataSourceAndPlay(URL, null, 0);
		// Event 106 is awaited once here and again, a second time, after the switch.
		waitFor(() -> events.contains(106));
		player.seekTo(4000);
		waitFor(() -> player.getCurrentTime() >= 4000);

		assertTrue(player.switchType(PlayerType.THRID_PARTY_PLAYER));
		assertEquals(PlayerType.THRID_PARTY_PLAYER, player.getType());
		// The switch replaces the old view rather than adding one beside it: a single child, a
		// BVideoView.
		assertEquals(1, holder.getChildCount());
		assertTrue(holder.getChildAt(0) instanceof BVideoView);
		// The second 106 must be followed directly by 103.
		waitFor(() -> Collections.frequency(events, 106) == 2);
		assertEquals(103, (int) events.get(events.indexOf(106) + 1));
		assertTrue(player.isPlaying());
		// The new player goes on exactly at the seek point, 4000 ms, and keeps the 60000 ms
		// duration.
		assertEquals(4000, player.getCurrentTime());
		assertEquals(60000, player.getTotalTime());
		player.destroy();
	}

	@Test
	public void downloadThatStallsEndsInError() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 picks a free port; backlog 1 on the loopback address.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// the server sends the headers and the first bytes of the zip, then nothing more
			Thread stall = new Thread(() -> {
				try (Socket s = server.accept()) {
					// Content-Length says 4096 but only two bytes come, so the download can only
					// end by an error on the client side.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\nPK".getBytes(StandardCharsets.US_ASCII));
					s.getOutputStream().flush();
					// Reading until the client closes keeps the connection open without sending
					// more.
					while (s.getInputStream().read() != -1) {
						// the request, then the wait until the client gives up
					}
				} catch (IOException e) {
					// closed at the end of the test
				}
			});
			// A daemon, so the stuck thread cannot keep the JVM alive.
			stall.setDaemon(true);
			stall.start();
			LibInformation info = new LibInformation();
			info.url = "http://127.0.0.1:" + server.getLocalPort() + "/cyberplayer.zip";
			String dir = app.getFilesDir().getPath();
			CyberPlayerLibDownloader downloader = new CyberPlayerLibDownloader(info, dir + "/libs", dir);
			List<Integer> libEvents = Collections.synchronizedList(new ArrayList<Integer>());
			downloader.setOnLibEventListener((event, arg1, arg2) -> libEvents.add(event));
			downloader.startDownload();
			// Polls for at most 300 × 50 ms = 15 s.
			for (int i = 0; i < 300 && !libEvents.contains(OnLibEventListener.LIB_DOWNLOAD_ERROR); i++) {
				Thread.sleep(50);
			}
			assertTrue(libEvents.contains(OnLibEventListener.LIB_DOWNLOAD_ERROR));
		}
	}
}
