/*
 * Tests the Lua script package updater against the stub server. A package whose MD5 does not match
 * is rejected and leaves nothing installed, while a good package is installed and then recognised
 * as current.
 */
package com.belravex.videoparser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.LuaScriptsService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LuaModuleUpdaterTest {

	@After
	public void serveGoodPackage() {
		// The flag is static on the stub service, so it is turned back off after each test for any
		// test that follows.
		LuaScriptsService.damagedDownload = false;
	}

	@Test
	public void packageWithWrongMd5IsNotUsedAndAGoodOneIsKept() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		LuaScriptsService.damagedDownload = true;
		LuaModuleUpdater updater = new LuaModuleUpdater(app);
		assertTrue(updater.needsUpdate());
		// With the damaged package, update returns false, no luaScripts folder is created and the
		// local path stays empty.
		assertFalse(updater.update());
		assertFalse(new File(app.getFilesDir(), "luaScripts").exists());
		assertEquals("", updater.getLocalPath());

		LuaScriptsService.damagedDownload = false;
		updater = new LuaModuleUpdater(app);
		assertTrue(updater.needsUpdate());
		assertTrue(updater.update());
		assertTrue(new File(updater.getUpdatedPath(), "main.lua").isFile());
		// After cleanup, a fresh updater reports the installed path as its local path and no
		// longer needs an update.
		updater.cleanup();
		assertEquals(updater.getUpdatedPath(), new LuaModuleUpdater(app).getLocalPath());
		assertFalse(new LuaModuleUpdater(app).needsUpdate());
	}
}
