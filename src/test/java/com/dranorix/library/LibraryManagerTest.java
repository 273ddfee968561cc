/*
 * Drives one P2P library upgrade through LibraryManager against StubServer, then checks where the
 * library lands and when it is kept. The singleton is reset by reflection, and the upgrade starts
 * with a Listener that appends callback names to the shared events buffer. The main looper is
 * pumped until a terminal event or 20 s have passed, then the test checks the event order, the .so
 * file under files/libs_p2plib, and that prepareLibrary accepts the unchanged config. NextMajor
 * wraps the same config with a compatible number one higher, and prepareLibrary must then refuse
 * it and remove the file.
 */
package com.dranorix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dranorix.peertopeer.client.P2PClient;
import com.dranorix.peertopeer.service.P2PJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryManagerTest {

	/**
	 * Written by Listener and read by the test, as comma-joined callback names such as
	 * "start,progress,progress,success", which the regular expressions below match against.
	 */
	private final StringBuilder events = new StringBuilder();

	@Test
	public void p2pLibraryLandsInItsFolderAndIsKeptOnlyWhileCompatible() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Clears the static instance field so that getInstance builds a manager for this test's
		// application instead of returning one left by an earlier test.
		Field instance = LibraryManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		LibraryManager manager = LibraryManager.getInstance(app);
		P2PClient p2p = P2PClient.getInstance();

		manager.startUpgrade(p2p, new Listener());
		long end = System.currentTimeMillis() + 20000;
		// Stops as soon as the text ends in success or failed, or after 20 s of wall time; idle()
		// runs what is queued on the main looper, and the sleep gives work off that thread time to
		// move on.
		while (!events.toString().matches(".*(success|failed)") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Requires start first, at least one progress, and success last; a run with no progress,
		// or one ending in failed, fails here with the event text as its message.
		assertTrue(events.toString(), events.toString().matches("start,progress.*,success"));
		String libDir = app.getFilesDir() + "/libs_p2plib";
		assertTrue(new File(libDir, "libmoretvp2p.so").isFile());
		// With the unchanged config the library is accepted and P2PJni is pointed at the folder
		// the upgrade wrote to.
		assertTrue(manager.prepareLibrary(p2p));
		assertEquals(libDir, P2PJni.getLibFolder());

		// an app whose Java side needs another compatible version refuses and deletes it
		assertFalse(manager.prepareLibrary(new NextMajor(p2p)));
		assertFalse(new File(libDir, "libmoretvp2p.so").exists());
	}

	private class Listener implements LibraryManager.LibraryUpdateListener {
		public void onLibraryUpdateStart() {
			events.append("start");
		}

		public void onLibraryUpdateProgress(int progress) {
			events.append(",progress");
		}

		public void onLibraryUpdateCancelled() {
			events.append(",cancelled");
		}

		public void onLibraryUpdateFailed() {
			events.append(",failed");
		}

		public void onLibraryUpdateSuccess() {
			events.append(",success");
		}
	}

	/**
	 * Passes every LibraryConfig call through to the wrapped config except getCompatible, which
	 * reports one more (for example 3 becomes 4), so only the compatibility check differs from the
	 * accepted case.
	 */
	private static class NextMajor implements LibraryConfig {
		final LibraryConfig library;

		NextMajor(LibraryConfig library) {
			this.library = library;
		}

		public int getCompatible() {
			return library.getCompatible() + 1;
		}

		public int getInitSdkVersionInt() {
			return library.getInitSdkVersionInt();
		}

		public ArrayList<String> getLibNames() {
			return library.getLibNames();
		}

		public String getLibraryTag() {
			return library.getLibraryTag();
		}

		public String getUpdateCheckUrl() {
			return library.getUpdateCheckUrl();
		}

		public void setLibFolder(String libFolder) {
			library.setLibFolder(libFolder);
		}
	}
}
