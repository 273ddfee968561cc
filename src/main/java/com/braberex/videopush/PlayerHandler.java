/*
 * Serialises the actions of PlayingActivity on the thread that created it in onCreate. Other
 * classes post numbered messages to the static PlayingActivity.messageHandler instead of calling
 * the activity directly. The messages cover seek steps, the one-second progress refresh,
 * auto-hiding the controls, playing a parse result, switching pages, parse errors, closing the
 * menu and shutdown.
 */
package com.braberex.videopush;

import android.os.Handler;
import android.os.Message;

import com.braberex.net.Logger;

class PlayerHandler extends Handler {
	private final PlayingActivity activity;
	
	PlayerHandler(PlayingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 1: // seek
			activity.seekBy((Integer) msg.obj);
			break;
			
		case 2: // refresh timer
			// For live content the refresh chain is cut here, because there is no length to track.
			if (activity.isLive()) {
				PlayingActivity.messageHandler.removeMessages(2);
				break;
			}

			// The refresh reposts itself every second only while the position is below the length.
			// Once currentProgress reaches maxProgress, the chain stops until something posts
			// message 2 again.
			if (activity.currentProgress < activity.maxProgress) {
				activity.syncProgress();

				PlayingActivity.messageHandler.removeMessages(2);
				PlayingActivity.messageHandler.sendEmptyMessageDelayed(2, 1000);
			}

			break;
		case 3:
			activity.controller.setControlsVisible(false);
			
			activity.controller.resetSeekBar();
			 
			break;
			
		case 4: // 视频解析完成
			// active is false after onPause or message 99, so a parse result that lands after the
			// screen is left is dropped.
			if(PlayingActivity.active){
				activity.controller.setTitle(PlayingActivity.currentPage);
				com.belravex.videoparser.model.MediaInfo result = (com.belravex.videoparser.model.MediaInfo) msg.obj;

				if (result.getGroups().size() < 1) {
					activity.showParseError();
					break;
				}

				// Only the first source of the first group is ever played.
				String url = ((com.belravex.videoparser.model.MediaGroup) result.getGroups().get(0)).sources.get(0).url;

				Logger.debug("PushPlaying", "播放URL： "+url);

				if (url == null || url.length() == 0) {
					break;
				}

				activity.player.setDisplayMode(activity.config.getPlayScale(), true);

				activity.player.setDataSourceAndPlay(url, result, 0);

				// The result is stored only after playback starts, and the error retry and
				// completion handling reuse this same media info.
				activity.parseResult = result;
			}
			
			break;
			
		case 9: // 播放另一个页面的内容
			activity.stopPlayer();
			PlayingActivity.messageHandler.removeMessages(2);
			
			// Per-page state is cleared so that isLive, the retry count and completion handling
			// start fresh for the new URL.
			activity.mediaType = PlayingActivity.MediaKind.UnKnow;
			activity.retryCount = 0;
			activity.parseResult = null;
			activity.currentProgress = 0;
			activity.controller.setStatusIconVisible(false);
			
			activity.controller.showLoading();
			
			String url = (String)msg.obj;
			activity.parseAndPlay(url);
			break;
			
		case 10: // 解析失败，由 ParseCallback 发出
			activity.showParseError();
			break;
			

		case 21:
			activity.controller.showMenuList(false);
			break;
			
		// Destroys the player and drops pending play, refresh and hide messages before finishing,
		// so none of them touch a closed screen.
		case 99:
			activity.player.destroy();
			PlayingActivity.active = false;

			PlayingActivity.messageHandler.removeMessages(4);

			PlayingActivity.messageHandler.removeMessages(2);
			PlayingActivity.messageHandler.removeMessages(3);

			activity.finish();
			break;
	   }
	}	
}
