/*
 * Tests the app updater against the version JSON the stub server serves. When the served version
 * is newer, the APK is downloaded before an update dialog offers it. Pressing the dialog's button
 * starts the installer only when the APK's signatures match the installed package's, and otherwise
 * deletes the file. Each test reads the served JSON for its expected values and clears the
 * singleton's cached update info so that init fetches again.
 */
package com.braberex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.braberex.data.NetworkManager;
import com.jalbebex.live.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private Activity activity;
	private JSONObject served;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NetworkManager.getInstance().init(activity);
		// The served JSON gives the expected version, comment and APK name.
		try (InputStream in = new URL("http://live.tvstream.example/data/livever.json").openStream()) {
			served = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// The updater is a singleton, so its info from an earlier test would survive without this
		// reset.
		UpdateManager.getInstance().updateInfo = null;
	}

	/**
	 * The downloaded APK is named after the served "name" field and stored in the app's files
	 * directory.
	 */
	private File apkFile() {
		return new File(activity.getFilesDir(), served.optString("name") + ".apk");
	}

	/**
	 * Unlike the polling helpers in the other tests, this helper does not fail on timeout. The
	 * final idle runs tasks posted at the moment the condition became true.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionDownloadsApkAndOffersIt_onlyAnApkSignedAsTheAppIsInstalled() throws Exception {
		// This precondition guarantees the update path: the served version must exceed the
		// installed versionCode.
		assertTrue(Integer.parseInt(served.getString("version"))
				> activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);

		UpdateManager.getInstance().init(activity, NetworkManager.getInstance().getRequestQueue());
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("update dialog", dialog);
		// The APK is already on disk when the dialog shows, so downloading comes before offering.
		assertTrue(apkFile().length() > 0);
		assertEquals(served.getString("comment"), ((TextView) dialog.findViewById(R.id.tv_comment)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.tv_title)).getText().toString().contains(served.getString("version")));

		// The served APK is not signed as the installed app: the install button refuses it.
		dialog.findViewById(R.id.bt_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(apkFile().exists());

		// An APK of this package signed with the installed app's key is handed to the installer.
		UpdateManager.getInstance().init(activity, NetworkManager.getInstance().getRequestQueue());
		idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
		// The same signature is given to the archive's package info and to the installed package,
		// so the two match.
		Signature key = new Signature("30820122300d06092a864886f70d01010105000382010f00");
		PackageInfo signed = new PackageInfo();
		signed.packageName = activity.getPackageName();
		signed.signatures = new Signature[] {key};
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apkFile().getPath(), signed);
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {key};
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_update).performClick();
		// The install goes out as an ACTION_VIEW intent whose data path is the downloaded APK.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apkFile().getPath(), install.getData().getPath());
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		// Making the installed versionCode equal to the served version leaves nothing newer to
		// offer.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode =
				Integer.parseInt(served.getString("version"));

		UpdateManager.getInstance().init(activity, NetworkManager.getInstance().getRequestQueue());
		// The wait ends once the version info is fetched. The sleep and idle after it let any late
		// posted work run before the test checks that no dialog appeared and no APK was
		// downloaded.
		idleUntil(() -> UpdateManager.getInstance().updateInfo != null);
		assertNotNull(UpdateManager.getInstance().updateInfo);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(apkFile().exists());
	}
}
