/*
 * Forwards the view's buffer fill percentage as event 104 with a "percent" entry, but only while
 * the info listener has marked the player as buffering.
 */
package com.belravex.player.core;

import android.os.Bundle;

import com.baidu.cyberplayer.core.BVideoView;

class VideoBufferCacheListener
  implements BVideoView.OnPlayingBufferCacheListener
{
  final CyberMediaPlayer player;

  VideoBufferCacheListener(CyberMediaPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onPlayingBufferCache(int percent)
  {
    if (this.player.isBuffering)
    {
      Bundle bundle = new Bundle();
      bundle.putInt("percent", percent);
      this.player.mediaEventCallback.onPlayEvent(104, bundle);
    }
  }
}
