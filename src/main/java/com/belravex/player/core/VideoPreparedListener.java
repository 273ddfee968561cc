/*
 * Runs when the view is prepared and records the video size. A size of zero or less becomes an
 * error status. A pending stop is ended by waking the waiter. Otherwise the player is marked
 * prepared and playing, and events 112, 106 and 500 are reported in that order.
 */
package com.belravex.player.core;

import com.baidu.cyberplayer.core.BVideoView;
import com.belravex.player.util.PlayerLog;

class VideoPreparedListener
  implements BVideoView.OnPreparedListener
{
  final CyberMediaPlayer player;

  VideoPreparedListener(CyberMediaPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onPrepared()
  {
    PlayerLog.info("CyberMediaPlayer", "BVideoView OnPreparedListener");
    this.player.mVideoWidth = this.player.videoView.getVideoWidth();
    this.player.mVideoHeight = this.player.videoView.getVideoHeight();
    // If either dimension is 0 or less, the status becomes -1 with no event and no notify.
    if ((this.player.mVideoWidth <= 0) || (this.player.mVideoHeight <= 0))
    {
      this.player.mPlayerStatus = -1;
      this.player.isPrepared = false;
    }
    else
    {
      // When prepare arrives while a stop is pending, the status becomes 3, isPrepared stays false
      // and the size log is skipped. The waiting loop then wakes, sees 3, and stops again.
      if (this.player.mPlayerStatus == 6)
      {
        PlayerLog.info("CyberMediaPlayer", "stop OnPreparedListener");
        this.player.mPlayerStatus = 3;
        synchronized (this.player.SYNC_Playing)
        {
          this.player.SYNC_Playing.notify();
          return;
        }
      }
      this.player.mPlayerStatus = 3;
      this.player.isPrepared = true;
      this.player.mediaEventCallback.onPlayEvent(112, null);
      this.player.mediaEventCallback.onPlayEvent(106, null);
      this.player.mediaEventCallback.onPlayEvent(500, null);
    }
    PlayerLog.debug("CyberMediaPlayer", "OnPreparedListener mVideoWidth/mVideoHeight" + this.player.mVideoWidth + "/" + this.player.mVideoHeight);
  }
}
