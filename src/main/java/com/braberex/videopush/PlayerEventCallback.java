/*
 * Reacts to player events for PlayingActivity by writing directly into its package-private fields.
 * On start of play it sizes the seek bar and restarts the progress refresh for on-demand video. On
 * a play error it replays the first source up to two times before giving up. Buffering events show
 * or hide the loading indicator, and completion is handed to onPlayComplete.
 */
package com.braberex.videopush;

import android.os.Bundle;

import com.braberex.lookback.SkipScheduler;
import com.braberex.net.Logger;
import com.belravex.player.core.MediaEventCallback;

class PlayerEventCallback implements MediaEventCallback {
	
	@Override
	public void onPlayEvent(int what, Bundle bundle) {
		switch (what) {

		case 106:
			Logger.debug("PushPlaying", "onPlayEvent EVENT_MEDIA_STARTPLAY");
			// isLive reads the total time at this moment, and a length of 5000 ms or more marks
			// the page as on-demand until message 9 resets it.
			if (!activity.isLive()) {
				activity.maxProgress = activity.player.getTotalTime();
				if (activity.maxProgress != 0) {
					// The seek bar counts whole seconds, so a 90500 ms video gets a max of 90.
					activity.controller.getSeekBar().setMax(
							(int) (activity.maxProgress / 1000));
				}

				// The previous scheduler is terminated before a new one is built with the new
				// length, so seek steps follow the current video.
				if (activity.progressTimer != null) {
					activity.progressTimer.terminate();
				}
				activity.progressTimer = new SkipScheduler(activity.progressListener, activity.maxProgress);

				// Starts the one-second refresh chain that PlayerHandler keeps alive while the
				// position is below the length.
				PlayingActivity.messageHandler.sendEmptyMessage(2);

				// Removing first leaves a single pending hide, so the controls disappear three
				// seconds after this start rather than after an earlier one.
				PlayingActivity.messageHandler.removeMessages(3);
				PlayingActivity.messageHandler.sendEmptyMessageDelayed(3, 3000);

				Logger.debug("PushPlaying", "mMaxProgress : " + activity.maxProgress);
			}

			activity.controller.hideLoading();
			break;

		case 109:
			Logger.debug("PushPlaying", "onPlayEvent EVENT_MEDIA_PLAY_ERROR");
			activity.controller.showLoading();
			// retryCount starts at 0 and is reset by message 9, so retries run at counts 0 and 1
			// and the third error shows the failure. A null parseResult means nothing was parsed
			// yet, so there is nothing to replay.
			if (activity.retryCount < 2 && activity.parseResult != null) {
				Logger.debug("PushPlaying", "retry play");
				activity.retryCount++;

				// If the first group has no sources, url stays empty and that empty string is what
				// the player receives.
				String url = "";

				if (activity.parseResult.getGroups().size() > 0) {
					if (((com.belravex.videoparser.model.MediaGroup) activity.parseResult.getGroups().get(0)).sources.size() > 0) {
						url = ((com.belravex.videoparser.model.MediaGroup) activity.parseResult.getGroups().get(0)).sources.get(0).url;
					}
				}

				activity.player.setDisplayMode(activity.config.getPlayScale(), true);

				activity.player.setDataSourceAndPlay(url, activity.parseResult, 0);

				if (!activity.isLive()) {
					// On-demand playback resumes from the last position synced or sought to; live
					// streams restart from wherever the stream is.
					activity.player.seekTo(activity.currentProgress);
				}
			} else {
				Logger.debug("PushPlaying", "retryTime full finish");
				activity.showPlayError();
			}
			break;

		case 110:
			Logger.debug("PushPlaying", "onPlayEvent EVENT_MEDIA_PLAY_COMPLETE");
			activity.onPlayComplete();
			break;

		case 103:
			Logger.debug("PushPlaying", "onPlayEvent EVENT_MEDIA_BUFFERING_START");
			activity.controller.showLoading();
			break;

		case 105:
			Logger.debug("PushPlaying", "onPlayEvent EVENT_MEDIA_BUFFERING_END");
			activity.controller.hideLoading();
			break;

		case 104:
			if (bundle != null) {
				int percent = bundle.getInt("percent");
				Logger.debug("PushPlaying", "onPlayEvent EVENT_MEDIA_BUFFERING" + percent);

				activity.controller.showLoading();
			}
			break;
		}
	}
	
	final private PlayingActivity activity;
	
	PlayerEventCallback(PlayingActivity activity){
		this.activity = activity;
	}

}
