/*
 * Handles the end of playback. It sets status 5 and wakes any waiting doSetDataSourceAndPlay, then
 * reports event 110 only for a prepared, error-free playback that was not stopped.
 */
package com.belravex.player.core;

import com.baidu.cyberplayer.core.BVideoView;
import com.belravex.player.util.PlayerLog;

class VideoCompletionListener
  implements BVideoView.OnCompletionListener
{
  final CyberMediaPlayer player;

  VideoCompletionListener(CyberMediaPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onCompletion()
  {
    PlayerLog.debug("CyberMediaPlayer", "onCompletion");
    // The status is set and notify is sent under the monitor, so the waiter's status-6 check under
    // the same lock cannot miss it.
    synchronized (this.player.SYNC_Playing)
    {
      this.player.mPlayerStatus = 5;
      this.player.SYNC_Playing.notify();
    }
    if ((this.player.isError) || (this.player.skip_complete_message) || (!this.player.isPrepared))
    {
      // A completion before prepare without an error is dropped without the skip log line.
      if ((this.player.isError) || (this.player.isPrepared))
        PlayerLog.debug("CyberMediaPlayer", "skip onCompletion");
      return;
    }
    PlayerLog.debug("CyberMediaPlayer", "onCompletion callback");
    this.player.mediaEventCallback.onPlayEvent(110, null);
  }
}
