/*
 * Runs the live-TV screen: it picks a channel by group and position, chooses one of its play
 * sources, sends parser-backed URLs through VideoParser and hands the final URL to a MediaPlayer2,
 * while showing group, channel, program-guide and settings lists. groupIndex/channelIndex and the
 * static playingChannel describe what is playing; playerState.currentGroup/currentPosition
 * describe what the user is browsing, and several methods copy one pair into the other. Most
 * playback and guide work is posted to the handler, first removing any pending message with the
 * same code so rapid requests collapse into one. onPause destroys the player, and onResume
 * rebuilds it and replays the saved position.
 */
package com.jalbebex.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.analytics.sdk.Analytics;
import com.braberex.adapter.AppStoreAdapter;
import com.braberex.adapter.ChannelAdapter;
import com.braberex.adapter.ChannelListListener;
import com.braberex.adapter.PlaybillAdapter;
import com.braberex.adapter.PlaybillSourceAdapter;
import com.braberex.adapter.SubmenuAdapter;
import com.braberex.adapter.TagItemListener;
import com.braberex.adapter.TagListAdapter;
import com.braberex.adapter.TagRecyclerAdapter;
import com.braberex.analytics.EventReporter;
import com.braberex.data.LivePrefs;
import com.braberex.data.LogSender;
import com.braberex.data.NetworkManager;
import com.braberex.lookback.LookBackManager;
import com.braberex.lookback.LookBackSegment;
import com.braberex.model.Channel;
import com.braberex.model.ChannelManager;
import com.braberex.model.PlaySource;
import com.braberex.model.PlayingRecord;
import com.braberex.net.AppUtils;
import com.braberex.net.FileDownloader;
import com.braberex.net.Logger;
import com.braberex.net.NetChecker;
import com.braberex.net.StartupTask;
import com.braberex.update.UpdateManager;
import com.braberex.user.HistoryManager;
import com.braberex.videopush.VideoPushActivity;
import com.jalbebex.appmanager.AppStoreItemInfo;
import com.jalbebex.appmanager.AppStoreManager;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.belravex.libs.LibManagerFactory;
import com.belravex.libs.LibManagerInterface;
import com.belravex.libs.OnLibEventListener;
import com.belravex.player.MediaPlayer2;
import com.belravex.player.MediaPlayer2.PlayerType;
import com.belravex.player.PlayerFactory;
import com.belravex.player.core.MediaEventCallback;
import com.belravex.videoparser.VideoParser;
import com.belravex.videoparser.callback.ParseCallback;
import com.belravex.videoparser.model.MediaInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 处理视频播放,以及节目单显示,包装了MoreTVPlayer
 * 
 */
public class MainActivity extends Activity {
	/**
	 * Public and static, so it is not tied to one activity instance; its currentSource field is
	 * the index into sources of the stream being played.
	 */
	public static Channel playingChannel = null;
	/**
	 * Set to this activity in onCreate and passed to EventReporter calls.
	 */
	public static Context appContext;
	/**
	 * Channel whose source list or guide is currently bound to playbillView; it is compared by
	 * reference to skip rebuilding the same view.
	 */
	private Channel epgChannel;
	/**
	 * Updated only on the direct-play branch of parseAndPlay.
	 */
	protected String currentSourceUrl;
	private RequestQueue requestQueue;
	private RecyclerView playbillView;
	private int retryCount = 0;
	/**
	 * Position of the playing channel inside group groupIndex; nextChannel, previousChannel and
	 * stepChannel move it across group boundaries.
	 */
	public int channelIndex = 0;
	public int groupIndex = 0;
	/**
	 * Number of sources of the playing channel, recomputed at each play; showSettingsMenu forces
	 * it to 1 during lookback.
	 */
	private int sourceCount = 0;
	/**
	 * Menu row that the MENU key reopens in showSettingsMenu.
	 */
	protected int selectedMenuIndex = 0;
	protected int selectedOptionIndex = 0;
	/**
	 * Time of the last first BACK press; exitApp quits only on a second press within 3000 ms of
	 * it.
	 */
	private long lastBackPressTime = 0;
	private long lastTouchTime = 0;
	private String playingName;
	/**
	 * 主界面菜单列表
	 */
	private ListView menuListView = null;
	// 主界面二级菜单列表
	private ListView optionListView = null;
	private TagListAdapter menuAdapter = null;
	private SubmenuAdapter optionAdapter = null;
	private AppStoreAdapter appListAdapter = null;
	RecyclerView tagListView = null;
	RecyclerView channelListView = null;
	private TagRecyclerAdapter tagAdapter = null;
	ChannelAdapter channelListAdapter = null;
	/**
	 * Set from the source being started in startPlayingChannel.
	 */
	String currentSourceName = "";
	String currentChannelName = "";
	ChannelListListener channelFocusListener;
	public ChannelManager channelManager = null;
	private LivePrefs settings = null;
	MediaPlayer2 player;
	String playerType;
	public LookBackManager lookBackManager;
	public LookbackController viewController;
	public MainViewHolder playerState;
	LibManagerInterface cyberPlayerLib = null;
	/**
	 * Set by exitApp just before the player is torn down.
	 */
	boolean exitRequested = false;
	/**
	 * Set when the user picks another source through switchSourceIndex.
	 */
	boolean sourceSwitching = false;
	private AppStoreManager appManager;
	PlaySource pendingSource;
	/**
	 * Reset to 1 at the start of every parseAndPlay call.
	 */
	int retryCredits;
	HistoryManager historyManager;
	public PlaybillAdapter epgListAdapter;
	/**
	 * Last result delivered by NetCheckCallbackImpl; read after message 30 is handled.
	 */
	int netCheckState = 1;
	NetChecker netChecker = null;
	/**
	 * Stays -1 until loadChannelEpg handles a group for which isLiveGroup is true.
	 */
	private int pendingTagIndex = -1;
	/**
	 * Receives the numeric message codes used throughout this class; each delayed post is normally
	 * preceded by removeMessages for the same code.
	 */
	public Handler handler = new PlayerHandler(this);
	boolean cyberDownloading = false;
	/**
	 * Attached to the player library manager only when a download is started in switchPlayerType.
	 */
	OnLibEventListener libEventListener = new LibEventListener(this);
	
	/**
	 * Shows the channel's source list instead of a program guide. The adapter is rebuilt only when
	 * no adapter exists or a different channel is shown; for the same channel only the row at
	 * currentSource is redrawn.
	 */
	private void showChannelEpg(Channel channel) {
		if (null == epgAdapter || epgChannel != channel) {
			playerState.setLookBackMode(false);
			if (null == epgAdapter){
				epgAdapter = new PlaybillSourceAdapter(this);
			}
			// playbillView is shared with the PlaybillAdapter used by loadPlaybill, so old rows
			// are dropped before the adapter is swapped.
			playbillView.removeAllViews();
			playbillView.setAdapter(epgAdapter);
			epgAdapter.setChannel(channel);
			// Rows are highlighted only when the shown channel and the playing channel have the
			// same code.
			PlaybillSourceAdapter.setHighlighted(channel.code.equals(playingChannel.code));
			epgAdapter.notifyDataSetChanged();
			playerState.setNoPlaybillVisible(false);
			epgChannel = channel;
		} else {
			PlaybillSourceAdapter.setHighlighted(channel.code.equals(playingChannel.code));
			// Same channel: only the row of the current source changes, which avoids a full
			// rebind.
			epgAdapter.notifyItemChanged(channel.currentSource);
		}
	}

	/**
	 * Parser results for parseAndPlay arrive here, including the immediate failure reported when
	 * the parser is not ready.
	 */
	ParseCallback parseCallback = new ParseResultListener(this);
	private MediaEventCallback mediaEventCallback = new PlayerEventHandler(this);
	private PlaybillSourceAdapter epgAdapter;

	/**
	 * Shared by showNextSourceToast (5000 ms window) and nextChannel/previousChannel (3000 ms
	 * window), so a toast from one also holds back the others.
	 */
	private long lastToastTime = 0;
	protected MediaInfo mediaInfo;
	void parseAndPlay(PlaySource playSource) {
		// retryCredits is set before any branch, including the one that plays directly.
		retryCredits = 1;
		Logger.debug("BrabeRex", "parseAndPlay : " + playSource.playUrl);

		// The source URL gets an extra flag parameter before parsing; if the parser's Lua engine
		// is not ready yet, a DelayedParseTask thread takes the URL instead of failing.
		if (playSource.sourceName != null && playSource.sourceName.endsWith("mtv")) {
			String url = playSource.playUrl + "&flag=" + "." + "moretv";
			if (VideoParser.getInstance().isLuaReady()) {
				VideoParser.getInstance().parse(url, parseCallback);
			} else {
				Logger.debug("BrabeRex", "VideoParser is UnAvailable");
				new Thread(new DelayedParseTask(this, url)).start();
			}
		} else if (playSource.playUrl != null && playSource.playUrl.startsWith("mp2p://")) {
			String url = playSource.playUrl;
			Logger.info("BrabeRex", "Start parser " + url);
			if (VideoParser.getInstance().isLuaReady()) {
				VideoParser.getInstance().parse(url, parseCallback);
			} else {
				parseCallback.onParseResult(ParseCallback.ParseResult.PARSE_FAILED, null, null, null);
			}
		} else {
			player.setDataSourceAndPlay(playSource.playUrl, null, 0);
			currentSourceUrl = playSource.playUrl;
			// Cleared so that information from an earlier parsed source is not kept for a direct
			// stream.
			mediaInfo = null;
		}
	}

	/**
	 * Prepares the UI for a new stream and defers the real start by 100 ms. Example: channelId 7
	 * and name "News" give "007   News" (zero-padded to three digits, three spaces).
	 */
	private void startPlayingChannel(PlaySource channelSource, int channelId, String channelName) {
		currentSourceName = channelSource.sourceName;
		currentChannelName = String.format("%03d", channelId) + "   " + channelName;
		
		Logger.debug("BrabeRex", "mCurrentPlayChannelName : " + currentChannelName);
		// Removing first keeps at most one message 13 queued.
		handler.removeMessages(13);
		handler.sendEmptyMessage(13);
		// Starting a live source always leaves lookback mode.
		lookBackManager.setLookBackActive(false);
		setAspectRatio(settings.getPlayerScreen());
		// Resyncs the selected row of the source submenu, if it has been built, with the new
		// currentSource.
		refreshSettingOptions(0);
		Message msg = handler.obtainMessage();
		// A still-pending message 9 is dropped, so when channels change quickly only the last
		// source posted within 100 ms is played.
		if (handler.hasMessages(9)) {
			handler.removeMessages(9);
		}
		msg.what = 9;
		msg.obj = channelSource;
		handler.sendMessageDelayed(msg, 100);
	}

	/**
	 * Stores the check result only while a player exists (it is null between onPause and onResume)
	 * and hands the work to the handler thread with message 30.
	 */
	private class NetCheckCallbackImpl implements NetChecker.NetCheckCallback {

		@Override
		public void onResult(int state) {
			if (null != player) {
				netCheckState = state;
				handler.sendEmptyMessage(30);
			}
		}

	}

	/**
	 * Debounced by 100 ms through message 4; ignored while the player is destroyed.
	 */
	void postMediaInfo(MediaInfo info){
		if (player != null){
			handler.removeMessages(4);
			Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.obj = info;
			handler.sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * 请求节目单
	 */
	private void fetchEpg(String url, final Channel c) {
		// Volley request whose success and error listeners both receive the channel it was made
		// for.
		JsonObjectRequest request = new JsonObjectRequest(url, null, new PlaybillSuccessListener(this, c),
				new PlaybillErrorListener(this, c));
		// Caching lets a repeated request for the same URL be answered from Volley's cache.
		request.setShouldCache(true);
		requestQueue.add(request);
	}

	/**
	 * Marks the segment that covers now: segment i matches when start(i) <= now <= start(i+1),
	 * compared as longs, so startTime must use the same format as AppUtils.currentTimeStamp(). The
	 * last segment can never match, and because the loop does not stop, a later match overwrites
	 * an earlier one. Example: starts 1000, 1100, 1200 and now 1100 match i=0, then i=1, leaving
	 * 1.
	 */
	void selectCurrentProgram(ArrayList<LookBackSegment> list) {
		if (list == null || list.isEmpty()){
			return;
		}
		String date = AppUtils.currentTimeStamp();
		long dateValue = Long.parseLong(date);
		for (int i = 0; i < list.size() - 1; i++) {
			if (list.get(i).startTime != null && list.get(i + 1).startTime != null ){
					if (dateValue >= Long.parseLong(list.get(i).startTime) && dateValue <= Long.parseLong(list.get(i + 1).startTime)) {
					epgListAdapter.setCurrentPosition(i);
					playerState.setFocusedIndex(i);
					viewController.setSelectedPosition(i);
					lookBackManager.setSegmentCount(i);
					// The program title in the channel list is changed only when the browsed
					// channel is the playing one and lookback is off.
					if (playerState.currentPosition == channelIndex && playerState.currentGroup == groupIndex) {
						if (!lookBackManager.isLookBackActive()){
							channelListAdapter.setProgramTitle(list.get(i).title);
						}
					}
				}

			}
		}
	}
	
	void loadPlaybill(JSONObject response, Channel channel) {
		// A response for a channel the user has already scrolled away from is ignored.
		Channel current = channelManager.getChannel(playerState.currentGroup, playerState.currentPosition);
		if (current == null || !current.code.equals(channel.code)){
			Logger.warn("BrabeRex", "channel is not select, pass");
			return;
		}
		// Same channel already loaded with programs: only the highlight and current program are
		// refreshed, without parsing the response again.
		if (epgChannel == channel && epgListAdapter != null && !epgListAdapter.getPrograms().isEmpty()) {
			Logger.warn("BrabeRex", "channel already load, pass");
			channelListAdapter.setPlayingChannel(playingChannel.code);
			selectCurrentProgram(epgListAdapter.getPrograms());
			return;
		}
		channelListAdapter.setPlayingChannel(playingChannel.code);
		epgChannel = channel;
		ArrayList<LookBackSegment> playbillList = channelManager.parsePrograms(response);
		Logger.debug("BrabeRex", "playbillList.size = " + playbillList.size());
		// An empty guide puts the view in lookback mode with the no-guide notice and clears any
		// programs left from the previous channel.
		if (playbillList == null || playbillList.size() == 0) {
			playerState.setLookBackMode(true);
			playerState.setNoPlaybillVisible(true);
			// 没有节目单时清空当前节目名称
			if (channel.code.equals(playingChannel.code)) {
				channelListAdapter.setProgramTitle("");
			}
			if (null != epgListAdapter) {
				epgListAdapter.setPrograms((ArrayList<LookBackSegment>) null);
			}
			return;
		}
		playerState.setLookBackMode(false);
		if (epgListAdapter == null) {
			epgListAdapter = new PlaybillAdapter(this);
		}
		playbillView.removeAllViews();
		playbillView.setAdapter(epgListAdapter);
		epgListAdapter.setPrograms(playbillList);
		epgListAdapter.notifyDataSetChanged();
		selectCurrentProgram(playbillList);
		viewController.bindAdapter(epgListAdapter, playbillList, channel.code);
		playerState.setNoPlaybillVisible(false);
		// While lookback plays on the browsed channel the list shows the lookback segment;
		// otherwise it scrolls one row above the current program. Example: focusedIndex 5 scrolls
		// to 4, and 0 stays 0.
		if (lookBackManager.isLookBackActive() && channelIndex == playerState.currentPosition){
			playbillView.scrollToPosition(lookBackManager.getCurrentIndex());
		} else {
			playbillView.scrollToPosition(playerState.focusedIndex == 0 ? playerState.focusedIndex : playerState.focusedIndex - 1);
		}
	}

	/**
	 * 更新节目单
	 */
	final void loadChannelEpg(int index, Channel c) {
		// Groups for which isLiveGroup is true show the channel's source list and remember the
		// group index; every other group requests the guide with the channel code and today's
		// date.
		if (channelManager.isLiveGroup(index)) {
			showChannelEpg(c);
			if (epgListAdapter != null) {
				epgListAdapter.setPrograms((ArrayList<LookBackSegment>) null);
			}
			pendingTagIndex = index;
		} else {
			// 直播节目单获取地址,channel字段需要放参数里面
			String epgUrl = String.format("http://data.tvapp.example/?service=DataService.getepg&c=%s&d=%s", c.code,
					AppUtils.today());
			fetchEpg(epgUrl, c);
		}
	}

	/**
	 * Posts a guide update, picks defaultSource when it is set and in range, otherwise source 0,
	 * and starts it. Example: defaultSource 3 on a channel with 2 sources falls back to 0. History
	 * and the play report are updated even when the channel has no sources.
	 */
	private void startChannelPlayback(Channel channel) {
		updatePlaybill(groupIndex, channel);
		sourceCount = channel.sources.size();
		if (sourceCount > 0) {
			if (channel.defaultSource != -1 && channel.defaultSource < sourceCount) {
				playingChannel.currentSource = channel.defaultSource;
			} else {
				playingChannel.currentSource = 0;
			}

			Logger.debug("BrabeRex", "start play channel");
			if (!channel.sources.isEmpty()){
				startPlayingChannel(channel.sources.get(playingChannel.currentSource), channel.channelId, channel.name);
			}
		}
		historyManager.onChannelPlayed(channel, groupIndex);
		updatePlayReport(channel.name);

	}

	/**
	 * Restarts a 30-second message 20 on every call, so it fires only after 30 s with no further
	 * channel, source or setting change; onStop cancels it.
	 */
	private void updatePlayReport(String channelName){
		if (settings.getPlayerType() == 0){
			playerType = "hardplayer";
		} else {
			playerType = "softplayer";
		}
		playingName = channelName;
		if (handler.hasMessages(20)){
			handler.removeMessages(20);
		}
		handler.sendEmptyMessageDelayed(20, 30000);
	}

	/**
	 * Steps one channel with wraparound across groups and across the whole list. Example with 3
	 * groups: the last channel of group 2 steps forward to group 0, channel 0, and channel 0 of
	 * group 0 steps back to the last channel of group 2.
	 */
	private void stepChannel(boolean next) {
		player.stop();
		int channelPos = this.channelIndex;
		int groupSize = channelManager.getChannelCount(this.groupIndex);
		// Pre-increment or pre-decrement of the local copy; the field is written only once the
		// wrap is resolved.
		int channelStep = next ? ++channelPos : --channelPos;
		if (channelStep >= groupSize) {
			this.groupIndex++;
			if (this.groupIndex >= channelManager.getGroupCount()) {
				this.groupIndex = 0;
			}
			channelStep = 0;
		}
		if (channelStep < 0) {
			this.groupIndex--;
			if (this.groupIndex < 0) {
				this.groupIndex = channelManager.getGroupCount() - 1;
			}
			channelStep = channelManager.getChannelCount(this.groupIndex) - 1;
		}
		this.channelIndex = channelStep;
		playingChannel = channelManager.getChannel(groupIndex, channelIndex);
		if (playingChannel == null && channelManager.getChannelCount(groupIndex) == 0) {
			// An empty group (the favourites before any channel was watched) is passed over.
			stepChannel(next);
			return;
		}
		if (playingChannel != null && playingChannel.name != null) {
			playingChannel.resetRotation();
			// defaultSource of -1 passes this check, which is why -1 is replaced by 0 below.
			if(playingChannel.defaultSource < playingChannel.sources.size()){
				playingChannel.currentSource = playingChannel.defaultSource;
			} else {
				playingChannel.currentSource = 0;
			}
			sourceCount = playingChannel.sources.size();
			// A channel with no sources is skipped by recursing in the same direction.
			if (sourceCount == 0) {
				stepChannel(next);
			} else {
				if (-1 == playingChannel.currentSource) {
					playingChannel.currentSource = 0;
				}
				if (playingChannel.currentSource < playingChannel.sources.size() && playingChannel.currentSource >= 0 && !playingChannel.sources.isEmpty()) {
					startPlayingChannel(playingChannel.sources.get(playingChannel.currentSource), playingChannel.channelId, playingChannel.name);
					// The 30-second message 5 is restarted for each channel reached this way.
					handler.removeMessages(5);
					handler.sendEmptyMessageDelayed(5, 30000);
				} else {
					Logger.debug("BrabeRex", "mPlayingChannel.mSourceIndex : " + playingChannel.currentSource + " channelSize : " + playingChannel.sources.size());
				}
				historyManager.onChannelPlayed(playingChannel, groupIndex);
				updatePlayReport(playingChannel.name);
			}
		}
	}

	/**
	 * Without more than one group the activity hands over to StartupActivity; finish() does not
	 * end this method, so the request queue is still set up. Called from onCreate and from
	 * onPostCreate.
	 */
	private void ensureStartupReady() {
		Logger.verbose("BrabeRex", "checkIfHasChannels " + channelManager.hasMultipleGroups());
		if (!ChannelManager.getInstance().hasMultipleGroups()) {
			startActivity(new Intent(this, StartupActivity.class));
			finish();
		}
		// In onCreate the Volley queue already exists, so NetworkManager's queue is only taken
		// when none is set.
		if (null == requestQueue) {
			NetworkManager.getInstance().init(getApplicationContext());
			requestQueue = NetworkManager.getInstance().getRequestQueue();
		}
	}

	/**
	 * Shows the network notice; both buttons share one listener that tells them apart by id.
	 */
	final void showNetCheckDialog(){
		Logger.debug("BrabeRex", "new show net check result dialog.");
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.net_notify_dialog);
		Button ok = (Button) dialog.findViewById(R.id.net_notify_dialog_bt_ok);
		Button cancel = (Button) dialog.findViewById(R.id.net_notify_dialog_bt_cancel);
		DialogClickListener onClickListener = new DialogClickListener(dialog);
		ok.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
		dialog.show();
	}
		
	private class DialogClickListener implements View.OnClickListener {

		Dialog dialog;

		public DialogClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// OK stops the checker, sets the flag that stops initNetChecker from starting a new
			// one, and resumes playback.
			if (v.getId() == R.id.net_notify_dialog_bt_ok) {
				if (netChecker != null) {
					netChecker.stop(MainActivity.this);
					netChecker = null;
				}
				AppFlags.netConfirmed = true;
				player.resume();
				dialog.dismiss();
			} else if (v.getId() == R.id.net_notify_dialog_bt_cancel) {
				// Cancel goes through exitApp, so the first press only shows the exit toast and a
				// second press within 3 s quits.
				exitApp();
			}
		}
	}
	
	/**
	 * Runs a network check only until the user has confirmed the notice once.
	 */
	private void initNetChecker(){
		if (!AppFlags.netConfirmed) {
			netChecker = new NetChecker();
			netChecker.start(this, new NetCheckCallbackImpl());
		}
	}
	
	/**
	 * The decoder comes from settings: 0 means the native player, anything else the third-party
	 * player, both with the same timeouts. playerState must be initialised first because its video
	 * holder is passed in.
	 */
	private void initPlayer(){
		PlayerFactory.init(this);
		if (settings.getPlayerType() == 0) {
			player = PlayerFactory.createPlayer(PlayerType.NATIVE_PLAYER, this, playerState.getVideoHolder(),mediaEventCallback, null);
			player.setPlayTimeout(8000, 10000);
		} else {
			player = PlayerFactory.createPlayer(PlayerType.THRID_PARTY_PLAYER, this, playerState.getVideoHolder(), mediaEventCallback, null);
			player.setPlayTimeout(8000, 10000);
		}
	}
	
	private void initUpdateService(){
		UpdateManager.getInstance().init(this, requestQueue);
	}
	
	/**
	 * Every list view comes from playerState, so this must run after playerState.init.
	 */
	private void bindViews(){
		tagListView = playerState.getTagRecycler();
		channelListView = playerState.getChannelRecycler();
		menuListView = playerState.getMenuListView();
		optionListView = playerState.getSubMenuListView();
		playbillView = playerState.getPlaybillRecycler();
	}
	
	/**
	 * Index 0 syncs the source row (and resets an out-of-range currentSource to 0), 1 the screen
	 * scale, 2 the decoder. Does nothing until showSettingsMenu has created optionAdapter, and
	 * restarts the play-report timer each time.
	 */
	private void refreshSettingOptions(int index) {
		if (null != optionAdapter) {
			switch (index) {
			case 0:
				if (playingChannel.currentSource >= playingChannel.sources.size()) {
					playingChannel.currentSource = 0;
				}
				optionAdapter.setSelectedIndex(playingChannel.currentSource);
				optionListView.setSelection(playingChannel.currentSource);
				break;
			case 1:
				optionAdapter.setSelectedIndex(settings.getPlayerScreen());
				optionListView.setSelection(settings.getPlayerScreen());
				break;
			case 2:
				optionAdapter.setSelectedIndex(settings.getPlayerType());
				optionListView.setSelection(settings.getPlayerType());
				break;
			default:
				break;
			}
			updatePlayReport(playingName);
			optionAdapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * Order matters: the lookback manager is handed to playerState before restorePlayback starts
	 * playing, and restorePlayback builds the channel list before the menu is set up.
	 */
	private void initControllers(){
		LogSender.sendStartLog(requestQueue);
		StartupTask task = new StartupTask(this, handler);
		task.start();
		playerState.setLookBackManager(lookBackManager);
		viewController.bindTouchListener();
		viewController.bindClickListeners();
		restorePlayback();
		initMenuList();
	}
	
	private void selectListItem(int index) {
		if (null != optionAdapter) {
			optionListView.setSelection(index);
		}
	}
	
	/**
	 * A ChangeChannel intent supplies group and channel as decimal strings (Integer.parseInt
	 * throws on anything else); otherwise the saved record is used, and failing that the preferred
	 * group at the current channelIndex.
	 */
	private void restorePlayback(){
		final Intent intent = getIntent();
		if ("com.eagleapp.live.ChangeChannel".equalsIgnoreCase(intent.getAction())) {
			groupIndex = Integer.parseInt(intent.getStringExtra("tagId"));
			channelIndex = Integer.parseInt(intent.getStringExtra("channelNum"));
			playChannelFromIntent();
		} else {
			if (!restorePlayRecord()) {
				groupIndex = channelManager.findPreferredGroupIndex();
				playChannelAt(groupIndex, channelIndex);
			}
		}
		initChannelList();
	}
		
	/**
	 * apkStatus 1 only shows a toast. Otherwise an APK cached as <cacheDir>/<pkg>.apk whose MD5
	 * matches is installed without downloading, and hasDownload keeps a second request from
	 * starting a parallel download.
	 */
	private void downloadOrInstallApp(int position){
		AppStoreItemInfo appInfo = appManager.getAppList().get(position);
		if (appInfo.apkStatus == 1) {
			AppUtils.showToast(R.string.app_had_install, getApplicationContext());
		} else {
			AppUtils.showToast(R.string.app_start_download, getApplicationContext());
			EventReporter.reportDownloadApp(this, appInfo.getName());
			final File apkFile = new File(getCacheDir() + File.separator
					+ appInfo.getPkg() + ".apk");
			if (AppUtils.checkMd5(apkFile, appInfo.getMd5())) {
				AppUtils.installApk(this, apkFile);
			} else if (!appInfo.hasDownload) {
				FileDownloader.download(appInfo.getDownloadUrl(),
						new ApkDownloadHandler(apkFile, appInfo, this));
				appInfo.downloadPercent = 0;
				appInfo.hasDownload = true;
			}
		}		
	}
	
	/**
	 * Writes the download to the given file and keeps the item's progress and state up to date.
	 */
	private class ApkDownloadHandler extends FileAsyncHttpResponseHandler{
		AppStoreItemInfo appInfo;
		Context context;
		public ApkDownloadHandler(File file) {
			super(file);
		}
		
		public ApkDownloadHandler(File file, AppStoreItemInfo appInfo, Context context){
			this(file);
			this.appInfo = appInfo;
			this.context = context;
		}

		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onProgress(long progress, long max) {
			// long arithmetic keeps large files from overflowing
			int percent = (int) (progress * 100L / max);
			appInfo.downloadPercent = percent;
			Logger.debug("xxxx", "" + percent);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// Cleared on both outcomes so the user can start the download again.
			appInfo.hasDownload = false;
			if (AppUtils.checkMd5(file, appInfo.getMd5())) {
				AppUtils.installApk(MainActivity.this, file);
			} else {
				// A file with the wrong checksum is removed so the next attempt downloads again.
				file.delete();
				AppUtils.showToast("下载" + appInfo.getName() + "失败", context);
				appInfo.downloadProgress = -1;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			appInfo.hasDownload = false;
			AppUtils.showToast("下载" + appInfo.getName() + "失败", context);
			appInfo.downloadProgress = -1;
		}
		
	}
		
	/**
	 * Builds the group names, creates the tag adapter once, wires focus listeners and a fresh
	 * channel adapter, loads the channels of the playing group and makes the browse position equal
	 * the playing position before showing the list and posting message 6.
	 */
	private void initChannelList() {
		ArrayList<String> groupList = new ArrayList<String>();
		int groupCount = channelManager.getGroupCount();
		for (int i = 0; i < groupCount; i++){
			groupList.add(channelManager.getGroupName(i));
		}
		if (null != groupList && groupList.size() > 0) {
			if (null == tagAdapter) {
				tagAdapter = new TagRecyclerAdapter(this);
				playerState.setTagAdapter(tagAdapter);
			}
			tagAdapter.setTags(groupList);
			tagListView.setAdapter(tagAdapter);
			tagAdapter.notifyDataSetChanged();
			tagAdapter.setSelectedIndex(groupIndex);
			TagItemListener tagListener = new TagItemListener(playerState, tagListView, handler, tagAdapter);
			tagAdapter.setItemListener(tagListener);
			tagListView.setOnFocusChangeListener(tagListener);
			channelFocusListener = new ChannelListListener(this, channelListView, playerState);
			channelListView.setOnFocusChangeListener(channelFocusListener);
			channelListAdapter = new ChannelAdapter(this);
			channelListView.setAdapter(channelListAdapter);
			playerState.setChannelAdapter(channelListAdapter);
			channelListAdapter.setItemListener(channelFocusListener);
			showChannelsOfTag(groupIndex);
			playerState.currentPosition = channelIndex;
			playerState.currentGroup = groupIndex;
			playerState.setLiveLayoutVisible(true);
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * AppFlags.enabled chooses the menu array that includes the app entry; codes 13 and 14 passed
	 * to the controller mark the main menu and the option list.
	 */
	private void initMenuList() {
		ArrayList<String> tagList;
		if (AppFlags.enabled) {
			tagList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.menu_list)));
		} else {
			tagList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.menu_list_no_app)));
		}

		if (null != tagList && tagList.size() > 0) {
			if (null == menuAdapter) {
				menuAdapter = new TagListAdapter(this);
			}
			menuAdapter.setTags(tagList);
			menuListView.setAdapter(menuAdapter);
			menuAdapter.notifyDataSetChanged();
			viewController.bindItemClickListener(menuListView, 13);
			viewController.bindKeyListener(optionListView, menuListView, 14);
			viewController.bindKeyListener(menuListView, optionListView, 13);
			viewController.bindFocusListener(menuListView, 13);
			viewController.bindItemClickListener(optionListView, 14);
			viewController.bindItemSelectedListener(menuListView, 13);
			viewController.bindItemSelectedListener(optionListView, 14);
		}
	}

	private AppStoreAdapter createAppAdapter(){
		// Images for the app list load through the shared Volley queue with MainImageCache.
		ImageLoader loader = new ImageLoader(requestQueue, new MainImageCache(this));
		return new AppStoreAdapter(appManager.getAppList(), this, loader);
	}
		
	/**
	 * Tries the channel's next source; when nextSource returns null, or no channel is playing,
	 * moves on to the next channel with wraparound.
	 */
	final void autoChangeSource() {
		player.stop();
		if (playingChannel == null) {
			clearState();
			stepChannel(true);
			return;
		}
		PlaySource next = playingChannel.nextSource();
		if (next == null) {
			clearState();
			stepChannel(true);
		} else {
			showNextSourceToast();
			startPlayingChannel(next, playingChannel.channelId, playingChannel.name);
		}
		// Logs playingChannel after stepChannel may have replaced it.
		Logger.info("BrabeRex", String.format("autoChangeSource to %s, %s,", playingChannel.code, playingChannel.currentSource));
	}

	private void clearState() {
	}

	// 短时间内换台多次,检查每次两次toast之间是否大于五秒钟,不大于则不显示
	final void showNextSourceToast() {
		long now = System.currentTimeMillis();
		if (now - lastToastTime < 5000) {
			return;
		}
		lastToastTime = now;
		AppUtils.showToast((String) getResources().getText(R.string.next_source), getApplicationContext());
	}

	/**
	 * 换台
	 */
	private void playChannelFromIntent() {
		player.stop();
		Channel channel = channelManager.getChannel(groupIndex, channelIndex);
		playingChannel = channel;
		if (channel != null) {
			playingChannel.currentSource = 0;
			sourceCount = channel.sources.size();
			if (sourceCount > 0) {
				Logger.debug("BrabeRex", "ChangeChannel start play.");
				if (!channel.sources.isEmpty()){
					startPlayingChannel(channel.sources.get(0), channel.channelId, channel.name);
				}
			}
		} else {
			if (!restorePlayRecord()) {
				groupIndex = 0;
				channelIndex = 0;
				channel = channelManager.getChannel(groupIndex, channelIndex);
				playingChannel = channel;
				if (channel != null) {
					playingChannel.currentSource = 0;
					sourceCount = channel.sources.size();
					if (sourceCount > 0) {
						Logger.debug("BrabeRex", "ChangeChannel checkPlayRecord true to start play");
						if (!channel.sources.isEmpty()){
							startPlayingChannel(channel.sources.get(0), channel.channelId, channel.name);
						}
					}
				}
			}
		}
	}

	/**
	 * Unlike stepChannel this does not wrap: at the last channel of a group it moves to the next
	 * group only when isGroupEmpty is false, otherwise it shows a throttled toast and returns
	 * false. Example: channelIndex 9 in a 10-channel group moves to the next group, channel 0.
	 */
	private boolean nextChannel() {
		Logger.verbose("BrabeRex", "getNextChannelPlay ");
		long now;
		if (channelIndex == channelManager.getChannelCount(groupIndex) - 1) {
			if (channelManager.isGroupEmpty(groupIndex + 1)) {
				// 当前位置是分组最后且下一个分组为空时提示用户
				now = System.currentTimeMillis();
				if (now - lastToastTime < 3000L) {
					return false;
				}
				lastToastTime = now;
				AppUtils.showToast(getResources().getString(R.string.change_channel_is_end), this);
				return false;
			}
			// 到达分组最后，切换到下一个分组的第一个频道
			groupIndex++;
			channelIndex = 0;
		} else {
			channelIndex++;
		}
		playChannelAt(groupIndex, channelIndex);
		return true;
	}

	/**
	 * Mirror of nextChannel: from channel 0 it moves to the last channel of the previous group,
	 * unless isGroupEmpty is true for it.
	 */
	private boolean previousChannel() {
		long now;
		if (this.channelIndex == 0) {
			if (channelManager.isGroupEmpty(groupIndex - 1)) {
				now = System.currentTimeMillis();
				if (now - lastToastTime < 3000L) {
					return false;
				}
				lastToastTime = now;
				AppUtils.showToast(getResources().getString(R.string.change_channel_is_first), this);
				return false;
			}
			// 到达分组最前，切换到前一个分组的最后一个频道
			this.groupIndex--;
			channelIndex = channelManager.getChannelCount(groupIndex) - 1;
		} else {
			channelIndex--;
		}
		playChannelAt(groupIndex, channelIndex);
		return true;
	}

	/**
	 * 播放频道，方向键上下调用此方法
	 */
	public void playChannelAt(int group, int index) {
		if (player != null) {
			Channel channel = channelManager.getChannel(group, index);
			if (channel != null) {
				playingChannel = channel;
				playingChannel.resetRotation();
				channelIndex = index;
				groupIndex = group;
				startChannelPlayback(channel);
			} else {
				Logger.error("BrabeRex", String.format("playChannel get null,index is %s,%s", group, index));
			}
		}
	}

	/**
	 * Message 2002 carries the group index and channel; 15 ms of delay plus removal of the pending
	 * one means fast scrolling loads only the last channel's guide.
	 */
	public void updatePlaybill(int index, Channel c){
		Logger.verbose("", "updatePlaybill " + c.code); 
		handler.removeMessages(2002);
		Message msg = handler.obtainMessage();
		msg.what = 2002;
		msg.arg1 = index;
		msg.obj = c;
		handler.sendMessageDelayed(msg, 15);
	}
	
	public void showChannelInfo(String program){
		channelListAdapter.setPlayingChannel(playingChannel.code);
		channelListAdapter.setProgramTitle(program);
	}
	
	/**
	 * The record names the group by tag id and the channel by code, so it still resolves after the
	 * lists are reordered. The source whose sourceId equals record.channelId (last match wins)
	 * becomes defaultSource; without a match defaultSource stays as it was, and -1 becomes 0.
	 */
	private boolean restorePlayRecord() {
		PlayingRecord record = settings.getPlayRecord();
		if (record.isValid()) {
			int groupId = channelManager.findGroupIndexByTag(record.tagId);
			int channelIndex = channelManager.findChannelIndex(groupId, record.channelCode);
			if (channelIndex == -1 || groupId == -1) {
				return false;
			}
			groupIndex = groupId;
			this.channelIndex = channelIndex;
			playerState.currentGroup = groupIndex;
			playerState.currentPosition = channelIndex;
			Channel channel = channelManager.getChannel(groupId, channelIndex);
			playingChannel = channel;
			playingChannel.resetRotation();
			int count = channel.sources.size();
			for (int i = 0; i < count; i++) {
				if (channel.sources.get(i).sourceId == record.channelId) {
					channel.defaultSource = i;
				}
			}
			int prefSource = channel.defaultSource == -1 ? 0 : channel.defaultSource;
			channel.currentSource = prefSource;
			startPlayingChannel(channel.sources.get(channel.currentSource), channel.channelId, channel.name);
			// The group list is moved to the playing group only on non-touch devices.
			if (null != tagAdapter && !AppUtils.isTouchDevice(this)) {
				selectTag(groupIndex);
			}
			updatePlayReport(channel.name);
			historyManager.onChannelPlayed(channel, groupId);
			return true;
		}
		return false;
	}

	/**
	 * Quits only on a second press within 3000 ms. Example: a press at t=0 shows the toast, one at
	 * t=2000 exits, one at t=4000 would show the toast again. Before quitting it saves group tag,
	 * channel code and source id for restorePlayRecord.
	 */
	private void exitApp() {
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime > 3000) {
			AppUtils.showToast(R.string.exit_app, getApplicationContext());
			lastBackPressTime = now;
		} else{
			exitRequested = true;
			if (null != playingChannel) {
				PlayingRecord record = new PlayingRecord();
				record.tagId = channelManager.getGroupTagId(groupIndex);
				record.channelCode = playingChannel.code;
				record.channelId = playingChannel.getSourceId(playingChannel.currentSource);
				settings.savePlayingRecord(record);
			}
			if (netChecker != null){
				netChecker.stop(this);
			}
			player.stop();
			player.destroy();
			VideoParser.getInstance().stopP2P();
			finish();
			// Ends the whole process, not just this activity.
			System.exit(0);
		}
	}
	
	/**
	 * Maps the screen setting to a player display mode: 1→1, 2→5, 3→3, 4→2, any other value→0.
	 * Both the setting and the mode are saved.
	 */
	public void setAspectRatio(int screen) {
		Logger.info("BrabeRex", "切换视频比例：" + screen);
		int mode = 0;
		switch (screen) {
		case 1:
			mode = 1;
			break;
		case 2:
			mode = 5;
			break;
		case 3:
			mode = 3;
			break;
		case 4:
			mode = 2;
			break;
		default:
			break;
		}
		player.setDisplayMode(mode, true);
		settings.setPlayerScreen(screen);
		settings.setPlayScale(mode);
		refreshSettingOptions(1);
	}

	/**
	 * With the player library present it switches decoders and saves the type the player actually
	 * reports afterwards. Without it, only position 1 starts a download of the library; position 0
	 * does nothing.
	 */
	public void switchPlayerType(int position){
		if (null == cyberPlayerLib) {
			cyberPlayerLib = LibManagerFactory.getLibManager(this, LibManagerFactory.LibTypes.LIB_CYBERPLAYER);
		}
		if (cyberPlayerLib.isLibExist()) {
			Logger.info("BrabeRex", "CyberPlayer No Need Download");
			PlayerType currentType = player.getType();

			if (position == 0) {
				player.switchType(PlayerType.NATIVE_PLAYER);
			}
			if (position == 1) {
				player.switchType(PlayerType.THRID_PARTY_PLAYER);
				EventReporter.reportManuEvent(appContext, "SwitchSoftPlay");
			}
			currentType = player.getType();
			if (currentType == PlayerType.NATIVE_PLAYER) {
				settings.setPlayerType(0);
			} else if (currentType == PlayerType.THRID_PARTY_PLAYER) {
				settings.setPlayerType(1);
			}
			refreshSettingOptions(2);
		} else {
			if (position == 1) {
				AppUtils.showToast(R.string.cyber_lib_downloading, this);
				cyberDownloading = true;
				cyberPlayerLib.setOnLibEventListener(libEventListener);
				cyberPlayerLib.checkUpdateOnline();
			}
		}
	}

	/**
	 * Ignores positions past the end of the app list or when no list has been loaded yet.
	 */
	public void installApp(int position){
		if (appManager.hasAppList() && appManager.getAppList().size() > position) {
			downloadOrInstallApp(position);
		}
	}
	
	/**
	 * Makes the browsed channel the playing one in state and history without starting playback.
	 */
	public void syncPlayingChannel(){
		groupIndex = playerState.currentGroup;
		channelIndex = playerState.currentPosition;
		playingChannel = channelManager.getChannel(groupIndex, channelIndex);
		playingChannel.resetRotation();
		historyManager.onChannelPlayed(playingChannel, groupIndex);
	}
	
	/**
	 * 加载分组频道列表
	 */
	public void showChannelsOfTag(int groupIndex) {
		LinkedList<Channel> channels = channelManager.getChannels(groupIndex);
		channelListAdapter.setChannels(channels);
		channelListAdapter.notifyDataSetChanged();
	}

	/**
	 * Skipped when the playing channel is already at this position in the browsed group.
	 */
	public void selectChannel(int position) {
		if (channelIndex != position || groupIndex != playerState.currentGroup) {
			lookBackManager.refreshList();
			channelListAdapter.setProgramTitle("");
			playChannelAt(playerState.currentGroup, position);
		}
	}
	
	/**
	 * If the group's row is not laid out yet, the list scrolls to it and message 40 with the group
	 * index leaves the focus request to the handler.
	 */
	public void focusCurrentTag(){
		tagAdapter.setSelectedIndex(playerState.currentGroup);
		View v = tagListView.getLayoutManager().findViewByPosition(playerState.currentGroup);
		if (v != null){
			v.requestFocus();
		} else {
			tagListView.scrollToPosition(playerState.currentGroup);
			Message msg = handler.obtainMessage();
			msg.what = 40;
			msg.arg1 = playerState.currentGroup;
			handler.sendMessage(msg);
		}
	}
	
	public boolean isLastTag(){
		return playerState.currentGroup == tagAdapter.getItemCount() - 1;
	}
	
	/**
	 * Moves the browsed group by one and reloads its channels; playback does not change.
	 */
	public void moveTagSelection(boolean forward){
		if (forward) {
			playerState.currentGroup ++ ;
		} else {
			playerState.currentGroup--;
		}
		selectTag(playerState.currentGroup);
	}
	
	public void selectTag(int position){
		playerState.currentGroup = position;
		tagAdapter.setSelectedIndex(position);
		showChannelsOfTag(position);
	}
	
	/**
	 * Fills the option list for menu row index: 0 lists the playing channel's sources, 1 scale
	 * names, 2 decoder names, 3 the app list in its own adapter (returning early). Example for 0:
	 * aliases "", "HD", "" give "源 1", "HD", "源 3".
	 */
	public void showSettingsMenu(int index){
		selectedMenuIndex = index;
		menuAdapter.setSelectedIndex(index);
		menuAdapter.notifyDataSetChanged();
		ArrayList<String> list = new ArrayList<String>();
		if (playingChannel != null) {
			sourceCount = playingChannel.sources.size();
		}
		// During lookback only one source entry is listed.
		if (lookBackManager.isLookBackActive()){
			sourceCount = 1;
		}
		switch (index) {
		case 0:
			list.clear();
			for (int i = 0; i < sourceCount; i++) {
				if (playingChannel.sources.get(i).alias.isEmpty()) {
					list.add("源 " + (i + 1));
				} else {
					list.add(playingChannel.sources.get(i).alias);
				}
			}
			
			break;
		case 1:
			list.clear();
			list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.scale_list)));
			break;
		case 2:
			list.clear();
			list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.decode_list)));
			break;
		case 3:
			if (appManager.hasAppList()) {
				if(appListAdapter == null){
					appListAdapter = createAppAdapter();
				}
				appManager.refreshInstallState(getPackageManager());
				optionListView.setAdapter(appListAdapter);
				appListAdapter.setItems(appManager.getAppList());
				appListAdapter.notifyDataSetChanged();
				selectListItem(0);
				return;
			} else {
				list.clear();
				list.add(getString(R.string.applist_get_unfinished));
			}
			break;
		default:
			break;
		}
		if (null != list) {
			if (null == optionAdapter) {
				optionAdapter = new SubmenuAdapter(this);
			}
			optionListView.setAdapter(optionAdapter);
			optionAdapter.setItems(list);
			optionAdapter.notifyDataSetChanged();
			refreshSettingOptions(index);
		}
	}
	
	/**
	 * 打开投屏
	 */
	public void openVideoPushActivity(){
		startActivity(new Intent(this, VideoPushActivity.class));		
	}
	
	/**
	 * If the browsed channel is the playing one, only the source changes; otherwise the browsed
	 * channel starts at the chosen source, or at source 0 when the index is out of range.
	 */
	public void playChannelSource(int source){
		if( groupIndex == playerState.currentGroup && channelIndex == playerState.currentPosition){
			switchSourceIndex(source);
		} else {
			channelListAdapter.setProgramTitle("");
			groupIndex = playerState.currentGroup;
			channelIndex = playerState.currentPosition;
			playingChannel = channelManager.getChannel(groupIndex, channelIndex);
			playingChannel.resetRotation();
			playingChannel.currentSource = source;
			PlaybillSourceAdapter.setHighlighted(true);
			sourceCount = playingChannel.sources.size();
			if (source < sourceCount) {
					startPlayingChannel(playingChannel.sources.get(source), playingChannel.channelId, playingChannel.name);
			} else {
				playingChannel.currentSource = 0;
				startPlayingChannel(playingChannel.sources.get(0), playingChannel.channelId, playingChannel.name);
			}
			historyManager.onChannelPlayed(playingChannel, groupIndex);
			updatePlayReport(playingChannel.name);
		}
	}
	
	/**
	 * UP and DOWN change channel, or lookback segment while lookback is active, only when both
	 * overlays are hidden. BACK closes the channel list, then the menu, then passes to the seek
	 * bar, and exits only while playing or loading.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_UP:
                    if ((View.GONE == playerState.getLiveLayoutVisibility())
                            && (View.GONE == playerState.getMenuLayoutVisibility())
                            && !lookBackManager.isLookBackActive()) {
                        previousChannel();
                    } else if (lookBackManager.isLookBackActive() && (View.GONE == playerState.getLiveLayoutVisibility())
                            && (View.GONE == playerState.getMenuLayoutVisibility())){
                        lookBackManager.playPrevious();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if ((View.GONE == playerState.getLiveLayoutVisibility())
                            && (View.GONE == playerState.getMenuLayoutVisibility())
                            && !lookBackManager.isLookBackActive()) {
                        nextChannel();
                    } else if ((View.GONE == playerState.getLiveLayoutVisibility())
                            && (View.GONE == playerState.getMenuLayoutVisibility())
                            && lookBackManager.isLookBackActive()){
                        lookBackManager.playNext();
                    }
                    break;
				case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (!playerState.isLiveLayoutVisible() && !playerState.isMenuLayoutVisible()) {
					   // With both overlays hidden, ENTER or CENTER is consumed here and goes no
					   // further.
					   playerState.switchChannel(groupIndex, channelIndex);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if ((View.VISIBLE == playerState.getLiveLayoutVisibility())) {
                        playerState.setLiveLayoutVisible(false);
                        lookBackManager.resumePlayback();
                        return true;
                    }
                    if ((View.VISIBLE == playerState.getMenuLayoutVisibility())) {
                        playerState.setMenuLayoutVisible(false);
                        lookBackManager.resumePlayback();
                        return true;
                    }
                    // 进度条显示时交给回看处理
                    if (View.VISIBLE == playerState.getSeekBarVisibility()){
                        lookBackManager.onKeyEvent(event);
                        return true;
                    }
                    if (player.isPlaying() || playerState.getLoadingVisibility() != View.GONE) {
                        exitApp();
                        return true;
                    }
                    lookBackManager.onKeyEvent(event);
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    // The menu opens only when hidden and no list is active; it replaces the
                    // channel list and takes focus.
                    if (View.GONE == playerState.getMenuLayoutVisibility() && !viewController.inList) {
                        showSettingsMenu(selectedMenuIndex);
                        playerState.setLiveLayoutVisible(false);
                        playerState.setMenuLayoutVisible(true);
                        menuListView.requestFocus();
                    } else {
                        playerState.setMenuLayoutVisible(false);
                    }
                    break;
                default:
                    break;
            }

            if (View.VISIBLE == playerState.getLiveLayoutVisibility()){
                playerState.setLiveLayoutVisible(true);
            }

            if (View.VISIBLE == playerState.getMenuLayoutVisibility()){
                playerState.setMenuLayoutVisible(true);
            }

        }
        // Every key event not consumed above also reaches the lookback manager.
        lookBackManager.onKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

	@Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch sets the controller's static enabled flag.
		LookbackController.enabled = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (View.VISIBLE == playerState.getLiveLayoutVisibility()){
                playerState.setLiveLayoutVisible(true);
            } else if (View.VISIBLE == playerState.getMenuLayoutVisibility()){
                playerState.setMenuLayoutVisible(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

	/**
	 * Ignores the current index, an out-of-range index and a channel without sources. The player
	 * is paused rather than stopped while the new source is posted.
	 */
	public void switchSourceIndex(int index) {
		if (index == playingChannel.currentSource || index >= playingChannel.sources.size() || playingChannel.sources.isEmpty()) {
			return;
		}
		playingChannel.resetRotation();
		sourceSwitching = true;
		player.pause();
		playingChannel.currentSource = index;
		startPlayingChannel(playingChannel.sources.get(index), playingChannel.channelId, playingChannel.name);
		sourceCount = playingChannel.sources.size();
		EventReporter.reportManuEvent(appContext, "SwitchSource");
	}

	/**
	 * Order matters: the Volley queue exists before ensureStartupReady, playerState is initialised
	 * before initPlayer reads its video holder, the player exists before the lookback manager, and
	 * views are bound before initControllers starts playback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = this;
		historyManager = HistoryManager.getInstance();
		historyManager.flush();
		requestQueue = Volley.newRequestQueue(this);
		channelManager = ChannelManager.getInstance();
		ensureStartupReady();
		settings = LivePrefs.getInstance(this);
		playerState = MainViewHolder.getInstance();
		playerState.init(this,handler);
		initPlayer();
		lookBackManager = new LookBackManager(this, playerState, player);
		viewController = new LookbackController(this, playerState, lookBackManager);
		handler.sendEmptyMessageDelayed(7, 30000);
		playerState.getVideoHolder().setKeepScreenOn(true);
        AppUtils.setupVideoView(playerState.getVideoHolder());
        try {
            // The flag is looked up by name at runtime; if this platform does not define it,
            // NoSuchFieldException is ignored.
            Field needsMenuLegacy = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            getWindow().addFlags(needsMenuLegacy.getInt(null));
        } catch (NoSuchFieldException e) {
            // ignore
        } catch (IllegalAccessException e) {
            Logger.verbose("overflow.example", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
        bindViews();
        initControllers();
        initUpdateService();
        appManager = AppStoreManager.getInstance();
		initNetChecker();
		// Message 2011 after 30 minutes and message 2021 after 180000 ms (3 minutes).
		handler.sendEmptyMessageDelayed(2011, 30*60*1000);
		handler.sendEmptyMessageDelayed(2021, 30*6*1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ("com.eagleapp.live.ChangeChannel".equalsIgnoreCase(intent.getAction())) {
			groupIndex = Integer.parseInt(intent.getStringExtra("tagId"));
			channelIndex = Integer.parseInt(intent.getStringExtra("channelNum"));
			if (player == null) {
				initPlayer();
				lookBackManager.setPlayer(player);
			}
			playChannelFromIntent();
		} else if ("com.eagleapp.live.PreChannel".equalsIgnoreCase(intent.getAction())) {
			previousChannel();
		} else if ("com.eagleapp.live.NextChannel".equalsIgnoreCase(intent.getAction())) {
			nextChannel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(this);
		// The player is released on every pause. Code that touches it checks for null until
		// onResume (or a ChangeChannel intent) recreates it.
		player.destroy();
		player = null;
		
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);
		// Repeats the startup check for this overload.
		ensureStartupReady();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(this);
		if (player == null){
			initPlayer();
			lookBackManager.setPlayer(player);
			playChannelAt(groupIndex, channelIndex);
			Logger.verbose("BrabeRex", "mMoreTvPlayer == null");
		} else {
			Logger.verbose("BrabeRex", "mMoreTvPlayer is not null");
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (player != null && !player.isPlaying()) {
			player.resume();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (player != null) {
			player.pause();
		}
		LogSender.sendEndLog();
		requestQueue.cancelAll(this);
		if (handler.hasMessages(20)){
			handler.removeMessages(20);
		}
	}
	
	/**
	 * While a list is active, touches get default handling; in lookback they go to the lookback
	 * manager.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (viewController.inList) {
			return super.onTouchEvent(event);
		}
		if (lookBackManager.isLookBackActive()) {
			return lookBackManager.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
    }
}
