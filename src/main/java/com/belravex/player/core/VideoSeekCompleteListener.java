/*
 * Reports each completed seek as event 113 with no data, whatever the player status.
 */
package com.belravex.player.core;

import com.baidu.cyberplayer.core.BVideoView;

class VideoSeekCompleteListener
  implements BVideoView.OnSeekCompleteListener
{
  final CyberMediaPlayer player;

  VideoSeekCompleteListener(CyberMediaPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onSeekComplete()
  {
    this.player.mediaEventCallback.onPlayEvent(113, null);
  }
}
