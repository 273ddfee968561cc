/*
 * Full-screen player for a pushed page URL: onCreate builds the controls, the shared handler and
 * the player, then parses the URL and plays the first source of the result. Remote keys drive
 * pause, stepwise seeking and a menu. Every timed or cross-class action goes through the static
 * messageHandler served by PlayerHandler, which must exist before the controls are initialised
 * with it. Live and on-demand content are told apart by total length, and live content refuses
 * pause and seek. Positions are kept in milliseconds while the seek bar works in seconds.
 */
package com.braberex.videopush;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.jalbebex.live.R;
import com.braberex.data.LivePrefs;
import com.braberex.lookback.SkipScheduler;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.belravex.videoparser.VideoParser;
import com.belravex.libs.LibManagerFactory;
import com.belravex.libs.LibManagerInterface;
import com.belravex.libs.OnLibEventListener;
import com.belravex.player.MediaPlayer2;
import com.belravex.player.PlayerFactory;
import com.belravex.player.core.MediaEventCallback;

public class PlayingActivity extends Activity {

	enum MediaKind {
		UnKnow, LiveVideo, VodVideo
	};

	LivePrefs config = null;

	PlayingControls controller;

	MediaPlayer2 player; // 播放器操作对象

	/**
	 * Starts at 100 ms and is replaced by the player's total time at start of play; seekBy clamps
	 * to it.
	 */
	long maxProgress = 100; // 视频最大长度 单位 毫秒
	
	long currentProgress = 0; // 当前位置 单位 毫秒
	
	/**
	 * -1 means no seek is in progress. seekBy starts from currentProgress on its first step, and
	 * applySeek sets it back to -1.
	 */
	private long seekProgress = -1; // 快进快退时候 跳转的位置
	
	SkipScheduler progressTimer;

	int retryCount = 0; // 在播放过程中如果出现错误会重试2此

	MediaKind mediaType = MediaKind.UnKnow; // 当前的视频类型 MediaKind.VodVideo

	com.belravex.videoparser.model.MediaInfo parseResult = null; // 解析的结果信息

	static Handler messageHandler;

	/**
	 * Set in onCreate and cleared in onPause, onDestroy and message 99; message 4 ignores parse
	 * results while it is false.
	 */
	static boolean active = false; // 当前页面是否可用
	
	/**
	 * switchPage compares against this value, so pushing the page already playing does nothing.
	 */
	static String currentPage = "";  //当前的播放视频URL
	
    /**
     * 播放信息回调
     */
	private MediaEventCallback playerCallback = new PlayerEventCallback(this);

	protected boolean forward = true; // true 快进，false 快退

	long lastBackPress = 0;

	public static String formatTime(int seconds) {
		// Worked examples: 75 gives "01:15"; 3725 gives minute 62, hour 1, minute 2, second 5, so
		// "01:02:05". Above 99 hours the result is capped at "99:59:59".
		if (seconds <= 0) {
			return "00:00";
		}
		int minute = seconds / 60;
		if (minute < 60) {
			int second = seconds % 60;
			return twoDigits(minute) + ":" + twoDigits(second);
		}

		int hour = minute / 60;
		if (hour > 99) {
			return "99:59:59";
		}
		minute = minute % 60;
		int second = seconds - hour * 3600 - minute * 60;
		return twoDigits(hour) + ":" + twoDigits(minute) + ":"
				+ twoDigits(second);
	}

	private String formatMillis(long millis) {
		// Truncates to whole seconds, so 1999 ms shows as "00:01".
		return formatTime((int) (millis / 1000));
	}

	public static String twoDigits(int n) {
		// Only 0 to 9 are padded; negative numbers print unchanged, so -3 stays "-3".
		return (n >= 0 && n < 10) ? ("0" + Integer.toString(n)) : ("" + n);
	}

	/**
	 * 通知播放列表更换当前的播放URL
	 * 
	 * @param url
	 */
	public static void switchPage(String url) {
		// The handler is null until a PlayingActivity has been created, so a push that arrives
		// before then is dropped.
		if (messageHandler != null && !currentPage.equals(url)) {
			Message msg = messageHandler.obtainMessage();
			msg.what = 9;
			msg.obj = url;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * 根据当前播放的URL 进行解析
	 * 
	 * @param url
	 */
	void parseAndPlay(String url) {
		currentPage = url;
		// A fixed suffix is appended before parsing, and the result comes back through
		// ParseCallback. currentPage is updated first, so a repeat push of this URL is ignored
		// even while parsing is still in progress.
		VideoParser.getInstance().parse(url + "&flag=.moretv",
				new ParseCallback(this));
	}

	void postParseResult(com.belravex.videoparser.model.MediaInfo info) {
		// Removing any pending message 4 and delaying 100 ms means that, of two results arriving
		// close together, only the later one is played.
		messageHandler.removeMessages(4);
		Message msg = messageHandler.obtainMessage();
		msg.what = 4;
		msg.obj = info;
		messageHandler.sendMessageDelayed(msg, 100);
	}

	public static boolean isActive() {
		return active;
	}

	private void startFastSeek(boolean forward) {
		// Each key-down, including auto-repeats, calls step once. Stopping message 2 keeps the
		// refresh from overwriting the position being sought.
		if (forward) {
			controller.showStatusIcon(R.drawable.playing_icon_ff_normal);
		} else {
			controller.showStatusIcon(R.drawable.playing_icon_rewind_normal);
		}
		messageHandler.removeMessages(2);

		controller.setControlsVisible(true);

		controller.getSeekBar().show();
		controller.getSeekBar().setFastForwardFlag(forward);

		this.forward = forward;

		// If no start-of-play event has built the scheduler yet, it is created here with whatever
		// maxProgress holds, initially 100 ms.
		if (progressTimer == null) {
			progressTimer = new SkipScheduler(progressListener, maxProgress);
		}
		
		progressTimer.step();
	}
	
	/**
	* 快进快退
	* @param step 毫秒
	*/ 
	final void seekBy(int step) {

		// Worked example: current 60000 ms plus a forward step of 10000 gives 70000, which clamps
		// to 65000 if that is the length. A backward step past zero clamps to 0.
		if (-1 == seekProgress) {
			Logger.debug("PushPlaying", "seek step = " + step);
			seekProgress = currentProgress;
		}

		if (forward) {
			seekProgress += step;
		} else {
			seekProgress -= step;
		}

		if (seekProgress > maxProgress) {
			seekProgress = maxProgress;
		}

		if (seekProgress < 0) {
			seekProgress = 0;
		}

		// currentProgress moves immediately, so applySeek, an error retry and onPlayComplete all
		// use the sought position.
		currentProgress = seekProgress;

		Logger.debug("PushPlaying", "mNextProgress : " + seekProgress);

		controller.getSeekBar().setTimeProgress(formatMillis(seekProgress));

		// Forward seeking marks the target on the secondary bar and leaves the played position;
		// backward seeking moves the primary bar.
		if (forward) {
			controller.getSeekBar().setSecondaryProgress(
					(int) (seekProgress / 1000));
		} else {
			controller.getSeekBar().setProgress((int) (seekProgress / 1000));
		}
	}

	private void createPlayer() {
		PlayerFactory.init(this);

		// 0 selects the native player and any other stored value selects the third-party one. Both
		// players get the same timeouts.
		if (config.getPushPlayerType() == 0) {

			player = PlayerFactory.createPlayer(
					MediaPlayer2.PlayerType.NATIVE_PLAYER, this,
					controller.getPlayerView(), playerCallback, null);

			player.setPlayTimeout(8000, 10000);
		} else {
			player = PlayerFactory.createPlayer(
					MediaPlayer2.PlayerType.THRID_PARTY_PLAYER, this,
					controller.getPlayerView(), playerCallback, null);

			player.setPlayTimeout(8000, 10000);
		}
	}

	private long lastToastTime = 0;

	private void showUnsupportedTip(int type) {
		long now = System.currentTimeMillis();
		// Shows at most one toast every three seconds. A type outside 1 to 3 shows an empty
		// message.
		if (now - lastToastTime < 3000) {
			return;
		}
		lastToastTime = now;
		String msg = "";
		switch (type) {
		case 1:
			msg = getResources().getString(R.string.push_playing_unsupport_ok);
			break;
		case 2:
			msg = getResources().getString(
					R.string.push_playing_unsupport_left);
			break;
		case 3:
			msg = getResources().getString(
					R.string.push_playing_unsupport_right);
			break;

		default:
			break;
		}

		AppUtils.showToast(msg, this);
	}

	private void createHandler() {
		messageHandler = new PlayerHandler(this);
	}

	/**
	 * 停止正在播放的视频
	 */
	final void stopPlayer() {
		if (player != null) {
			// Only a player that is playing is stopped; a paused player is left as it is.
			if (player.isPlaying()) {
				player.stop();
			}
		}
	}

	final void syncProgress() {
		currentProgress = player.getCurrentTime();

		// Primary and secondary progress are both set to the played second, which clears any
		// forward-seek marker.
		controller.getSeekBar().setProgress((int) (currentProgress / 1000));
		controller.getSeekBar().setSecondaryProgress(
				(int) (currentProgress / 1000));

		controller.getSeekBar().setTimeProgress(formatMillis(currentProgress));
	}

	SkipScheduler.SkipListener progressListener = new ProgressCallback(this);

	private void applySeek() {
		if (progressTimer != null) {
			// Order matters here: stop stepping, seek the player, then reset seekProgress so the
			// next seek starts from the new position. After that, schedule hiding the controls.
			progressTimer.stop();
		}
		controller.getSeekBar().setProgress((int) (currentProgress / 1000));

		player.seekTo(currentProgress);

		seekProgress = -1;

		messageHandler.sendEmptyMessageDelayed(3, 3000); // 3 秒钟后 操作条消失

		controller.setStatusIconVisible(false);
	}

	private boolean handleBack() {
		long now = System.currentTimeMillis();
		// The first back press shows a hint. A second press within 3000 ms posts 99 to close. It
		// returns true in both cases, so back never reaches the default handling.
		if (now - lastBackPress > 3000) {
			AppUtils.showToast(R.string.push_playing_exit_activity, getApplicationContext());
			lastBackPress = now;
		} else {
			messageHandler.sendEmptyMessage(99);
		}
		return true;
	}

	private void togglePause() {

		// Pausing cancels the pending hide and the refresh, so the controls stay up with the pause
		// icon. Resuming restarts the refresh and hides the controls at once through message 3.
		if (player.isPlaying()) {
			player.pause();
			controller.setControlsVisible(true);
			messageHandler.removeMessages(3);
			messageHandler.removeMessages(2);
			controller.showStatusIcon(R.drawable.playing_icon_pause_normal);
		} else {
			player.resume();
			messageHandler.sendEmptyMessage(2); // 通知刷新
			controller.showStatusIcon(R.drawable.playing_icon_play_normal);
			controller.setStatusIconVisible(false);
			messageHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// With the menu open, back only closes the menu and center, left and right do
				// nothing. On live pages those three keys show a tip instead of pausing or
				// seeking.
				if (controller.isMenuShowing()) {
					controller.showMenuList(false);
					return true;
				}
				return handleBack();

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (!controller.isMenuShowing()) {
					if (isLive()) {
						showUnsupportedTip(1);
						break;
					}

					togglePause();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!controller.isMenuShowing()) {
					if (isLive()) {
						showUnsupportedTip(2);
						break;
					}

					startFastSeek(false);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!controller.isMenuShowing()) {
					if (isLive()) {
						showUnsupportedTip(3);
						break;
					}

					startFastSeek(true);
				}
				break;

			case KeyEvent.KEYCODE_MENU:
				controller.showMenuList(true);
				break;

			default:
				break;
			}
		}

		// Releasing left or right commits the seek, resumes playback if it was paused and restarts
		// the refresh that the seek stopped. Live streams, which do not seek, skip this.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!controller.isMenuShowing() && !isLive()) {
					applySeek();

					if (!player.isPlaying()) {
						player.resume();
					}
					messageHandler.sendEmptyMessage(2);
				}
				break;
			}
		}

		if (controller.isMenuShowing()) {
			controller.showMenuList(true);
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playing);
		
		config = LivePrefs.getInstance(this);
		
		controller = new PlayingControls();
		createHandler();

		controller.init(this, messageHandler);
		
		createPlayer();

		active = true;
		
		// The launching intent must carry extras, as openPlaying provides with "page"; without
		// them getExtras returns null here.
		parseAndPlay(getIntent().getExtras().getString("page", ""));
		controller.showLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
		player.destroy();
		if (progressTimer != null) {
			progressTimer.terminate();
		}
	}

	final void showParseError() {
		AppUtils.showToast(getResources().getString(R.string.push_playing_parser_false), this);
		messageHandler.sendEmptyMessageDelayed(99, 3000);
	}
	
	final void onPlayComplete() {
		// A live stream that ends is simply restarted from its first source.
		if (isLive()) {
			Logger.debug("PushPlaying", "Complete retry play");

			if (parseResult.getGroups().size() > 0) {
				if (((com.belravex.videoparser.model.MediaGroup) parseResult.getGroups().get(0)).sources.size() > 0) {

					String url = ((com.belravex.videoparser.model.MediaGroup) parseResult.getGroups().get(0)).sources.get(0).url;

					player.setDisplayMode(config.getPlayScale(), true);

					player.setDataSourceAndPlay(url, parseResult, 0);

					return;
				}
			}
		}

		// If more than 5000 ms remained, the end is treated as premature and playback restarts one
		// second past the last position. For example, a length of 600000 ms with a position of
		// 300000 ms restarts at 301000 ms. Otherwise a completion toast shows and the screen
		// closes after three seconds. parseResult must be non-null here.
		if (maxProgress - currentProgress > 5000 && parseResult.getGroups().size() > 0
				&& ((com.belravex.videoparser.model.MediaGroup) parseResult.getGroups().get(0)).sources.size() > 0) {

			String url = ((com.belravex.videoparser.model.MediaGroup) parseResult.getGroups().get(0)).sources.get(0).url;

			player.setDisplayMode(config.getPlayScale(), true);

			player.setDataSourceAndPlay(url, parseResult, 0);

			player.seekTo(currentProgress + 1000);

		} else {
			AppUtils.showToast(getResources().getString(R.string.push_playing_play_complete),
					this);
			messageHandler.sendEmptyMessageDelayed(99, 3000);
		}
	}

	final void showPlayError() {
		AppUtils.showToast(getResources().getString(R.string.push_playing_play_false),
				this);
		messageHandler.sendEmptyMessageDelayed(99, 3000);
	}
	
	public boolean isLive() {
		// A total time under 5000 ms counts as live. Only on-demand is cached, since a video still
		// loading also reports 0; message 9 resets it for the next page.
		if (mediaType != MediaKind.VodVideo) {
			if (player.getTotalTime() < 5000) {
				mediaType = MediaKind.LiveVideo;
			} else {
				mediaType = MediaKind.VodVideo;
			}
		}
		return mediaType == MediaKind.LiveVideo;
	}

	public void setAspectRatio(int ratio) {
		Logger.info("PushPlaying", "切换视频比例：" + ratio);

		int mode = 0;
		// Maps a menu index to a player display mode: 0 and 1 map to themselves, 2 to 5, 3 to 3
		// and 4 to 2, and any other index to 0. The mode is saved as the play scale that every
		// later setDataSourceAndPlay uses, and the raw index is saved separately.
		switch (ratio) {
		case 0:
			mode = 0;
			break;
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
		}

		player.setDisplayMode(mode, true);

		config.setPushPlayScale(mode);
		
		config.setPushPlayerScreen(ratio);
		
		controller.updateSubMenu(0);
	}

	public void switchPlayerType(int type) {
		// The library manager is created lazily on the first switch request.
		if (libManager == null) {
			libManager = LibManagerFactory.getLibManager(this,
					LibManagerFactory.LibTypes.LIB_CYBERPLAYER);
		}

		if (libManager.isLibExist()) {
			Logger.info("PushPlaying", "CyberPlayer No Need Download");
			player.getType();

			if (type == 0) {
				player.switchType(MediaPlayer2.PlayerType.NATIVE_PLAYER);
			}
			if (type == 1) {
				player.switchType(MediaPlayer2.PlayerType.THRID_PARTY_PLAYER);
			}

			// The type saved is the one the player reports after switching, not the one requested.
			MediaPlayer2.PlayerType playerType = player.getType();

			if (playerType == MediaPlayer2.PlayerType.NATIVE_PLAYER) {
				config.setPushPlayerType(0);
			} else if (playerType == MediaPlayer2.PlayerType.THRID_PARTY_PLAYER) {
				config.setPushPlayerType(1);
			}

			controller.updateSubMenu(1);
		} else {
			// Without the library, only a request for the third-party player starts a download.
			// libDownloading makes LibEventCallback show a toast when the install finishes.
			if (type == 1) {
				AppUtils.showToast(R.string.cyber_lib_downloading, this);
				libDownloading = true;
				libManager.setOnLibEventListener(libListener);
				libManager.checkUpdateOnline();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen in any way finishes the activity, and pending play, refresh and hide
		// messages are dropped first.
		active = false;
		messageHandler.removeMessages(4);

		messageHandler.removeMessages(2);
		messageHandler.removeMessages(3);

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private OnLibEventListener libListener = new LibEventCallback(this);

	private LibManagerInterface libManager = null;

	boolean libDownloading = false;
}
