/*
 * Runs MainActivity end to end under Robolectric on a 1280x720 landscape mdpi screen, with
 * StubServer serving channels, guides, apps, logs and accounts. LiveApp supplies the shared steps:
 * a reset of the app's singletons before each test and a close after it, the host's network and
 * media durations, remote keys, and stepping of the app clock. Each test drives the screen the way
 * a user or another app does, through keys, intents, broadcasts and taps, and checks the stream
 * URL, the channel, toasts, layouts, saved preferences, logs and analytics events. Several tests
 * replace the media provider or the saved playing record before launch, because the launch reads
 * them.
 */
package com.jalbebex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.sdk.Analytics;
import com.belravex.player.MediaPlayer2;
import com.braberex.data.ChannelHistoryDb;
import com.braberex.data.LivePrefs;
import com.braberex.lookback.LookBackSegment;
import com.braberex.model.ChannelManager;
import com.braberex.model.PlayingRecord;
import com.braberex.videopush.VideoPushActivity;
import com.braberex.view.ChannelTipsView;
import com.braberex.view.LoadingProgressBar;
import com.jalbebex.appmanager.AppStoreManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import stubs.server.AccountService;
import stubs.server.LogService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest {

	/**
	 * Prefix of the stream URLs in the served channel list; tests append a path such as
	 * hls/news.m3u8 to compare with main.currentSourceUrl.
	 */
	private static final String STREAMS = "http://stream.tvstream.example/";

	@After
	public void tearDown() throws Exception {
		// Runs after every test, failing ones included, so activities, request queues and
		// singletons from one test cannot reach the next.
		LiveApp.close();
	}

	@Before
	public void setUp() throws Exception {
		// Resets the app and sets an ethernet network and default durations; tests that need other
		// media call LiveApp.media afterwards, which replaces this provider.
		LiveApp.fresh();
	}

	private static String text(View root, int id) {
		// The cast means an id missing under root throws NullPointerException instead of giving
		// null.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row of the channel list (or tag list) that has the focus, by its text. */
	private static String focusedRow(MainActivity main) {
		View focused = main.getWindow().getDecorView().findFocus();
		// Channel rows carry tv_channelName and tag rows carry tv_tagName; the channel id is tried
		// first, and a focused view with neither throws.
		TextView name = focused.findViewById(R.id.tv_channelName);
		return (name != null ? name : (TextView) focused.findViewById(R.id.tv_tagName)).getText().toString();
	}

	private static void waitForSource(MainActivity main, String url) {
		// Both conditions must hold together, so the old stream still playing, or the new URL set
		// but not yet playing, keeps the wait going.
		LiveApp.waitFor(20, () -> url.equals(main.currentSourceUrl) && main.player.isPlaying());
	}

	@Test
	public void playsTheLastChannelWithBannerAndSpeedAndFollowsChannelIntents() throws Exception {
		// Saved before the launch, because the start reads it to choose the first channel instead
		// of the list's first one.
		LivePrefs.getInstance(RuntimeEnvironment.getApplication()).savePlayingRecord(new PlayingRecord(2, "sports", 2));
		// Opened without LiveApp.main so that the banner and the loading bar can be checked before
		// surfaces() lets the stream play.
		ActivityController<MainActivity> controller = LiveApp.open(LiveApp.started(LiveApp.startup()));
		MainActivity main = controller.get();
		// the banner names the channel; the loading bar shows until the stream plays, with the
		// download speed that the host's traffic counter gives (sampled once a second)
		View banner = main.findViewById(R.id.channel_tips_view);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("013   Sports HD", text(banner, R.id.tv_channel_name));
		assertEquals(View.VISIBLE, main.playerState.getLoadingVisibility());
		Field speed = LoadingProgressBar.class.getDeclaredField("speedText");
		speed.setAccessible(true);
		LoadingProgressBar bar = main.findViewById(R.id.pb_loading);
		// Each pass adds 1024 bytes to the host's counter, so the difference between samples is a
		// whole number of KB; the loop ends on the first non-zero reading such as "1KB/s", or
		// after 1000 passes, when the assertion below fails.
		for (int kb = 0; !String.valueOf(speed.get(bar)).matches("[1-9]\\d*KB/s") && kb < 1000; kb++) {
			ShadowTrafficStats.setTotalRxBytes(kb * 1024);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(String.valueOf(speed.get(bar)).matches("[1-9]\\d*KB/s"));
		// The surface is created only after the loading checks, so the stream cannot have started
		// while they ran.
		LiveApp.surfaces(main);
		// the saved record names the channel by group tag and code, and its source by id
		waitForSource(main, STREAMS + "media/sports.ts");
		assertEquals("Sports HD", MainActivity.playingChannel.name);
		assertEquals(View.GONE, main.playerState.getLoadingVisibility());
		// 3100 ms of app clock in 50 ms steps; after that the banner must be hidden.
		LiveApp.run(3100);
		assertEquals(View.GONE, banner.getVisibility());

		// other apps: group and channel by index (delivered as the system does, paused), then the
		// channel before and after
		controller.pause().newIntent(new Intent("com.eagleapp.live.ChangeChannel").putExtra("tagId", "2").putExtra("channelNum", "1")).resume();
		// The surface callbacks are fired again after the pause and resume, as at launch, before
		// the new channel is expected to play.
		LiveApp.surfaces(main);
		waitForSource(main, STREAMS + "hls/cartoon.m3u8");
		// These two intents reach the running activity without a pause; from cartoon the previous
		// channel is kids and the next one is cartoon again.
		controller.newIntent(new Intent("com.eagleapp.live.PreChannel"));
		waitForSource(main, STREAMS + "hls/kids.m3u8");
		controller.newIntent(new Intent("com.eagleapp.live.NextChannel"));
		waitForSource(main, STREAMS + "hls/cartoon.m3u8");
	}

	@Test
	public void upAndDownChangeChannelAcrossGroupsAndTheEndsToast() {
		MainActivity main = LiveApp.launch();
		assertEquals("新闻频道", MainActivity.playingChannel.name);
		// After 5100 ms the list is hidden, so the arrow keys below change the channel instead of
		// moving through a list.
		LiveApp.run(5100);
		assertFalse(main.playerState.isLiveLayoutVisible());
		// From news, the DOWN presses step to movie, then music, the first group's last channel,
		// then across into the next group to east; the UP presses retrace that path.
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		waitForSource(main, STREAMS + "hls/east.m3u8");
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		waitForSource(main, STREAMS + "hls/music.m3u8");
		// the parser's stream is waited for, as its late result would follow the next change
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		waitForSource(main, STREAMS + "hls/movie.m3u8");
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		waitForSource(main, STREAMS + "hls/news.m3u8");
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		// UP on the first channel of the first group does not wrap around: a toast appears and the
		// channel stays news.
		assertEquals("已经是第一个频道", LiveApp.toast());
		assertEquals("新闻频道", MainActivity.playingChannel.name);
	}

	@Test
	public void okOpensTheChannelListWhichMovesWithTheKeysPlaysAndHides() {
		MainActivity main = LiveApp.launch();
		LiveApp.run(5100);
		// OK opens the list with focus on the playing channel's row.
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(main.playerState.isLiveLayoutVisible());
		assertEquals("001   新闻频道", focusedRow(main));
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("003   Music Live", focusedRow(main));
		// past the group's last channel: the next group's first
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("011   江南卫视", focusedRow(main));
		// LEFT moves focus from the channel rows onto the tag of the group whose channel had
		// focus, not the group that is playing.
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("卫视", focusedRow(main));
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("少儿", focusedRow(main));
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("022   Cartoon World", focusedRow(main));
		// Moving focus through the list has not changed what plays; only the OK below does.
		assertEquals("新闻频道", MainActivity.playingChannel.name);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		waitForSource(main, STREAMS + "hls/cartoon.m3u8");
		// Index 2 is the group of the chosen cartoon channel; the list then hides after 5100 ms as
		// at launch.
		assertEquals(2, main.groupIndex);
		LiveApp.run(5100);
		assertFalse(main.playerState.isLiveLayoutVisible());
	}

	@Test
	public void theHeaderAboveTheGroupsOpensVideoPush() {
		MainActivity main = LiveApp.launch();
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		// LEFT then UP must leave the header above the groups focused; OK on it starts
		// VideoPushActivity and records an onClick analytics event.
		assertTrue(main.findViewById(R.id.tag_header_relativeLayout).isFocused());
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(VideoPushActivity.class.getName(), LiveApp.started(main).getComponent().getClassName());
		assertTrue(Analytics.getEvents().stream().anyMatch(e -> "onClick".equals(e.params.get("eventType"))));
	}

	@Test
	public void theGuideMarksTheProgrammeOnNowAndLiveGroupsListTheirSources() {
		MainActivity main = LiveApp.launch();
		LiveApp.waitFor(20, () -> main.epgListAdapter != null);
		ArrayList<LookBackSegment> guide = main.epgListAdapter.getPrograms();
		int now = main.playerState.focusedIndex;
		// The clock formatted as yyyyMMddHHmm can be compared as a number with startTime, which
		// uses the same digits; focusedIndex must name the programme that started at or before now
		// and whose successor starts later, so a guide whose last programme is on now fails here
		// at now + 1.
		long clock = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
		assertTrue(Long.parseLong(guide.get(now).startTime) <= clock && clock < Long.parseLong(guide.get(now + 1).startTime));
		View row = ((RecyclerView) main.findViewById(R.id.channel_recyclerview)).getChildAt(0);
		// The first row of the channel list shows the title of the programme on now for the
		// playing channel.
		assertEquals(guide.get(now).title, text(row, R.id.tv_program));

		// the live group's channel shows its sources where the guide was
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		// Three DOWN presses from the playing channel's group tag reach the live group.
		assertEquals("直播", focusedRow(main));
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		RecyclerView playbill = main.findViewById(R.id.playbill_recycler);
		assertEquals(View.VISIBLE, playbill.getVisibility());
		// For the live group's channel the source rows take the guide's place: two rows, with P2P
		// first.
		assertEquals("P2P", text(playbill.getChildAt(0), R.id.playbill_source_tv));
		assertEquals(2, playbill.getAdapter().getItemCount());

		// a channel without a guide: "no playbill"
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_UP);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("022   Cartoon World", focusedRow(main));
		// The guide for the newly focused channel arrives asynchronously, so the test waits for
		// its empty programme list before pressing RIGHT.
		LiveApp.waitFor(20, () -> main.epgListAdapter.getPrograms().isEmpty());
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_playbill).getVisibility());
		assertEquals(View.GONE, playbill.getVisibility());
	}

	@Test
	public void aGuideReplyWithoutProgrammesIsAnEmptyGuide() throws Exception {
		// A reply with a status but no programmes must parse to an empty list.
		assertTrue(ChannelManager.getInstance().parsePrograms(new JSONObject("{\"status\":200}")).isEmpty());
	}

	@Test
	public void aChannelBannerMadeInCodeShowsTheName() {
		// Built in code rather than from a layout, and it must still find and fill its name view.
		ChannelTipsView banner = new ChannelTipsView(RuntimeEnvironment.getApplication());
		banner.setChannelName("001   新闻频道");
		assertEquals("001   新闻频道", text(banner, R.id.tv_channel_name));
	}

	@Test
	public void sourcesSwitchFromTheMenuAndTheLiveGroupsRows() {
		MainActivity main = LiveApp.launch();
		LiveApp.run(5100);
		LiveApp.key(main, KeyEvent.KEYCODE_MENU);
		ListView sources = main.findViewById(R.id.sub_menu_listview);
		// The first entry of the sources submenu is the stream playing at launch; RIGHT, DOWN and
		// OK choose the second, the news channel's .ts file.
		assertEquals("高清", sources.getAdapter().getItem(0));
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		waitForSource(main, STREAMS + "media/news.ts");
		assertTrue(Analytics.getEvents().stream().anyMatch(e -> "SwitchSource".equals(e.params.get("type"))));
		LiveApp.key(main, KeyEvent.KEYCODE_MENU);

		// the second source of the live group's second channel, from the rows beside the list
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
		for (int i = 0; i < 3; i++) {
			LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		waitForSource(main, STREAMS + "media/match.ts");
		assertEquals("赛事直播", MainActivity.playingChannel.name);
	}

	@Test
	public void aStreamThatEndsOrFailsGivesWayToTheNextSourceThenTheNextChannel() {
		// the news channel's HLS stream ends after 3 s and its file never starts
		LiveApp.media(url -> url.contains("news.ts") ? new ShadowMediaPlayer.MediaInfo(60000, -1)
				: new ShadowMediaPlayer.MediaInfo(url.contains("news.m3u8") ? 3000 : 3600000, 0));
		MainActivity main = LiveApp.launch();
		// Only the URL is awaited, because the .ts source never finishes preparing and so never
		// plays.
		LiveApp.waitFor(50, () -> STREAMS.concat("media/news.ts").equals(main.currentSourceUrl));
		assertEquals("当前源播放失败，正在切换到下一个源", LiveApp.toast());
		// one retry after the load timeout, then no source is left: the next channel
		LiveApp.waitFor(200, () -> !"新闻频道".equals(MainActivity.playingChannel.name));
		assertEquals("电影频道", MainActivity.playingChannel.name);
		LiveApp.waitFor(50, () -> main.player.isPlaying());
	}

	@Test
	public void afterTheLastGroupsLastChannelFailsTheEmptyFavouritesArePassedOver() {
		// Every match stream fails to prepare and the saved record points at match, yet the launch
		// must end on news, the first channel, as the empty favourites group is passed over.
		LiveApp.media(url -> new ShadowMediaPlayer.MediaInfo(3600000, url.contains("match") ? -1 : 0));
		LivePrefs.getInstance(RuntimeEnvironment.getApplication()).savePlayingRecord(new PlayingRecord(1, "match", 0));
		MainActivity main = LiveApp.launch();
		assertEquals("新闻频道", MainActivity.playingChannel.name);
		assertTrue(main.player.isPlaying());
	}

	/** MENU, DOWN to the entry, RIGHT into its options (on the current one), DOWN steps, OK. */
	private static void menu(MainActivity main, int entry, int steps) {
		LiveApp.key(main, KeyEvent.KEYCODE_MENU);
		for (int i = 0; i < entry; i++) {
			LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < steps; i++) {
			LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void theMenuSetsTheAspectRatioAndTheDecoderAndInstallsApps() throws Exception {
		// the host: GL ES 2.0 for the software decoder, and what it reads of the stream
		ConfigurationInfo gl = new ConfigurationInfo();
		// GL ES 2.0 in this field's encoding: major version in the upper 16 bits, minor in the
		// lower.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gl);
		for (String stream : new String[] { "hls/news.m3u8", "hls/movie.m3u8" }) {
			// A four-hour duration and a 1280x720 picture for both channels the test plays.
			ShadowMediaMetadataRetriever.addMetadata(STREAMS + stream, MediaMetadataRetriever.METADATA_KEY_DURATION, "14400000");
			ShadowMediaMetadataRetriever.addMetadata(STREAMS + stream, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
			ShadowMediaMetadataRetriever.addMetadata(STREAMS + stream, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		}
		MainActivity main = LiveApp.launch();
		LiveApp.run(5100);
		LivePrefs prefs = LivePrefs.getInstance(main);

		// from full screen down to 4:3, on the 1280x720 screen; kept for the next start
		menu(main, 1, 2);
		assertEquals(3, prefs.getPlayerScreen());
		View video = ((ViewGroup) main.findViewById(R.id.videoHolder)).getChildAt(0);
		// 4:3 at the screen's 720 px height (mdpi, so dp equal px) gives 720 * 4 / 3 = 960 px of
		// width.
		assertEquals(960, video.getLayoutParams().width);

		// software decoding: the decoder library comes first, then the switch
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_LEFT);
		// LEFT returns to the menu entries, DOWN reaches the decoder entry, and RIGHT and DOWN
		// pick the software decoder.
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_RIGHT);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		// The first OK only starts the decoder library download; the second OK, after the
		// installed toast, makes the switch.
		assertTrue(LiveApp.toasts().contains("软解码器正在下载，请稍候"));
		LiveApp.waitFor(50, () -> LiveApp.toasts().contains("软解码器已安装"));
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(MediaPlayer2.PlayerType.THRID_PARTY_PLAYER, main.player.getType());
		// The choice is saved as 1, and the new launch at the end must read it back.
		assertEquals(1, prefs.getPlayerType());
		LiveApp.waitFor(20, () -> main.player.isPlaying());
		// MENU closes the menu, so the DOWN below changes the channel.
		LiveApp.key(main, KeyEvent.KEYCODE_MENU);
		// a channel change on the software decoder plays the next channel
		LiveApp.key(main, KeyEvent.KEYCODE_DPAD_DOWN);
		waitForSource(main, STREAMS + "hls/movie.m3u8");

		// the first app of the list: downloaded, its MD5 checked, handed to the installer
		menu(main, 3, 0);
		// Entry 3 with no steps starts the download of the first listed app.
		assertEquals("开始下载", LiveApp.toast());
		Intent install = LiveApp.started(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		String pkg = AppStoreManager.getInstance().getAppList().get(0).getPkg();
		// The installer receives the downloaded file in the cache folder, named after the package
		// with .apk appended.
		assertEquals(new File(main.getCacheDir(), pkg + ".apk").getPath(), install.getData().getPath());
		assertTrue(Analytics.getEvents().stream().anyMatch(e -> e.name.equals("download_app")));

		// the ratio and the decoder at the next start
		LiveApp.controller.pause().stop().destroy();
		// Resets the singletons, LivePrefs among them, while what they saved stays, so the new
		// launch must restore the ratio and the decoder.
		LiveApp.fresh();
		MainActivity again = LiveApp.launch();
		assertEquals(960, ((ViewGroup) again.findViewById(R.id.videoHolder)).getChildAt(0).getLayoutParams().width);
		assertEquals(MediaPlayer2.PlayerType.THRID_PARTY_PLAYER, again.player.getType());
	}

	@Test
	public void losingTheNetworkOrMovingToAMobileOnePausesAndAsks() {
		MainActivity main = LiveApp.launch();
		// Each network change is followed by a CONNECTIVITY_ACTION broadcast sent from the
		// activity, and the app reacts to that broadcast.
		LiveApp.network(-1);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LiveApp.waitFor(20, () -> !main.player.isPlaying());
		assertEquals("网络异常，请检查网络", LiveApp.toast());
		LiveApp.network(ConnectivityManager.TYPE_WIFI);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LiveApp.waitFor(20, () -> main.player.isPlaying());

		// A mobile network pauses playback and shows a question instead of a toast.
		LiveApp.network(ConnectivityManager.TYPE_MOBILE);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LiveApp.waitFor(20, () -> !main.player.isPlaying());
		// the question, not the update offer that the launch's update check may show meanwhile
		Dialog ask = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.findViewById(R.id.net_notify_dialog_bt_ok) != null).reduce((a, b) -> b).get();
		assertTrue(ask.isShowing());
		// OK on the question resumes playback and sets AppFlags.netConfirmed, which LiveApp.fresh
		// clears before the next test.
		ask.findViewById(R.id.net_notify_dialog_bt_ok).performClick();
		LiveApp.waitFor(20, () -> main.player.isPlaying());
		assertTrue(AppFlags.netConfirmed);
		assertFalse(ask.isShowing());
	}

	@Test
	public void backTwiceExitsKeepingThePlayingRecordAndTheFinishBroadcastClosesTheScreen() {
		MainActivity main = LiveApp.launch();
		LiveApp.run(5100);
		LiveApp.key(main, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次返回键退出", LiveApp.toast());
		assertFalse(main.isFinishing());
		// The second BACK runs inside expectExit, which turns System.exit(0) into an exception so
		// the test process goes on.
		LiveApp.expectExit(() -> main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(main.isFinishing());
		assertFalse(main.player.isPlaying());
		PlayingRecord record = LivePrefs.getInstance(main).getPlayRecord();
		// Tag 7, code news and id 1 are the news channel that played from launch until the exit.
		assertEquals(7, record.tagId);
		assertEquals("news", record.channelCode);
		assertEquals(1, record.channelId);

		MainActivity next = LiveApp.launch();
		// The Finish broadcast must close a screen that was newly launched as well.
		next.sendBroadcast(new Intent("com.eagleapp.live.Finish"));
		LiveApp.run(100);
		assertTrue(next.isFinishing());
	}

	@Test
	public void logsAndReportsGoOutAsTheAppRuns() {
		// The counts are taken before launch, so the checks below look only at the entries this
		// test adds.
		int logs = LogService.entries().size();
		int reports = Analytics.getEvents().size();
		MainActivity main = LiveApp.launch();
		LiveApp.waitFor(20, () -> LogService.entries().stream().skip(logs).anyMatch(e -> e.kind.equals("start")));
		// a channel whose source goes through the parser: a Playing log after 30 s, every 60 s on
		LiveApp.controller.newIntent(new Intent("com.eagleapp.live.ChangeChannel").putExtra("tagId", "0").putExtra("channelNum", "1"));
		LiveApp.waitFor(20, () -> main.mediaInfo != null && main.player.isPlaying());
		// 30100 ms of app clock passes the 30 s point at which the first Playing log is due.
		LiveApp.run(30100);
		LiveApp.waitFor(20, () -> LogService.entries().stream().skip(logs).anyMatch(e -> e.kind.equals("live")));
		LogService.Entry live = LogService.entries().stream().skip(logs).filter(e -> e.kind.equals("live")).findFirst().get();
		assertEquals("电影频道", live.params.get("ch"));
		assertEquals("pagemtv", live.params.get("source"));
		assertEquals("Playing", live.params.get("eventtype"));
		assertTrue(Analytics.getEvents().stream().skip(reports).anyMatch(e -> e.name.equals("channel_play_time")
				&& "movie".equals(e.params.get("channel_code"))));
		// Pausing and stopping the screen must send the end log and close the analytics session.
		LiveApp.controller.pause().stop();
		LiveApp.waitFor(20, () -> LogService.entries().stream().skip(logs).anyMatch(e -> e.kind.equals("end")));
		assertFalse(Analytics.isSessionActive());
	}

	@Test
	public void aChannelWatchedFiveMinutesJoinsTheFavouritesAndTheHistorySyncs() throws Exception {
		MainActivity main = LiveApp.launch();
		String uid = LivePrefs.getInstance(main).getUserId();
		ChannelManager groups = ChannelManager.getInstance();
		// The favourites group is the last group, and it starts empty.
		int favourites = groups.getGroupCount() - 1;
		assertEquals("常看频道", groups.getGroupName(favourites));
		assertEquals(0, groups.getChannelCount(favourites));
		LiveApp.run(4 * 60 * 1000);
		// After four minutes of watching the channel is not yet a favourite; 500 ms past five
		// minutes it is, and it is first in the history.
		assertEquals(0, groups.getChannelCount(favourites));
		LiveApp.run(60 * 1000 + 500);
		assertEquals("新闻频道", groups.getChannel(favourites, 0).name);
		assertEquals("news", ChannelHistoryDb.getInstance(main).getChannelHistory().get(0).channelCode);
		// every 30 minutes the history goes up to the accounts server
		LiveApp.run(25 * 60 * 1000);
		LiveApp.waitFor(50, () -> AccountService.watchData(uid).contains("\"code\":\"news\""));

		// the next start builds the favourites group from the history
		LiveApp.controller.pause().stop().destroy();
		LiveApp.fresh();
		// The history saved earlier outlives the reset, so the new launch must put news first in
		// the favourites group.
		MainActivity next = LiveApp.launch();
		ChannelManager again = ChannelManager.getInstance();
		assertEquals("新闻频道", again.getChannel(again.getGroupCount() - 1, 0).name);
	}

	@Test
	public void aNewBoxThatTheAccountsServerRefusesKeepsTheChannelsItWatches() throws Exception {
		// Every accounts request goes to a handler that returns null, so the box gets an empty
		// user id; the finally block restores the AccountService route for later tests.
		StubServer.route("accounts.example", request -> null);
		try {
			MainActivity main = LiveApp.launch();
			LiveApp.run(5 * 60 * 1000 + 500);
			assertEquals("", LivePrefs.getInstance(main).getUserId());
			// Even without a user id the watched channel is written to the local history.
			assertEquals("news", ChannelHistoryDb.getInstance(main).getChannelHistory().get(0).channelCode);
		} finally {
			StubServer.route("accounts.example", new AccountService());
		}
	}
}
