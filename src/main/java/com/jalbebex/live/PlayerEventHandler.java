/*
 * Reacts to player events by updating the activity's loading indicator, source state and retry
 * credits, then passes the event on to the lookback manager, except for an error with no network.
 * A play error first tries to spend a retry credit and replay the current URL. When no credit can
 * be spent, lookback playback restarts its current segment, while live playback logs the failure
 * and switches to another source through autoChangeSource.
 */
package com.jalbebex.live;

import android.os.Bundle;

import com.braberex.data.LogSender;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.belravex.player.MediaPlayer2;
import com.belravex.player.core.MediaEventCallback;

class PlayerEventHandler implements MediaEventCallback {
  final MainActivity activity;

  PlayerEventHandler(MainActivity activity) {
    this.activity = activity;
  }

  private void retryPlayback() {
    Logger.info("BrabeRex", "playRetry");
    // Replays the stored source URL and media info from position 0.
    activity.player.setDataSourceAndPlay(activity.currentSourceUrl, activity.mediaInfo, 0L);
  }

  /**
   * Credits are spent only during live playback; in lookback this returns false without touching
   * the count, so a count of 2 allows two replays before the source is switched.
   */
  private boolean consumeRetry() {
    boolean hasRetried = false;
    if (!activity.lookBackManager.isLookBackActive() && activity.retryCredits > 0) {
      activity.retryCredits -= 1;
      hasRetried = true;
    }
    return hasRetried;
  }

  @Override
  public void onPlayEvent(int event, Bundle hint) {
    switch (event) {
      case 106:
        Logger.debug("BrabeRex", "onPlayEvent EVENT_MEDIA_STARTPLAY");
        // Only live playback makes the playing source the channel's default and starts a new
        // rotation. Starting lookback playback leaves both as they are.
        if (!activity.lookBackManager.isLookBackActive()) {
          MainActivity.playingChannel.defaultSource = MainActivity.playingChannel.currentSource;
          MainActivity.playingChannel.resetRotation();
        }
        activity.playerState.hideLoading();
        activity.sourceSwitching = false;
        break;
      case 110:
        Logger.debug("BrabeRex", "onPlayEvent EVENT_MEDIA_PLAY_COMPLETE");
        // Completion during lookback changes nothing here; during live playback it moves to
        // another source.
        if (activity.lookBackManager.isLookBackActive())
          break;
        activity.autoChangeSource();
        break;
      case 109:
        Logger.debug("BrabeRex", "onPlayEvent EVENT_MEDIA_PLAY_ERROR");
        // no network connection
        if (activity.netCheckState == -1) {
          AppUtils.showToast(R.string.check_net, activity.getApplicationContext());
          // Returns rather than breaks, so the lookback manager does not receive this error event.
          return;
        }
        if (consumeRetry()) {
          retryPlayback();
          break;
        }
        if (activity.lookBackManager.isLookBackActive()) {
          activity.lookBackManager.playCurrent();
          AppUtils.showToast(R.string.lookback_play_false, activity.getApplicationContext());
          break;
        }
        if (activity.player.getType() == MediaPlayer2.PlayerType.NATIVE_PLAYER)
          LogSender.sendLiveLog(MainActivity.playingChannel.name, activity.currentSourceName, "HWError");
        else
          LogSender.sendLiveLog(MainActivity.playingChannel.name, activity.currentSourceName, "SWError");
        // -1 marks that the default source itself failed (no default) before autoChangeSource
        // picks another source.
        if (MainActivity.playingChannel.defaultSource == MainActivity.playingChannel.currentSource) // errored at the default source
          MainActivity.playingChannel.defaultSource = -1;
        if (MainActivity.playingChannel != null)
          activity.showNextSourceToast();
        activity.autoChangeSource();
        break;
      case 103:
        Logger.debug("BrabeRex", "onPlayEvent EVENT_MEDIA_BUFFERING_START");
        activity.playerState.showLoading();
        break;
      case 105:
        Logger.debug("BrabeRex", "onPlayEvent EVENT_MEDIA_BUFFERING_END");
        activity.playerState.hideLoading();
        break;
      case 104:
        if (hint != null) {
          Logger.debug("BrabeRex", "onPlayEvent EVENT_MEDIA_BUFFERING" + hint.getInt("percent"));
          activity.playerState.showLoading();
        }
        break;
      case 112:
        // Each event 112 adds one credit, giving a later error one more replay.
        activity.retryCredits += 1;
        break;
    }
    activity.lookBackManager.onPlayEvent(event, hint);
  }

}
