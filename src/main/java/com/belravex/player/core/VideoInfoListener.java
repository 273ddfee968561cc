/*
 * Turns the view's buffering start and end info codes into events 103 and 105. It toggles
 * isBuffering, which gates the buffer percentage events, and ignores all other codes.
 */
package com.belravex.player.core;

import com.baidu.cyberplayer.core.BVideoView;
import com.belravex.player.util.PlayerLog;

class VideoInfoListener
  implements BVideoView.OnInfoListener
{
  final CyberMediaPlayer player;

  VideoInfoListener(CyberMediaPlayer player)
  {
    this.player = player;
  }

  @Override
  public boolean onInfo(int what, int extra)
  {
    switch (what)
    {
    case 701:
      PlayerLog.info("CyberMediaPlayer", "BVideoView.MEDIA_INFO_BUFFERING_START");
      this.player.isBuffering = true;
      this.player.mediaEventCallback.onPlayEvent(103, null);
      break;
    case 702:
      PlayerLog.info("CyberMediaPlayer", "BVideoView.MEDIA_INFO_BUFFERING_END");
      this.player.isBuffering = false;
      this.player.mediaEventCallback.onPlayEvent(105, null);
      break;
    default:
      break;
    }
    // Answers false for every code, including the two it handles.
    return false;
  }
}
