package com.braberex.videopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.sdk.Analytics;
import com.belravex.libs.LibManagerFactory;
import com.belravex.player.MediaPlayer2;
import com.braberex.data.LivePrefs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalbebex.live.LiveApp;
import com.jalbebex.live.MainActivity;
import com.jalbebex.live.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoPushTest {

	private static final String EPISODE = "http://pages.tvstream.example/hls/episode42.m3u8?token=abc123";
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
			return new ShadowMediaPlayer.MediaInfo(url.startsWith("http://pages.") ? 20 * 60 * 1000 : 3600000, 0);
		});
	}

	/** A phone's request to the box: GET, or POST of a form field. */
	private static String phone(String path, String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:12369" + path).openConnection();
		if (page != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(("page=" + URLEncoder.encode(page, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void key(PlayingActivity playing, int keyCode) {
		playing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		playing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		LiveApp.run(300);
	}

	@Test
	public void aPagePushedFromAPhonePlaysWithItsControlsAndAPushWhilePlayingSwitches() throws Exception {
		// the host: GL ES 2.0 for the software decoder, and what it reads of the streams
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gl);
		for (String url : new String[] { EPISODE, "http://pages.tvstream.example/hls/news.m3u8" }) {
			ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "1200000");
			ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
			ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		}
		// the header above the groups: UP from the first group, OK
		MainActivity main = LiveApp.launch();
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent open = LiveApp.started(main);
		assertEquals(VideoPushActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(Analytics.getEvents().stream().anyMatch(e -> "onClick".equals(e.params.get("eventType"))));

		// the box's address as text and as a QR code of the page
		ActivityController<VideoPushActivity> server = Robolectric.buildActivity(VideoPushActivity.class, open).setup();
		VideoPushActivity push = server.get();
		assertTrue(((TextView) push.findViewById(R.id.videopush_textView)).getText().toString().matches("http://.*:12369"));
		Bitmap qr = ((BitmapDrawable) ((ImageView) push.findViewById(R.id.videopush_imgview)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertTrue(code.matches("http://.*:12369/webIndex.html"));

		// the phone opens the page and sends a video page's address
		assertTrue(phone("/webIndex.html", null).contains("name=\"page\""));
		phone("/push", "http://pages.tvstream.example/video/42.html?id=42");
		Intent play = LiveApp.started(push);
		assertEquals("http://pages.tvstream.example/video/42.html?id=42", play.getStringExtra("page"));
		PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, play).setup().get();
		LiveApp.surfaces(playing);
		LiveApp.waitFor(20, () -> opened.contains(EPISODE) && playing.player.isPlaying());

		// OK pauses and plays on; RIGHT held seeks forward
		key(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		LiveApp.waitFor(20, () -> !playing.player.isPlaying());
		key(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		LiveApp.waitFor(20, () -> playing.player.isPlaying());
		long before = playing.player.getCurrentTime();
		playing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		LiveApp.run(1000);
		playing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		LiveApp.waitFor(20, () -> playing.player.getCurrentTime() > before + 60000);

		// MENU: the picture from full screen to 4:3, kept for pushed videos
		key(playing, KeyEvent.KEYCODE_MENU);
		key(playing, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(playing, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(playing, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, LivePrefs.getInstance(playing).getPushPlayerScreen());
		assertEquals(960, ((ViewGroup) playing.findViewById(R.id.playing_player_view)).getChildAt(0).getLayoutParams().width);
		// software decoding, with the decoder library that the main screen fetched in the background
		LiveApp.waitFor(50, () -> LibManagerFactory.getLibManager(playing, LibManagerFactory.LibTypes.LIB_CYBERPLAYER).isLibExist());
		LiveApp.key(playing, KeyEvent.KEYCODE_DPAD_LEFT);
		LiveApp.key(playing, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(playing, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(playing, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(playing, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(MediaPlayer2.PlayerType.THRID_PARTY_PLAYER, playing.player.getType());
		assertEquals(1, LivePrefs.getInstance(playing).getPushPlayerType());
		LiveApp.waitFor(20, () -> playing.player.isPlaying());
		key(playing, KeyEvent.KEYCODE_BACK);

		// another push while playing: the new page plays in the same screen
		phone("/push", "http://pages.tvstream.example/live/news.html?ch=1");
		LiveApp.waitFor(20, () -> playing.parseResult != null && playing.player.isPlaying()
				&& "http://pages.tvstream.example/hls/news.m3u8".equals(playing.parseResult.getGroups().get(0).sources.get(0).url));
		assertEquals(null, shadowOf(push).getNextStartedActivity());

		// BACK twice leaves
		key(playing, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次返回键退出播放", LiveApp.toast());
		assertFalse(playing.isFinishing());
		key(playing, KeyEvent.KEYCODE_BACK);
		assertTrue(playing.isFinishing());
		// leaving the push screen stops the server
		server.pause().stop().destroy();
		try (Socket s = new Socket("127.0.0.1", 12369)) {
			fail("the push page is still served");
		} catch (IOException expected) {
		}
	}
}
