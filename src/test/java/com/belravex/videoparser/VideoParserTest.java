/*
 * Tests that the video parser loads the script package served by the stub server, parses a page
 * URL into stream details, and turns an mp2p URL into a play URL from a bound peer-to-peer
 * service. Each test gets a fresh parser, because setup clears three singletons through
 * reflection. Parse results reach the shared `result` array from the parser's callback. The
 * `parse` and `waitFor` helpers poll that array while running the main looper, so work posted from
 * background threads is delivered.
 */
package com.belravex.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belravex.videoparser.callback.ParseCallback;
import com.belravex.videoparser.model.MediaInfo;
import com.belravex.videoparser.model.TimePoint;
import com.dranorix.library.LibraryManager;
import com.dranorix.peertopeer.client.P2PClient;
import com.dranorix.peertopeer.service.P2PService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.server.LuaScriptsService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoParserTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private VideoParser parser;
	/**
	 * Slot 0 holds the ParseResult, slot 1 the ParseError and slot 2 the MediaInfo. All three are
	 * written together under the array's lock, because the callback and the polling test thread
	 * may run on different threads.
	 */
	private final Object[] result = new Object[3];
	private final ParseCallback callback = new ParseCallback() {
		@Override
		public void onParseResult(ParseResult r, ParseError code, MediaInfo mediaInfo, String reference) {
			synchronized (result) {
				result[0] = r;
				result[1] = code;
				result[2] = mediaInfo;
			}
			// Every reference handed back must use one of the two URL forms the tests parse,
			// either a page on the stub server or an mp2p address.
			assertTrue(reference.startsWith("http://pages.") || reference.startsWith("mp2p://"));
		}
	};

	@Before
	public void startFresh() throws Exception {
		StubServer.start();
		// The stub service's damaged-download flag is static, so it is reset here to serve the
		// good script package whatever an earlier test set.
		LuaScriptsService.damagedDownload = false;
		// the singletons would keep the files folder of an earlier test's application
		for (Class<?> c : new Class<?>[]{VideoParser.class, LibraryManager.class, P2PClient.class}) {
			// Each class's static `instance` is set to null, so the getInstance call below builds
			// a new one bound to this test's application.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		parser = VideoParser.getInstance();
		parser.setContext(app);
	}

	@Test
	public void init2LoadsTheServedScripts() {
		// init2 returns true and isLuaReady turns true only after the served scripts have been
		// fetched and loaded.
		assertTrue(parser.init2());
		assertTrue(parser.isLuaReady());
	}

	@Test
	public void flaggedPageGivesItsStreamAndAPageWithoutOneFails() throws Exception {
		parser.init2();
		// The same host carries both the page and its stream. The expected Referer below is this
		// URL with its query string cut off.
		String page = "http://pages.tvstream.example/video/42.html?id=42&flag=.moretv";
		MediaInfo info = parse(page);
		assertEquals(ParseCallback.ParseResult.PARSE_OK, result[0]);
		String stream = "http://pages.tvstream.example/hls/episode42.m3u8?token=abc123";
		assertEquals(stream, info.getGroups().get(0).sources.get(0).url);
		assertEquals("SD", info.getGroups().get(0).definition);
		assertEquals("m3u8", info.format);
		assertEquals(1, info.cdnType);
		assertEquals("http://pages.tvstream.example/video/42.html", info.getHeaders().get("Referer"));
		// Index 1 of the time points is the tail marker. It sits at 1290, the value the stub page
		// supplies.
		TimePoint tail = info.getTimePoints().get(1);
		assertEquals("tail", tail.type);
		assertEquals(1290, tail.time);

		// A page with no stream ends as PARSE_FAILED with ERROR_PARSER_NOTFOUND. The "gone" page
		// instead gives ERROR_PARSER_IO, the code for a failed fetch.
		parse("http://pages.tvstream.example/live/offline.html?ch=5&flag=.moretv");
		assertEquals(ParseCallback.ParseResult.PARSE_FAILED, result[0]);
		assertEquals(ParseCallback.ParseError.ERROR_PARSER_NOTFOUND, result[1]);
		parse("http://pages.tvstream.example/live/gone.html?ch=6&flag=.moretv");
		assertEquals(ParseCallback.ParseError.ERROR_PARSER_IO, result[1]);
	}

	@Test
	public void mp2pUrlGivesTheEnginesPlayUrlThroughTheBoundService() throws Exception {
		Intent intent = new Intent(app, P2PService.class);
		// Robolectric binds P2PService's real binder when the client calls bindService, so the
		// client talks to the service in-process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, P2PService.class),
				Robolectric.buildService(P2PService.class, intent).create().get().onBind(intent));
		parser.init2();
		// the engine library is downloaded, then the client binds the service
		Field service = P2PClient.class.getDeclaredField("service");
		service.setAccessible(true);
		// The client's private `service` field becomes non-null only after the engine library has
		// downloaded and the bind has completed. Parsing earlier would not reach the engine.
		waitFor(() -> parser.p2pEnabled && service.get(parser.p2pClient) != null);

		MediaInfo info = parse("mp2p://cctv1");
		assertEquals(ParseCallback.ParseResult.PARSE_OK, result[0]);
		assertEquals("http://p2p.local.example/live/cctv1.m3u8", info.getUrl());
		assertEquals(info.getUrl(), info.getGroups().get(0).sources.get(0).url);

		// a task start first announces the channel it starts
		String[] started = new String[1];
		parser.p2pClient.requestP2pUrl("cctv2", new P2PClient.P2PCallback() {
			public void onPreStarted(String channelCode) { started[0] = channelCode; }
			public void onStopped() {}
			public void onUrlReady(String channelCode, String url) {}
		});
		waitFor(() -> started[0] != null);
		assertEquals("cctv2", started[0]);
	}

	/**
	 * Only slot 0 is cleared, so slots 1 and 2 keep the previous call's values until the callback
	 * overwrites them. The wait ends when the callback sets slot 0.
	 */
	private MediaInfo parse(String url) throws Exception {
		synchronized (result) {
			result[0] = null;
		}
		parser.parse(url, callback);
		waitFor(() -> {
			synchronized (result) {
				return result[0] != null;
			}
		});
		return (MediaInfo) result[2];
	}

	/**
	 * The condition is polled against a 20-second wall-clock deadline, and the test fails with
	 * "timed out" once it passes. Each round idles the main looper so posted callbacks run, then
	 * sleeps 20 ms to let background work advance.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
