/*
 * Checks under Robolectric, through LiveApp's helpers, when StartupActivity hands over to
 * MainActivity. The cases are a normal start, a mobile or missing network, a failed or empty
 * channel list, and image lists lacking loading images. A test that needs other answers routes a
 * StubServer host to its own handler, passing other requests on to the usual service. tearDown
 * routes both hosts back before LiveApp.close.
 */
package com.jalbebex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.analytics.sdk.Analytics;
import com.belravex.videoparser.VideoParser;
import com.braberex.data.LivePrefs;
import com.braberex.model.ChannelManager;
import com.jalbebex.appmanager.AppStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.server.AccountService;
import stubs.server.ChannelService;
import stubs.server.ImageService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Before
	public void setUp() throws Exception {
		LiveApp.fresh();
	}

	@After
	public void tearDown() throws Exception {
		// This runs after every test, because two tests replace these handlers.
		StubServer.route("data.tvstream.example", new ChannelService());
		StubServer.route("live.streamapp.example", new ImageService());
		LiveApp.close();
	}

	@Test
	public void splashListsAndNetworkCheckOpenTheMainScreen() {
		StartupActivity startup = LiveApp.startup();
		Intent main = LiveApp.started(startup);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// All three loads have finished, and StartupActivity finishes itself once it has handed
		// over.
		assertTrue(startup.splashDone && startup.liveListLoaded && startup.liveList2Loaded);
		assertTrue(startup.isFinishing());
		// the groups of both lists
		ChannelManager groups = ChannelManager.getInstance();
		Set<String> names = new HashSet<>();
		for (int i = 0; i < groups.getGroupCount(); i++) {
			names.add(groups.getGroupName(i));
		}
		// A set is used, so a group that appears in both lists counts once.
		assertEquals(Set.of("热门", "卫视", "少儿", "直播"), names);

		// what startup also set going: the parser scripts, the device's registration with its IP
		// information, the app list and the base-info report
		LiveApp.waitFor(50, () -> VideoParser.getInstance().isLuaReady() && AppStoreManager.getInstance().hasAppList()
				&& AccountService.device(LivePrefs.getInstance(startup).getUserId()) != null
				&& AccountService.device(LivePrefs.getInstance(startup).getUserId()).containsKey("isp"));
		// The wait required this entry together with its isp field, so it is not null here;
		// Robolectric reports Build.MODEL as robolectric.
		Map<String, String> device = AccountService.device(LivePrefs.getInstance(startup).getUserId());
		assertEquals("robolectric", device.get("model"));
		assertTrue(LivePrefs.getInstance(startup).getUserUploadTime() > 0);
		// getEvents returns a copy, so events still being added do not disturb the stream.
		assertTrue(Analytics.getEvents().stream().anyMatch(e -> e.name.equals("base_Info")));
	}

	@Test
	public void mobileNetworkAsksFirstAndNoNetworkEndsTheApp() {
		LiveApp.network(ConnectivityManager.TYPE_MOBILE);
		StartupActivity startup = LiveApp.startup();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		LiveApp.waitFor(50, () -> startup.splashDone && startup.liveListLoaded && startup.liveList2Loaded);
		// This is checked after every load has finished, so only the dialog is holding the main
		// screen back.
		assertNull(shadowOf(startup).getNextStartedActivity());
		ask.findViewById(R.id.net_notify_dialog_bt_ok).performClick();
		assertTrue(AppFlags.netConfirmed);
		assertEquals(MainActivity.class.getName(), LiveApp.started(startup).getComponent().getClassName());

		StartupActivity cancelled = LiveApp.startup();
		// The dialog is looked up inside the lambda, so it is the one the newly built activity
		// showed.
		LiveApp.expectExit(() -> ShadowDialog.getLatestDialog().findViewById(R.id.net_notify_dialog_bt_cancel).performClick());
		assertTrue(cancelled.isFinishing());

		// With -1 as the network type, the test expects the no-network dialog instead of the
		// mobile one.
		LiveApp.network(-1);
		StartupActivity offline = LiveApp.startup();
		Dialog noNet = ShadowDialog.getLatestDialog();
		LiveApp.expectExit(() -> noNet.findViewById(R.id.nonet_notify_dialog_bt_ok).performClick());
		// OK also dismisses the dialog.
		assertFalse(noNet.isShowing());
		StartupActivity offline2 = LiveApp.startup();
		LiveApp.expectExit(() -> ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(offline.isFinishing() && offline2.isFinishing());
	}

	@Test
	public void aFailedOrEmptyChannelListIsAskedForAgain() {
		// the channel list server fails once, then answers an empty object, then the list
		int[] calls = new int[1];
		ChannelService lists = new ChannelService();
		StubServer.route("data.tvstream.example", request -> {
			// The service check comes first, so only channel-list requests count. Call 1 sees 0<2,
			// makes calls 1 and gets a 500. Call 2 sees 1<2, makes calls 2 and gets {}. Call 3
			// sees 2<2 fail, makes calls 3 and gets the real list.
			boolean first = request.query.get("service").endsWith("getchannels") && calls[0]++ < 2;
			return !first ? lists.handle(request)
					: calls[0] == 1 ? new StubServer.Response(500, "text/plain", new byte[0]) : StubServer.Response.json("{}");
		});
		StartupActivity startup = LiveApp.startup();
		LiveApp.waitFor(50, () -> calls[0] == 2);
		assertEquals("加载失败，正在重试", LiveApp.toast());
		assertFalse(startup.liveListLoaded);
		assertEquals(MainActivity.class.getName(), LiveApp.started(startup).getComponent().getClassName());
		// Exactly three calls: once the list arrives, no further request is made.
		assertEquals(3, calls[0]);
		assertEquals(4, ChannelManager.getInstance().getGroupCount());
	}

	@Test
	public void anImageListWithoutLoadingImagesStillKeepsItsSplash() {
		// a list without the loading object, then one whose loading images are none
		String splash = "http://live.streamapp.example/image/splash.png";
		ImageService images = new ImageService();
		for (String loading : new String[] { "", ",\"loading\":{\"image\":[]}" }) {
			// Only /image/list.php gets the made-up answer; every other path still goes to
			// ImageService.
			StubServer.route("live.streamapp.example", request -> !"/image/list.php".equals(request.path) ? images.handle(request)
					: StubServer.Response.json("{\"status\":200,\"splash\":{\"url\":\"" + splash + "\"}" + loading + "}"));
			// Cleared before each start, so the wait below passes only once this round's splash
			// URL has been stored.
			LivePrefs.getInstance(RuntimeEnvironment.getApplication()).setStartBg("");
			StartupActivity startup = LiveApp.startup();
			LiveApp.waitFor(50, () -> splash.equals(LivePrefs.getInstance(startup).getStartBg()));
			assertEquals(MainActivity.class.getName(), LiveApp.started(startup).getComponent().getClassName());
		}
	}
}
