/*
 * Keeps SysMediaPlayer tied to the lifetime of its SurfaceView's surface. surfaceCreated stores
 * the holder under the shared lock; if a URL was set and playback is neither running nor paused,
 * it restarts that URL from mSeekWhenPrepared. surfaceDestroyed saves a playing position into
 * mSeekWhenPrepared, stops, and clears the holder. surfaceChanged sizes the buffer and reattaches
 * the display. doSetDataSourceAndPlay reads the holder under the same lock and returns without
 * preparing while it is null, so a URL given before the surface exists is started from
 * surfaceCreated.
 */
package com.belravex.player.core;

import android.view.SurfaceHolder;

import com.belravex.player.util.PlayerLog;

class SurfaceHolderCallback implements SurfaceHolder.Callback {
    /**
     * Owner whose package-private fields mMediaPlayer, mSurfaceHolder, url_to_play, mUseAgent and
     * mSeekWhenPrepared these callbacks read and write directly.
     */
    final SysMediaPlayer player;

    SurfaceHolderCallback(SysMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        PlayerLog.info("SysMediaPlayer", "surfaceChanged" + w + " " + h);

        // While playing with a known video size, the buffer is fixed to the video's pixel size,
        // e.g. 1280x720 inside a 1920x1080 view; otherwise it follows the size reported here.
        if(player.mMediaPlayer != null && holder != null && player.mMediaPlayer.isPlaying() && player.mMediaPlayer.getVideoHeight() > 0
            && player.mMediaPlayer.getVideoWidth() > 0) {
                holder.setFixedSize(player.mMediaPlayer.getVideoWidth(), player.mMediaPlayer.getVideoHeight());
        } else {            
            holder.setFixedSize(w, h);
        }
        
        if (player.mMediaPlayer != null && holder != null && holder.getSurface().isValid()) {
            player.mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PlayerLog.info("SysMediaPlayer", "surfaceCreate");
        if (player.mMediaPlayer == null) {
            PlayerLog.info("SysMediaPlayer", "mMediaPlayer is null");
            return;
        }
        // Equal string literals are interned, so this locks the same object as
        // SysMediaPlayer.SYNC_STRING and serializes the holder update with doSetDataSourceAndPlay.
        synchronized ("SystemMediaPlayerSync") {     
            PlayerLog.debug("SysMediaPlayer", "surfaceCreated SYNC_STRING");
            player.mSurfaceHolder = holder;            
            if (player.url_to_play == null) {
                PlayerLog.debug("SysMediaPlayer", "surfaceCreated SYNC_STRING inner");
                return;
            }
        }
        PlayerLog.debug("SysMediaPlayer", "surfaceCreated SYNC_STRING end");
        // Paused media (also paused while preparing) is not stopped by surfaceDestroyed, so it keeps
        // its place and stays paused; surfaceChanged gives it the new surface.
        if (player.isPlaying() == false && !player.isPaused()) {
            player.setDataSourceAndPlay(player.url_to_play, player.mUseAgent, player.mSeekWhenPrepared);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PlayerLog.debug("SysMediaPlayer", "surfaceDestroyed");
        // Saving the position before stopping lets surfaceCreated pass it as the start offset when
        // a surface returns.
        if (player.mMediaPlayer != null && player.isPlaying()) {
            player.mSeekWhenPrepared = player.mMediaPlayer.getCurrentPosition();
            player.stop();
        }
        synchronized ("SystemMediaPlayerSync") {
            PlayerLog.debug("SysMediaPlayer", "surfaceDestroyed SYNC_STRING");
            player.mSurfaceHolder = null;           
        }
        PlayerLog.debug("SysMediaPlayer", "surfaceDestroyed SYNC_STRING end");    
    }
}
