/*
 * Fetches the served app list through NetworkManager's Volley queue, hands the body to
 * AppStoreManager.parseAppList, and then checks how refreshInstallState maps installed version
 * codes onto each item's apkStatus. NetworkManager is initialised with the application before its
 * request queue is used. Packages are installed and changed in Robolectric's PackageManager
 * between refreshes, and the same item object is read after each one.
 */
package com.jalbebex.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.volley.toolbox.StringRequest;
import com.braberex.data.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStoreManagerTest {

	@Test
	public void servedListGetsEachAppsInstallState() throws Exception {
		StubServer.start();
		NetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		AppStoreManager manager = AppStoreManager.getInstance();
		AtomicReference<String> body = new AtomicReference<>();
		// The error listener is null, so a failed request leaves body empty and the test ends at
		// the "app list" assertion after the 20 s wait.
		NetworkManager.getInstance().getRequestQueue().add(new StringRequest(manager.getAppListUrl(), body::set, null));
		long end = System.currentTimeMillis() + 20000;
		// Volley hands its response to the main looper, so the loop keeps running that looper
		// until the body arrives or 20 s of wall time pass.
		while (body.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("app list", body.get());

		manager.parseAppList(pm, body.get());
		assertTrue(manager.hasAppList());
		// hasAppList was checked first, so the list has an item at index 0.
		AppStoreItemInfo app = manager.getAppList().get(0);
		assertNotNull(app.getName());
		assertEquals(AppStoreItemInfo.UNINSTALL, app.apkStatus);
		assertFalse(app.hasInstalled);

		PackageInfo installed = new PackageInfo();
		installed.packageName = app.getPkg();
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = app.getPkg();
		// One below the listed code (for example listed 12, installed 11), which
		// refreshInstallState must report as HASUPDATE.
		installed.versionCode = app.getVercode() - 1;
		shadowOf(pm).installPackage(installed);
		manager.refreshInstallState(pm);
		assertEquals(AppStoreItemInfo.HASUPDATE, app.apkStatus);
		assertTrue(app.hasInstalled);

		// Raises the installed package's versionCode in place to equal the listed one; an equal
		// code must turn the same item's status into INSTALLED.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPkg()).versionCode = app.getVercode();
		manager.refreshInstallState(pm);
		assertEquals(AppStoreItemInfo.INSTALLED, app.apkStatus);
	}
}
