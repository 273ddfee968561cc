/*
 * Marks the player as failed with status -1 and wakes any waiter on SYNC_Playing. Unless a stop
 * set skip_complete_message, it then reports event 109 with type 300202.
 */
package com.belravex.player.core;

import android.os.Bundle;

import com.baidu.cyberplayer.core.BVideoView;
import com.belravex.player.util.PlayerLog;

class VideoErrorListener
  implements BVideoView.OnErrorListener
{
  final CyberMediaPlayer player;

  VideoErrorListener(CyberMediaPlayer player)
  {
    this.player = player;
  }

  @Override
  public boolean onError(int what, int extra)
  {
    PlayerLog.info("CyberMediaPlayer", "onError what=" + what + " extra=" + extra);
    this.player.isError = true;
    // The status is written before the monitor is taken. A waiter that checks later sees -1 and
    // does not wait, and one already waiting is woken by the notify.
    this.player.mPlayerStatus = -1;
    synchronized (this.player.SYNC_Playing)
    {
      this.player.SYNC_Playing.notify();
    }
    if (this.player.skip_complete_message)
    {
      PlayerLog.debug("CyberMediaPlayer", "skip_complete_message in mOnErrorListener");
    }
    else
    {
      PlayerLog.info("CyberMediaPlayer", "onError callback");
      Bundle bundle = new Bundle();
      bundle.putInt("type", 300202);
      this.player.mediaEventCallback.onPlayEvent(109, bundle);
    }
    // Answers true whether or not the event was reported.
    return true;
  }
}
