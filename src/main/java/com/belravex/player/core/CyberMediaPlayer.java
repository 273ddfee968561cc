/*
 * Wraps a BVideoView behind MediaPlayerInterface. The constructor places the view in a holder and
 * wires six listener objects that read and write this player's package-private fields. Public
 * playback calls go to a PlayerCommandDispatcher, which is built with the inner executor whose do*
 * methods act on the view and move mPlayerStatus. The listeners move the same status from the
 * view's callbacks and report numbered events to mediaEventCallback. SYNC_Playing lets
 * doSetDataSourceAndPlay block after a stop until a listener ends status 6.
 */
package com.belravex.player.core;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.belravex.player.async.HttpAgentCallback;
import com.belravex.player.async.PlayerCommandDispatcher;
import com.belravex.player.util.PlayerLog;

class CyberMediaPlayer
  implements MediaPlayerInterface
{
  private static final String TAG = "CyberMediaPlayer";
  /**
   * mPlayerStatus is set to 1 by start, 3 once prepared or resumed, 4 after pause, 5 on
   * completion, 6 from stopPlayback until a listener ends it, and -1 on error or zero video size.
   */
  BVideoView videoView = null;
  MediaEventCallback mediaEventCallback = null;
  private Context mContext;
  private FrameLayout mViewHolder = null;
  /**
   * Set between the buffering start and end info codes; while it is true, the buffer cache
   * listener reports percentages.
   */
  boolean isBuffering = false;
  int mVideoWidth = 0;
  int mVideoHeight = 0;
  boolean isPrepared = false;
  /**
   * Set by the error listener and cleared at each new data source; while set, the completion
   * listener reports nothing.
   */
  volatile boolean isError = false;
  /**
   * The last applied region, -1 until a rect or setVideoRegion sets it; setVideoRegion compares
   * against these values to skip unchanged layouts.
   */
  private int region_x = -1;
  private int region_y = -1;
  private int region_w = -1;
  private int region_h = -1;
  volatile int mPlayerStatus = 0;
  private PlayerCommandDispatcher mPlayerCommandHelper;
  /**
   * Monitor that doSetDataSourceAndPlay waits on while the status is 6; the completion, error and
   * prepared listeners notify it.
   */
  final Object SYNC_Playing = new Object();
  /**
   * True from doStop until the next start; while set, the completion and error listeners drop
   * their events.
   */
  boolean skip_complete_message = false;
  HttpAgentCallback mHttpAgentCallback = null;
  /**
   * Each listener holds this player and changes its fields directly.
   */
  BVideoView.OnCompletionListener mOnCompletionListener = new VideoCompletionListener(this);
  BVideoView.OnErrorListener mOnErrorListener = new VideoErrorListener(this);
  BVideoView.OnInfoListener mOnInfoListener = new VideoInfoListener(this);
  BVideoView.OnPlayingBufferCacheListener mOnPlayingBufferCacheListener = new VideoBufferCacheListener(this);
  BVideoView.OnPreparedListener mOnPreparedListener = new VideoPreparedListener(this);
  BVideoView.OnSeekCompleteListener mOnSeekCompleteListener = new VideoSeekCompleteListener(this);

  public CyberMediaPlayer(Context context, FrameLayout viewHolder, MediaEventCallback mediaEventCallback, Rect rect)
  {
    this.mContext = context;
    this.mediaEventCallback = mediaEventCallback;
    this.mViewHolder = viewHolder;
    this.videoView = new BVideoView(this.mContext);
    // Without a rect the video fills the holder.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    if (rect != null)
    {
      this.region_x = rect.left;
      this.region_y = rect.top;
      // Width and height count both edges. For example, a rect from left 0 to right 1279 gives a
      // width of 1280.
      this.region_w = (1 + (rect.right - rect.left));
      this.region_h = (1 + (rect.bottom - rect.top));
      params.leftMargin = this.region_x;
      params.topMargin = this.region_y;
      params.rightMargin = 0;
      params.bottomMargin = 0;
      params.width = this.region_w;
      params.height = this.region_h;
    }
    // The view is added to the holder here, so only destroy(true) removes it again.
    viewHolder.addView(this.videoView, params);
    // Public pause, resume, stop, seek and play calls go through this dispatcher, which calls back
    // into CyberWappedPlayerCommand.
    this.mPlayerCommandHelper = new PlayerCommandDispatcher("cybermediaPlayer helper", new CyberWappedPlayerCommand());
    this.videoView.setVideoScalingMode(1);
    this.videoView.setOnCompletionListener(this.mOnCompletionListener);
    this.videoView.setOnErrorListener(this.mOnErrorListener);
    this.videoView.setOnInfoListener(this.mOnInfoListener);
    this.videoView.setOnPlayingBufferCacheListener(this.mOnPlayingBufferCacheListener);
    this.videoView.setOnPreparedListener(this.mOnPreparedListener);
    this.videoView.setOnSeekCompleteListener(this.mOnSeekCompleteListener);
    this.videoView.showCacheInfo(false);
  }

  /**
   * Detaches all six listeners first, so later view callbacks no longer reach them. It then
   * removes the view if asked and destroys the dispatcher. The videoView field itself is cleared
   * only in doDestroy.
   */
  @Override
  public void destroy(boolean removeView)
  {
    this.videoView.setOnCompletionListener(null);
    this.videoView.setOnErrorListener(null);
    this.videoView.setOnInfoListener(null);
    this.videoView.setOnPlayingBufferCacheListener(null);
    this.videoView.setOnPreparedListener(null);
    this.videoView.setOnSeekCompleteListener(null);
    if (removeView)
    {
      this.mViewHolder.removeView(this.videoView);
      this.mViewHolder = null;
    }
    this.mPlayerCommandHelper.destroy();
  }

  @Override
  public int getDisplayMode()
  {
    return 0;
  }

  @Override
  public long getLength()
  {
    // Reports 0 unless the status is 2, 3 or 4. The view's duration is in seconds and is scaled to
    // milliseconds, so 90 becomes 90000.
    if ((this.videoView == null) || ((this.mPlayerStatus != 2) && (this.mPlayerStatus != 3) && (this.mPlayerStatus != 4)))
      return 0L;
    return this.videoView.getDuration() * 1000;
  }

  @Override
  public long getTime()
  {
    // Unlike getLength, there is no status check here: the view's position in seconds is scaled to
    // milliseconds whenever the view exists.
    long time;
    if (this.videoView == null)
      time = 0L;
    else
      time = this.videoView.getCurrentPosition() * 1000;
    return time;
  }

  @Override
  public MediaPlayerType getType()
  {
    return MediaPlayerType.INSTANCE_B_CYBER;
  }

  @Override
  public int getVideoHeight()
  {
    return this.mVideoHeight;
  }

  @Override
  public int getVideoWidth()
  {
    return this.mVideoWidth;
  }

  @Override
  public boolean isPaused()
  {
    return (this.videoView != null) && (this.mPlayerStatus == 4);
  }

  @Override
  public boolean isPlaying()
  {
    // In status 2, 3 or 4 the answer comes from the view's own isPlaying, not from the status.
    if ((this.videoView == null) || ((this.mPlayerStatus != 2) && (this.mPlayerStatus != 3) && (this.mPlayerStatus != 4)))
      return false;
    return this.videoView.isPlaying();
  }

  @Override
  public boolean isSeekable()
  {
    return true;
  }

  @Override
  public void pause()
  {
    PlayerLog.info(TAG, "pause");
    this.mPlayerCommandHelper.pause();
  }

  @Override
  public void resume()
  {
    PlayerLog.info(TAG, "resume");
    this.mPlayerCommandHelper.resume();
  }

  @Override
  public void setDataSourceAndPlay(String url, boolean useHttpAgent, long positionMs)
  {
    // Null or empty URLs are dropped before queueing; doSetDataSourceAndPlay checks them again.
    if ((url == null) || (url.length() == 0))
      return;
    this.mPlayerCommandHelper.setDataSourceAndPlay(url, useHttpAgent, positionMs);
  }

  /**
   * Ignored; getDisplayMode answers 0 regardless of the mode set.
   */
  @Override
  public void setDisplayMode(int mode, boolean preview)
  {
  }

  @Override
  public void setHttpAgentCallback(HttpAgentCallback callback)
  {
    this.mHttpAgentCallback = callback;
  }

  @Override
  public void setTime(long timeMs)
  {
    if (this.videoView == null)
      return;
    this.mPlayerCommandHelper.setTime(timeMs);
  }

  @Override
  public void setVideoRegion(int x, int y, int width, int height)
  {
    PlayerLog.debug(TAG, "setVideoRegion x" + x + " y " + y + " w " + width + " h " + height);
    // Skips the layout update when all four values match the last region, including the region
    // derived from the constructor rect.
    if ((this.region_x == x) && (this.region_y == y) && (this.region_w == width) && (this.region_h == height))
    {
      PlayerLog.debug(TAG, "setVideoRegion same return");
      return;
    }
    region_x = x;
    region_y = y;
    region_w = width;
    region_h = height;
    // Reuses the params set in the constructor, so the right and bottom margins keep their earlier
    // values.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.videoView.getLayoutParams();
    layoutParams.width = this.region_w;
    layoutParams.height = this.region_h;
    layoutParams.leftMargin = this.region_x;
    layoutParams.topMargin = this.region_y;
    this.videoView.setLayoutParams(layoutParams);
  }

  @Override
  public void stop()
  {
    PlayerLog.info(TAG, "stop");
    this.mPlayerCommandHelper.stop();
  }

  /**
   * The executor the dispatcher calls. Each do* method returns early once doDestroy has cleared
   * videoView, and acts only in the statuses it lists.
   */
  private class CyberWappedPlayerCommand
    implements PlayerCommandDispatcher.PlayerCommandExecutor
  {
    private CyberWappedPlayerCommand()
    {
    }

    @Override
    public void doDestroy()
    {
      CyberMediaPlayer.this.videoView = null;
      PlayerLog.debug(TAG, "destroyInternal");
    }

    @Override
    public void doPause()
    {
      if (CyberMediaPlayer.this.videoView == null)
        return;
      PlayerLog.debug(TAG, "pauseInternal called in state " + CyberMediaPlayer.this.mPlayerStatus);
      // An already paused player is left alone. Status 1, before prepare, is also ignored, as are
      // 5, 6 and -1.
      if (CyberMediaPlayer.this.mPlayerStatus == 4)
        return;
      if ((CyberMediaPlayer.this.mPlayerStatus == 2) || (CyberMediaPlayer.this.mPlayerStatus == 3))
      {
        CyberMediaPlayer.this.videoView.pause();
        CyberMediaPlayer.this.mPlayerStatus = 4;
      }
    }

    @Override
    public void doResume()
    {
      if (CyberMediaPlayer.this.videoView == null)
        return;
      PlayerLog.debug(TAG, "playInternal called in state " + CyberMediaPlayer.this.mPlayerStatus);
      // Resumes only from 2 or 4. Status 3 needs nothing, and other states such as 1 are ignored.
      if ((CyberMediaPlayer.this.mPlayerStatus == 2) || (CyberMediaPlayer.this.mPlayerStatus == 4))
      {
        CyberMediaPlayer.this.videoView.resume();
        CyberMediaPlayer.this.mPlayerStatus = 3;
      }
    }

    @Override
    public void doSetDataSourceAndPlay(String url, boolean useHttpAgent, long positionMs)
    {
      if (CyberMediaPlayer.this.videoView == null)
        return;
      // Stop any current playback and wait until the listeners report that it has ended
      while ((CyberMediaPlayer.this.mPlayerStatus == 1) || (CyberMediaPlayer.this.mPlayerStatus == 2) || (CyberMediaPlayer.this.mPlayerStatus == 3) || (CyberMediaPlayer.this.mPlayerStatus == 4) || (CyberMediaPlayer.this.mPlayerStatus == 6))
      {
        PlayerLog.debug(TAG, "EVENT_PLAY " + CyberMediaPlayer.this.mPlayerStatus);
        // Status 6 means a stop is already in flight, so only the wait repeats. If the prepared
        // listener ends status 6 with 3, the next pass calls doStop again.
        if (CyberMediaPlayer.this.mPlayerStatus != 6)
          doStop();
        synchronized (CyberMediaPlayer.this.SYNC_Playing)
        {
          try
          {
            // Checked under the lock: the listener that ends the stop may already have run.
            if (CyberMediaPlayer.this.mPlayerStatus == 6)
              CyberMediaPlayer.this.SYNC_Playing.wait();
            PlayerLog.verbose(TAG, "wait player status to idle");
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
      // The view is checked again after the loop, and the URL is validated here as well as in the
      // public method.
      if ((CyberMediaPlayer.this.videoView == null) || (url == null) || (url.length() == 0))
        return;
      PlayerLog.debug(TAG, "playUrlInternal url " + url + " mseconds " + positionMs);
      // Both flags are cleared so that the completion and error listeners judge the new source on
      // its own.
      CyberMediaPlayer.this.isPrepared = false;
      CyberMediaPlayer.this.isError = false;
      String path;
      // With an agent callback and useHttpAgent set, the view plays the path startAgent returns
      // instead of the URL; doStop later calls stopAgent.
      if ((CyberMediaPlayer.this.mHttpAgentCallback != null) && (useHttpAgent))
        path = CyberMediaPlayer.this.mHttpAgentCallback.startAgent(url);
      else
        path = url;
      CyberMediaPlayer.this.videoView.setVideoPath(path);
      // The start position is cut to whole seconds, so 45500 ms seeks to 45. A position of 0 or
      // less starts from the beginning.
      if (positionMs > 0L)
        CyberMediaPlayer.this.videoView.seekTo(positionMs / 1000L);
      CyberMediaPlayer.this.videoView.start();
      // Status 1 and the cleared skip flag are set only after start returns; from here, completion
      // and error events are reported again.
      CyberMediaPlayer.this.mPlayerStatus = 1;
      CyberMediaPlayer.this.skip_complete_message = false;
    }

    @Override
    public void doSetTime(long timeMs)
    {
      if (CyberMediaPlayer.this.videoView == null)
        return;
      PlayerLog.debug(TAG, "setTimeInternal called in state " + CyberMediaPlayer.this.mPlayerStatus);
      // Seeks only in status 2, 3 or 4. Milliseconds are truncated to whole seconds and cast to
      // int, so 61999 ms seeks to 61.
      if ((CyberMediaPlayer.this.mPlayerStatus == 2) || (CyberMediaPlayer.this.mPlayerStatus == 3) || (CyberMediaPlayer.this.mPlayerStatus == 4))
        CyberMediaPlayer.this.videoView.seekTo((int)(timeMs / 1000L));
    }

    @Override
    public void doStop()
    {
      if (CyberMediaPlayer.this.videoView == null)
        return;
      PlayerLog.debug(TAG, "stopInternal called in state " + CyberMediaPlayer.this.mPlayerStatus);
      // Statuses 0, 5, 6 and -1 are left as they are, so a second stop, or a stop after completion
      // or error, does nothing.
      if ((CyberMediaPlayer.this.mPlayerStatus == 1) || (CyberMediaPlayer.this.mPlayerStatus == 2) || (CyberMediaPlayer.this.mPlayerStatus == 3) || (CyberMediaPlayer.this.mPlayerStatus == 4))
      {
        // Set before stopPlayback so that any completion or error it causes is not reported as an
        // event.
        CyberMediaPlayer.this.skip_complete_message = true;
        // Status 6 is set before stopPlayback and stays until a listener notifies, which tells
        // doSetDataSourceAndPlay not to stop again.
        CyberMediaPlayer.this.mPlayerStatus = 6;
        CyberMediaPlayer.this.videoView.stopPlayback();
        if (CyberMediaPlayer.this.mHttpAgentCallback != null)
          CyberMediaPlayer.this.mHttpAgentCallback.stopAgent();
      }
    }
  }
}
