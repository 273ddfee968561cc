/*
 * Plays a URL with android.media.MediaPlayer into a SurfaceView that the constructor adds to the
 * given FrameLayout, and reports progress as MediaEventCallback event codes. Public calls such as
 * setDataSourceAndPlay, pause, resume, setTime and stop go to a PlayerCommandDispatcher, which
 * hands them to the SysWappedPlayerCommand executor. The MediaPlayer listeners and the executor
 * methods share the mPlayerState machine. They also share mStartWhenPrepared and
 * mSeekWhenPrepared, which hold a start or seek requested before preparation finishes. A data
 * source is set only after SurfaceHolderCallback has stored a surface holder under the SYNC_STRING
 * lock. An optional HttpAgentCallback can rewrite the URL and is told about stops, pauses and
 * resumes.
 */
package com.belravex.player.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.belravex.player.async.HttpAgentCallback;
import com.belravex.player.async.PlayerCommandDispatcher;
import com.belravex.player.util.PlayerLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class SysMediaPlayer implements MediaPlayerInterface {
    private static final String TAG = "SysMediaPlayer";
    private Context mContext;
    
    /**
     * Lock object; SurfaceHolderCallback synchronizes on the same interned literal when it sets or
     * clears mSurfaceHolder.
     */
    private static final String SYNC_STRING = "SystemMediaPlayerSync";
    
    /**
     * Set by SurfaceHolderCallback while a surface exists and null otherwise; while it is null,
     * doSetDataSourceAndPlay stops after the reset.
     */
    SurfaceHolder mSurfaceHolder = null;
    MediaPlayer mMediaPlayer = null;
    private FrameLayout mViewHolder = null;  

    private SurfaceView mSurfaceView;
    /**
     * Current video region in view pixels; -1 marks none, and setVideoRegion skips all work when
     * the new values equal these.
     */
    private int region_x = -1;
    private int region_y = -1;
    private int region_w = -1;
    private int region_h = -1;
    
    /**
     * Last positive video size seen in onPrepared or onVideoSizeChanged; it is 0 until known and
     * reset to 0 for each new source.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private MyOnBufferingUpdateListener mMyOnBufferingUpdateListener;
    private MyOnCompletionListener mMyOnCompletionListener;
    private MyOnErrorListener mMyOnErrorListener;
    private MyOnInfoListener mMyOnInfoListener;
    private MyOnPreparedListener mMyOnPreparedListener;
    private MyOnSeekCompleteListener mMyOnSeekCompleteListener;
    private MyOnVideoSizeChangedListener mMyOnVideoSizeChangedListener;

    private MediaEventCallback mediaEventCallback = null;

    /**
     * True between the buffering-start and buffering-end info events; it gates the buffer-percent
     * events.
     */
    private boolean isBuffering = false;
    /**
     * Set when onPrepared ran during buffering, so METADATA_READY and RENDERING_START are held
     * back until the buffering-end info event.
     */
    private boolean skipOnprepareNotifyWhileBuffering = false;
    
    /**
     * URL as the caller gave it, before any agent rewrite, kept so SurfaceHolderCallback can
     * replay it; doDestroy clears it.
     */
    String url_to_play = null;
    boolean mUseAgent = false;
    /**
     * Set by doStop so completion and error callbacks raised by the stop and reset send no events;
     * cleared when a new source starts preparing.
     */
    private boolean skip_complete_message = false;
    /**
     * Position in ms captured when an error hits a playing player; getTime returns it while in the
     * error state.
     */
    private int timeWhenErrorOccer = 0;
    HttpAgentCallback mHttpAgentCallback = null;
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolderCallback(this);
    
    public SysMediaPlayer(Context context, FrameLayout viewHolder, MediaEventCallback callback,
            Rect videoRegion) {
        PlayerLog.info(TAG, "SysMediaPlayer create");
        PlayerLog.info(TAG, "Callback:" + callback);
        mContext = context;
        mediaEventCallback = callback;

        this.mViewHolder = viewHolder;

        mMyOnBufferingUpdateListener = new MyOnBufferingUpdateListener();
        mMyOnCompletionListener = new MyOnCompletionListener();
        mMyOnErrorListener = new MyOnErrorListener();
        mMyOnInfoListener = new MyOnInfoListener();
        mMyOnPreparedListener = new MyOnPreparedListener();
        mMyOnSeekCompleteListener = new MyOnSeekCompleteListener();
        mMyOnVideoSizeChangedListener = new MyOnVideoSizeChangedListener();
        
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(mMyOnBufferingUpdateListener);
        mMediaPlayer.setOnCompletionListener(mMyOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mMyOnErrorListener);
        mMediaPlayer.setOnInfoListener(mMyOnInfoListener);
        mMediaPlayer.setOnPreparedListener(mMyOnPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mMyOnSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mMyOnVideoSizeChangedListener);

        mSurfaceView = new SurfaceView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        if(videoRegion != null) {
        	region_x = videoRegion.left;
            region_y = videoRegion.top;
            // The Rect is treated as inclusive of right and bottom, so left 0 and right 1279 give
            // a width of 1280.
            region_w = videoRegion.right - videoRegion.left + 1;
            region_h = videoRegion.bottom - videoRegion.top + 1;
            
            params.leftMargin = region_x;
            params.topMargin = region_y;
            params.rightMargin = 0;
            params.bottomMargin = 0;            
            params.width = region_w;
            params.height = region_h;
        }    
        // With a region, the margins place the view inside the holder; without one the view fills
        // the holder.
        viewHolder.addView(mSurfaceView, params);
        
        mSurfaceView.getHolder().addCallback(mSurfaceHolderCallback);
        // Before Honeycomb, a SurfaceView that shows video needs push buffers.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        mSurfaceView.getHolder().setFormat(PixelFormat.RGBX_8888);
        
        // Initial plan: start as soon as preparation finishes, from position 0, with the duration
        // unknown (-1).
        mStartWhenPrepared = true;
        mSeekWhenPrepared = 0;
        mDuration = -1;
        mPlayerState = MEDIA_PLAYER_IDLE;
        
        // Every state-changing command goes through this dispatcher to the executor below.
        mPlayerCommandHelper = new PlayerCommandDispatcher("sysmediaPlayer helper", new SysWappedPlayerCommand());
    }

    private class MyOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Percentages are forwarded only during a buffering stall, in a Bundle under the key
            // percent.
            if(isBuffering) {
                Bundle bundle = new Bundle();
                bundle.putInt("percent", percent);    
                mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_BUFFER_UPDATE, bundle);
            }            
        }
    }

    private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            PlayerLog.info(TAG, "onCompletion");
            // No completion event follows an error or a stop that set skip_complete_message.
            if(mPlayerState != MEDIA_PLAYER_ERROR && !skip_complete_message) {
                mPlayerState = MEDIA_PLAYER_PLAYBACK_COMPLETE;
                mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_PLAY_COMPLETE, null);
            } else {
                PlayerLog.debug(TAG, "skip onCompletion");
            }            
        }
    }

    private class MyOnErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            PlayerLog.info(TAG, "onError what=" + what + " extra=" + extra);
            // Only the first error of a run is handled; returning true, as on every path here,
            // keeps MediaPlayer from also calling onCompletion.
            if(mPlayerState == MEDIA_PLAYER_ERROR) {
                return true;
            }
            mPlayerState = MEDIA_PLAYER_ERROR;
            // The position is recorded only if still playing, so getTime can go on reporting it in
            // the error state.
            if(mp.isPlaying()) {
                timeWhenErrorOccer = mp.getCurrentPosition();
            }              
            if (skip_complete_message) {
                return true;
            }
            Bundle args = new Bundle();
            args.putInt("type", 300202);
            // Server death needs a new MediaPlayer; renewMediaplayer rebuilds one with the same
            // listeners and leaves the state IDLE.
            if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
                args.putInt("media_error_server_idle", what);
                renewMediaplayer();
            }else  if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what && extra == Integer.MIN_VALUE) {
                mMediaPlayer.reset();
                mPlayerState = MEDIA_PLAYER_IDLE;                
            }else if (MediaPlayer.MEDIA_ERROR_IO == what){
                mMediaPlayer.reset();
                mPlayerState = MEDIA_PLAYER_IDLE;
            }
            // Each error whose what is not -38 is reported as fatal, with type 300202 in the
            // bundle, plus the code when the server died.
            if(what != -38) {
                mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_FATAL_ERROR, args);
            }
            return true;
        }
    }

    private class MyOnInfoListener implements MediaPlayer.OnInfoListener {
        
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Bad interleaving and track lagging are reported as fatal errors; the buffering start
            // and end events toggle isBuffering.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    PlayerLog.debug(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                    mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_FATAL_ERROR, null);
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    PlayerLog.debug(TAG, "MEDIA_INFO_NOT_SEEKABLE");
                    mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_SEEK_NOT_ENABLE, null);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    PlayerLog.debug(TAG, "MEDIA_INFO_BUFFERING_START");
                    isBuffering = true;
                    mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_BUFFERING_START, null);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    PlayerLog.debug(TAG, "MEDIA_INFO_BUFFERING_END");
                    isBuffering = false;
                    mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_BUFFERING_END, null);
                    // Sends the two events that onPrepared held back because buffering was in
                    // progress.
                    if(skipOnprepareNotifyWhileBuffering) {
                        mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_METADATA_READY, null);
                        mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_RENDERING_START, null);
                        skipOnprepareNotifyWhileBuffering = false;
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    PlayerLog.debug(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_FATAL_ERROR, null);
                    break;
                default:
                    break;
            }
            return false;
        }
    
    }

    private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            PlayerLog.debug(TAG, "onPrepared mSeekWhenPrepared " + mSeekWhenPrepared + " mStartWhenPrepared " + mStartWhenPrepared);
            mPlayerState = MEDIA_PLAYER_PREPARED;
            //for loading..., after meta data is ready, buffering starts.
            if (isBuffering) {
                skipOnprepareNotifyWhileBuffering = true;
            } else {
                mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_METADATA_READY, null);
            }
            // A seek queued by doSetTime or by a restart offset is applied now; it is cleared only
            // after seekTo succeeds, and onSeekComplete may then call start again.
            if (mSeekWhenPrepared != 0)
            { 
                try{
                    mMediaPlayer.seekTo(mSeekWhenPrepared); 
                    mSeekWhenPrepared = 0;
                } catch(IllegalStateException ise) {
                    CatchExceptionAndSendError("onPrepared seekTo: IllegalStateException", ise);
                } catch(Exception e) {
                    CatchExceptionAndSendError("onPrepared seekTo: Exception", e);
                }                
            }           

            // The surface buffer follows the video size only when both dimensions are known; for
            // media reporting 0 the surface size is left unchanged.
            if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);                
            }
            mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_SET_RENDERING_MODE, null);
            PlayerLog.debug(TAG, "onPrepared video size: " + mVideoWidth + "/" + mVideoHeight);
            try {
                // Playback starts here unless a pause cancelled the start while preparing; resume
                // starts it later from the prepared state.
                if (mStartWhenPrepared) {
                    mMediaPlayer.start();
                    mPlayerState = MEDIA_PLAYER_STARTED;
                }
            } catch(IllegalStateException e) {
                CatchExceptionAndSendError("onPrepared start: Exception", e);
            }
            // When buffering held back METADATA_READY, RENDERING_START also waits for the
            // buffering-end info event.
            if(!skipOnprepareNotifyWhileBuffering) {
                mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_RENDERING_START, null);
            }
        }
    }

    private class MyOnSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            PlayerLog.info(TAG, "onSeekComplete: mPlayerState = " + mPlayerState);
            try{
                // A seek while PAUSED or PLAYBACK_COMPLETE does not restart playback, since those
                // states fail this check.
                if(mStartWhenPrepared && (mPlayerState == MEDIA_PLAYER_PREPARED || mPlayerState == MEDIA_PLAYER_STARTED)) {
                    mMediaPlayer.start();
                }
            } catch(IllegalStateException e) {
                e.printStackTrace();
            }            
        }
    }

    private class MyOnVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

            PlayerLog.info(TAG, "onVideoSizeChanged" +  width + " " + height); 
            // Only a real change to a positive size resizes the buffer and requests layout; the
            // rendering-mode event is sent on every call, e.g. also for 0x0.
            if ((mVideoWidth != width || mVideoHeight != height) && height > 0 && width > 0) {
                mVideoWidth = width;
                mVideoHeight = height;

                mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                mSurfaceView.requestLayout();                    
            }
            mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_SET_RENDERING_MODE, null);
        }
    }
    
    /**
     * Used by the listener callbacks; it sends a fatal error with no bundle, whereas
     * doCatchExceptionAndSendError adds from_do_player_command.
     */
    private void CatchExceptionAndSendError(String action, Exception e) {
            PlayerLog.error(TAG, "CatchExceptionAndSendError()" + action);
            e.printStackTrace();
            if (mediaEventCallback != null) {
                mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_FATAL_ERROR, null);
            }
    }
    /**
     * Runs the commands forwarded by mPlayerCommandHelper; each method checks mMediaPlayer for
     * null and keeps mPlayerState in step with the MediaPlayer calls it makes.
     */
    private class SysWappedPlayerCommand implements PlayerCommandDispatcher.PlayerCommandExecutor{

        private void doCatchExceptionAndSendError(String action, Exception e) {
            PlayerLog.error(TAG, "doCatchExceptionAndSendError()" + action);
            e.printStackTrace();
            if (mediaEventCallback != null) {
                Bundle args = new Bundle();
                args.putBoolean("from_do_player_command", true);
                mediaEventCallback.onPlayEvent(MEDIA_PLAY_EVT_FATAL_ERROR, args);
            }
        }

        @Override
        public void doDestroy() {
            if (mMediaPlayer != null) {
                PlayerLog.debug(TAG, "destroyInternal");
                // A released player cannot be reused; mMediaPlayer becomes null so the executor's
                // other commands skip their work, and url_to_play is cleared so a new surface does
                // not restart playback.
                mMediaPlayer.release();
                mMediaPlayer = null;           
                mPlayerState = MEDIA_PLAYER_END;
                url_to_play = null;
                PlayerLog.debug(TAG, "destroyInternal end");
            }
        }

        @Override
        public void doPause() {
            if (mMediaPlayer != null) {
                PlayerLog.debug(TAG, "pause called in state " + mPlayerState);
                try {
                    // Pausing twice has no further effect.
                    if (mPlayerState == MEDIA_PLAYER_PAUSED)
                        return;
                    // From STARTED or PLAYBACK_COMPLETE the player really pauses and the agent
                    // gets the position in whole seconds, e.g. 83500 ms gives 83. In other states,
                    // e.g. PREPARING, only the pending start is cancelled so onPrepared will not
                    // start.
                    if (mPlayerState == MEDIA_PLAYER_STARTED || mPlayerState == MEDIA_PLAYER_PLAYBACK_COMPLETE) {
                        mMediaPlayer.pause();                    
                        mPlayerState = MEDIA_PLAYER_PAUSED;
                        if(mHttpAgentCallback != null) {
                            mHttpAgentCallback.NotifyPlayBuffering(mMediaPlayer.getCurrentPosition() / 1000);
                        }
                    } else {
                        mStartWhenPrepared = false;                
                    }
                } catch(IllegalStateException ise) {
                    doCatchExceptionAndSendError("doPause: IllegalStateException", ise);
                } catch(Exception e) {
                    doCatchExceptionAndSendError("doPause: Exception", e);
                }
            }
        }

        @Override
        public void doResume() {
            if (mMediaPlayer != null) {
                PlayerLog.debug(TAG, "play called in state " + mPlayerState);
                try {
                    // From PREPARED, PAUSED or PLAYBACK_COMPLETE playback starts at once and the
                    // agent is told buffering is done.
                    if (mPlayerState == MEDIA_PLAYER_PREPARED || mPlayerState == MEDIA_PLAYER_PAUSED || mPlayerState == MEDIA_PLAYER_PLAYBACK_COMPLETE) {
                        mMediaPlayer.start();                    
                        mPlayerState = MEDIA_PLAYER_STARTED;
                        mStartWhenPrepared = true;
                        if(mHttpAgentCallback != null) {
                            mHttpAgentCallback.NotifyPlayBufferDone();
                        }
                    } else {
                        // Before prepare completes, resume only re-arms the start that
                        // onPrepared and onSeekComplete check.
                        mStartWhenPrepared = true;                
                    }
                } catch(IllegalStateException e) {
                    doCatchExceptionAndSendError("doResume", e);
                } 
            }
        }

        @Override
        public void doSetDataSourceAndPlay(String url, boolean useAgent, long timeOffset) {
            // Stopping first resets the current playback and stops the agent for the previous URL,
            // while skip_complete_message hides that stop's callbacks.
            doStop();
            try {
                // The offset in ms is narrowed to int for onPrepared's seek; url_to_play keeps the
                // caller's URL even when the agent returns another.
                mSeekWhenPrepared = (int) timeOffset;
                mUseAgent = useAgent;
                url_to_play = url;
                if(mHttpAgentCallback != null && useAgent) {
                    url = mHttpAgentCallback.startAgent(url);                
                }
                PlayerLog.debug(TAG, "doSetDataSourceAndPlay " + url + " useAgent:" + useAgent + " offset:" + timeOffset);
                // Per-source state is reset before anything can fail, so a failed start leaves no
                // stale size, duration or buffering flags.
                mStartWhenPrepared = true;
                isBuffering = false;
                skipOnprepareNotifyWhileBuffering = false;
                timeWhenErrorOccer = 0;
                mDuration = -1;
                mVideoWidth = 0;
                mVideoHeight = 0;
                
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                    mPlayerState = MEDIA_PLAYER_IDLE;
                    // An empty URL, including one the agent returned, leaves the player IDLE with
                    // no error event.
                    if(url == null || "".equals(url)) {
                        return;
                    }
                    synchronized (SYNC_STRING) {
                        PlayerLog.debug(TAG, "doSetDataSourceAndPlay SYNC_STRING");
                        // Without a surface no source is set; surfaceCreated later calls
                        // setDataSourceAndPlay again with the url_to_play and mSeekWhenPrepared
                        // stored above.
                        if (mSurfaceHolder == null) {
                            PlayerLog.debug(TAG, "doSetDataSourceAndPlay SYNC_STRING return");
                            return;
                        }
                        mMediaPlayer.setDataSource(mContext, Uri.parse(url));
                        mMediaPlayer.setDisplay(mSurfaceHolder);
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mSurfaceHolder.setKeepScreenOn(true);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    PlayerLog.debug(TAG, "doSetDataSourceAndPlay SYNC_STRING end");
                    // Preparation is asynchronous and onPrepared continues the start; clearing
                    // skip_complete_message lets completion and errors from this source be
                    // reported again.
                    mMediaPlayer.prepareAsync();
                    mPlayerState = MEDIA_PLAYER_PREPARING;
                    skip_complete_message = false;
                }
                PlayerLog.debug(TAG, "play url end ");
            } catch(IllegalArgumentException e) {
                doCatchExceptionAndSendError("doSetDataSourceAndPlay:IllegalArgumentException", e);
            } catch(SecurityException e) {
                doCatchExceptionAndSendError("doSetDataSourceAndPlay:SecurityException", e);
            } catch(IllegalStateException e) {
                doCatchExceptionAndSendError("doSetDataSourceAndPlay:IllegalStateException", e);
            } catch (IOException e) {
                doCatchExceptionAndSendError("doSetDataSourceAndPlay:IOException", e);
            }
        }

        @Override
        public void doSetTime(long nTime) {
            if (mMediaPlayer != null) {
                PlayerLog.debug(TAG, "setTime called in state " + mPlayerState);
                try {
                    // In states where seekTo is allowed the seek happens now; otherwise, e.g.
                    // while PREPARING, the position is stored for onPrepared to apply.
                    if (mPlayerState == MEDIA_PLAYER_PREPARED || mPlayerState == MEDIA_PLAYER_STARTED
                        || mPlayerState == MEDIA_PLAYER_PAUSED || mPlayerState == MEDIA_PLAYER_PLAYBACK_COMPLETE) {
                        PlayerLog.info(TAG, "do seek to " + nTime);                
                        mMediaPlayer.seekTo((int) nTime);
                    } else {
                        mSeekWhenPrepared = (int) nTime;
                    }
                } catch(IllegalStateException e) {
                    doCatchExceptionAndSendError("doSetTime: IllegalStateException", e);
                } catch(Exception e) {
                    doCatchExceptionAndSendError("doSetTime: Exception", e);
                }                
            }
        }


        @Override
        public void doStop() {
            if (mMediaPlayer != null) {
                PlayerLog.debug(TAG, "stop called in state " + mPlayerState);
                try {
                    // Only active states are stopped; IDLE, ERROR and END are left as they are.
                    if (mPlayerState == MEDIA_PLAYER_PREPARED || mPlayerState == MEDIA_PLAYER_PREPARING || mPlayerState == MEDIA_PLAYER_STARTED
                        || mPlayerState == MEDIA_PLAYER_PAUSED || mPlayerState == MEDIA_PLAYER_PLAYBACK_COMPLETE) {
                        skip_complete_message = true;
                        // stop is skipped while PREPARING; reset alone abandons the pending
                        // prepare.
                        if(mPlayerState != MEDIA_PLAYER_PREPARING) {
                            mMediaPlayer.stop();
                        }                
                        mMediaPlayer.reset();
                        mPlayerState = MEDIA_PLAYER_IDLE;            
                        // The agent is stopped only when the current source was started through
                        // it.
                        if(mHttpAgentCallback != null && mUseAgent) {
                            mHttpAgentCallback.stopAgent();                    
                        }
                    }
                }catch(IllegalStateException e) {
                    doCatchExceptionAndSendError("doStop:IllegalStateException", e);
                } catch(IllegalArgumentException e) {
                    doCatchExceptionAndSendError("doStop:IllegalArgumentException", e);
                }
                PlayerLog.debug(TAG, "stop end in state " + mPlayerState);
            }
        }
        
    }   

    /**
     * States follow the MediaPlayer lifecycle; ERROR is entered from onError and END after
     * doDestroy releases the player.
     */
    private static final int MEDIA_PLAYER_IDLE              = 0;
    private static final int MEDIA_PLAYER_PREPARING         = 1;
    private static final int MEDIA_PLAYER_PREPARED          = 2;
    private static final int MEDIA_PLAYER_STARTED           = 3;
    private static final int MEDIA_PLAYER_PAUSED            = 4;
    private static final int MEDIA_PLAYER_PLAYBACK_COMPLETE = 5;
    private static final int MEDIA_PLAYER_END               = 7;
    private static final int MEDIA_PLAYER_ERROR             = -1;

    /**
     * False only after a pause arrives before playback started; onPrepared and onSeekComplete
     * start the player only while it is true, and isPaused treats false as paused.
     */
    private boolean mStartWhenPrepared;
    /**
     * Written by both listeners and commands; volatile makes each write visible to reads from
     * other threads, such as the query methods below.
     */
    private volatile int mPlayerState;
    /**
     * Position in ms to seek to once prepared, 0 meaning none; package-private so
     * SurfaceHolderCallback can save and replay it.
     */
    int mSeekWhenPrepared;
    /**
     * Cached duration in ms; -1 when unknown.
     */
    private long mDuration;
    private PlayerCommandDispatcher mPlayerCommandHelper;

    @Override
    public void setDataSourceAndPlay(String uri, boolean useAgent, long time) {
        // A null or empty URL is dropped before it reaches the dispatcher.
        if (uri == null || uri.length() == 0)
            return;
        // reset the last video region
        region_w = -1;
        region_h = -1;
        mPlayerCommandHelper.setDataSourceAndPlay(uri, useAgent, time);
    }

    @Override
    public void stop() {
        mPlayerCommandHelper.stop();
    }

    @Override
    public void pause() {
        mPlayerCommandHelper.pause();
    }

    @Override
    public void resume() {
        mPlayerCommandHelper.resume();
    }

    @Override
    public void destroy(boolean isFinishing) {
        // The listeners are removed first so no callback reaches this object afterwards; then the
        // view is detached and the dispatcher is destroyed.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mViewHolder.removeView(mSurfaceView);
            mViewHolder = null;
            mPlayerCommandHelper.destroy();
        }
    }

    @Override
    public void setTime(long nTime) {
        mPlayerCommandHelper.setTime(nTime);
    }

    @Override
    public void setHttpAgentCallback(HttpAgentCallback cb) {
        PlayerLog.debug(TAG, "setHttpAgentCallback " + cb);
        mHttpAgentCallback = cb;
    }

    @Override
    public boolean isPlaying() {
        // MediaPlayer.isPlaying is asked only in these states; elsewhere, e.g. PREPARING or ERROR,
        // the answer is false.
        boolean isValidState = (mPlayerState == MEDIA_PLAYER_STARTED || 
                                mPlayerState == MEDIA_PLAYER_PREPARED|| 
                                mPlayerState == MEDIA_PLAYER_PAUSED);
        boolean ret = false;
        if (mMediaPlayer != null && isValidState) {
             try {
                 ret = mMediaPlayer.isPlaying();
             } catch(IllegalStateException e) {
                 e.printStackTrace();
             }             
        }        
        return ret;
    }

    @Override
    public boolean isPaused() {
        // Also true while a start is cancelled before preparation, so SurfaceHolderCallback does
        // not restart such media.
        return mMediaPlayer != null && (mPlayerState == MEDIA_PLAYER_PAUSED || mStartWhenPrepared == false);
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public long getLength() {
        long dur = 0;
        if (mMediaPlayer != null) {            
            // The duration is queried while PREPARED, STARTED or PAUSED and cached once positive;
            // in other states the cache is reset and -1 returned, and 0 comes back only without a
            // player.
            if(mPlayerState == MEDIA_PLAYER_PREPARED || mPlayerState == MEDIA_PLAYER_STARTED 
                || mPlayerState == MEDIA_PLAYER_PAUSED) {
                if (mDuration > 0) {
                    dur = mDuration;                    
                } else {
                    try {
                        mDuration = mMediaPlayer.getDuration();
                        PlayerLog.info(TAG, "mDuration is " + mDuration);                        
                    } catch(IllegalStateException e) {
                        e.printStackTrace();
                        mDuration = -1;
                    }                                        
                    dur = mDuration;
                }
            } else {
                mDuration = -1;
                dur = mDuration;
            }
        }
        return dur;
    }

    @Override
    public long getTime() {
        long time = 0;
        if (mMediaPlayer != null) {
            // In ERROR the position captured by onError is returned when positive; in every other
            // state outside these three the result is 0.
            if (mPlayerState == MEDIA_PLAYER_PREPARED || mPlayerState == MEDIA_PLAYER_STARTED
                || mPlayerState == MEDIA_PLAYER_PAUSED) {
                try {
                    time = mMediaPlayer.getCurrentPosition();                    
                } catch(IllegalStateException e) {
                    e.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(mPlayerState == MEDIA_PLAYER_ERROR) {                //use latest value
                if(timeWhenErrorOccer > 0) {
                    time = timeWhenErrorOccer;
                }                           
            }
        }
        return time;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getDisplayMode() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Swaps in a new MediaPlayer with the same listener objects, hiding the SurfaceView during the
     * swap. It returns to IDLE with start, seek and duration reset; no source is set, so playback
     * needs a new setDataSourceAndPlay.
     */
    public void renewMediaplayer() {
        PlayerLog.info(TAG, "renewMediaplayer");
        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mSurfaceView.setVisibility(View.GONE);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnBufferingUpdateListener(mMyOnBufferingUpdateListener);
            mMediaPlayer.setOnCompletionListener(mMyOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mMyOnErrorListener);
            mMediaPlayer.setOnInfoListener(mMyOnInfoListener);
            mMediaPlayer.setOnPreparedListener(mMyOnPreparedListener);
            mMediaPlayer.setOnSeekCompleteListener(mMyOnSeekCompleteListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mMyOnVideoSizeChangedListener);

            mSurfaceView.setVisibility(View.VISIBLE);
            mStartWhenPrepared = true;
            mSeekWhenPrepared = 0;
            mDuration = -1;
            mMediaPlayer.reset();
            mPlayerState = MEDIA_PLAYER_IDLE;
        }       
    }
    @Override
    public MediaPlayerType getType() {
        return MediaPlayerType.INSTANCE_SYS;
    }
    
    /**
     * Values written into the Parcel that setVideoRatioForHisi passes to invoke.
     */
    private static final int INVOKE_ID_SET_VIDEO_MODE = 26;
    private static final String IMEDIAPLAYER = "android.media.IMediaPlayer";
    /**
     * Last ratio given to setDisplayMode; it is applied only when setVideoRegion takes the
     * platform branch.
     */
    private int mCurrentSize = 0;
    
    public static String getStringFromFile(File fl) throws FileNotFoundException, IOException
    {
        BufferedReader reader = new BufferedReader(new FileReader(fl));
        StringBuilder build = new StringBuilder();
        String line = null;
        // Lines are joined without separators, so the result is fit only for substring searches.
        while((line = reader.readLine()) != null)
        {
            build.append(line);
        }
        reader.close();
        return build.toString();
    }
    
    private static boolean isPlatformContainFeature(String featureName)
    {
        try
        {
            File cpuinfo = new File("/proc/cpuinfo");
            String info = getStringFromFile(cpuinfo);
            // A plain substring match on the whole /proc/cpuinfo text; any read failure yields
            // false.
            if(info != null && info.contains(featureName))
            {
                return true;
            }
        }
        catch(Exception e)
        {

        }
        return false;
    }

    @Override
    public void setDisplayMode(int ratio, boolean preview) {
        mCurrentSize = ratio;
    }

    @Override
    public void setVideoRegion(int x, int y, int w, int h) {
        PlayerLog.debug(TAG, "setVideoRegion x" + x + " y " + y + " w " + w + " h " + h);
        
        if(region_x == x && region_y == y && region_w == w && region_h == h) {
            PlayerLog.debug(TAG, "setVideoRegion same return");
            return;
        }
        region_x = x;
        region_y = y;
        region_w = w;
        region_h = h;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        boolean isFullScreen = (region_w == mViewHolder.getWidth() && region_h == mViewHolder.getHeight());

        // Only width, height and the left and top margins change; the right and bottom margins
        // keep their earlier values.
        params.width = region_w;
        params.height = region_h;
        params.leftMargin = region_x;
        params.topMargin = region_y;
        mSurfaceView.setLayoutParams(params);
        
        // /proc/cpuinfo is read again on each region change that gets past the equality check.
        if(isPlatformContainFeature("godbox")) {
            PlayerLog.debug(TAG, "set aspectratio for godbox platform");
            setVideoRatioForHisi(mCurrentSize);
            mSurfaceView.invalidate();
        }
    }

    private void setVideoRatioForHisi(int ratio) {
        int aspectRatio = 0;
        // FULLSCREEN sends 3, 16TO9 sends 2 and SQUARE sends 1; 4TO3 and any unknown ratio send 0.
        switch(ratio)
        {
            case HI_ASPECT_RATIO_FULLSCREEN:
                aspectRatio = 3;
                break;
                
            case HI_ASPECT_RATIO_16TO9:
                aspectRatio = 2;
                break;
                
            case HI_ASPECT_RATIO_SQUARE:
                aspectRatio = 1;
                break;
        }
        // Errors as well as exceptions from the hidden call are caught and only logged.
        try {
            Parcel request = Parcel.obtain();
            request.writeInterfaceToken(IMEDIAPLAYER);
            request.writeInt(INVOKE_ID_SET_VIDEO_MODE);
            request.writeInt(aspectRatio);
            
            Parcel reply = Parcel.obtain();
            invoke(request, reply);
            request.recycle();
            reply.recycle();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // MediaPlayer.invoke is not public API, so it is called through reflection
    public int invoke(Parcel request, Parcel reply) {
        try {
            Method method = MediaPlayer.class.getMethod("invoke", Parcel.class, Parcel.class);
            // Returns the call's result, or -1 when there is no player or the reflective call
            // throws.
            if (mMediaPlayer != null) {
                int rc = (Integer) method.invoke(mMediaPlayer, request, reply);
                PlayerLog.debug(TAG, "invoke " + rc);
                return rc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Ratio codes taken by setDisplayMode and mapped in setVideoRatioForHisi.
     */
    private static final int HI_ASPECT_RATIO_FULLSCREEN = 0;
    private static final int HI_ASPECT_RATIO_4TO3 = 1;
    private static final int HI_ASPECT_RATIO_16TO9 = 2;
    private static final int HI_ASPECT_RATIO_SQUARE = 3;
    
      /**
       * Event codes passed to MediaEventCallback.onPlayEvent.
       */
      protected static final int MEDIA_PLAY_EVT_RENDERING_START = 106;
      protected static final int MEDIA_PLAY_EVT_METADATA_READY = 112;
      protected static final int MEDIA_PLAY_EVT_SEEK_NOT_ENABLE = 111;
      protected static final int MEDIA_PLAY_EVT_BUFFER_UPDATE = 104;
      protected static final int MEDIA_PLAY_EVT_PLAY_COMPLETE = 110;
      protected static final int MEDIA_PLAY_EVT_SET_RENDERING_MODE = 500;
      protected static final int MEDIA_PLAY_EVT_BUFFERING_START = 103;
      protected static final int MEDIA_PLAY_EVT_BUFFERING_END = 105;
      protected static final int MEDIA_PLAY_EVT_FATAL_ERROR = 109;

}
