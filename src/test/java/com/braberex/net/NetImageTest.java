/*
 * Tests that a network image is downloaded and set as a view's background. It is then kept under
 * its key, so a second loader with the same key shows it at once.
 */
package com.braberex.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetImageTest {

	@Test
	public void imageIsDownloadedOnceAndShownAsBackground() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		String url;
		// The image list JSON from the stub server gives the splash image's URL.
		try (InputStream in = new URL("http://live.streamapp.example/image/list.php").openStream()) {
			url = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getJSONObject("splash").getString("url");
		}

		View view = new View(app);
		AtomicReference<Boolean> shown = new AtomicReference<>();
		// The callback receives whether the image was shown. It stays null until the load
		// finishes.
		new NetImage(app, "startUp").loadInto(view, url, 0, shown::set);
		// Unlike the polling helpers in the other tests, this loop stops at the deadline without
		// failing on its own. The assertions that follow decide the result.
		long end = System.currentTimeMillis() + 20000;
		while (shown.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(shown.get());
		assertTrue(view.getBackground() instanceof BitmapDrawable);

		// Kept under its key: a later launch shows it at once, without downloading.
		View later = new View(app);
		// The looper is not idled here and no callback is passed, so the background must already
		// be set when loadInto returns.
		new NetImage(app, "startUp").loadInto(later, url, 0, null);
		assertTrue(later.getBackground() instanceof BitmapDrawable);
	}
}
