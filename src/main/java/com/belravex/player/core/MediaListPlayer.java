/*
 * Wraps one of three playback backends behind a single interface and adds playlist playback, where
 * a list of segment URLs plays back to back as one continuous timeline. Caller calls mostly go
 * straight to the current backend mPlayer, except that time, length and seek are translated
 * between list-wide milliseconds and the offset inside the current segment using playIndex and
 * playeditemtime. Backend events reach WrapperMediaEventCallback, which pauses or resumes the two
 * external subtitles, advances to the next segment on completion or error, and then forwards
 * events to the caller's callback either directly or through VideoPlayerEvnetHandler. switchType
 * destroys the backend, builds one of another type and restarts the last URL at the old position.
 * destroy must come last, since it nulls mPlayer, which many methods dereference without a check.
 */
package com.belravex.player.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import com.belravex.libs.LibManagerFactory;
import com.belravex.libs.LibManagerInterface;
import com.belravex.player.async.HttpAgentCallback;
import com.belravex.player.async.PlayerSupport;
import com.belravex.player.async.WeakHandler;
import com.belravex.player.util.PlayerLog;
import com.belravex.subtitle.ExternalSubtitle;
import com.belravex.subtitle.SubtitleItem;

class MediaListPlayer implements MediaListPlayerInterface {

    private static final String TAG = "MediaListPlayer";
    private MediaPlayerInterface mPlayer = null;
    private MediaList curList = null;
    /**
     * Index into curList of the segment now loaded; only meaningful while curList is non-null.
     */
    private int playIndex = 0;
    /**
     * Total milliseconds of all segments before playIndex; getTime adds it to the backend's
     * position to produce the list-wide time.
     */
    private long playeditemtime = 0;
    /**
     * True after playMediaList and false after setDataSourceAndPlay; it gates the segment
     * auto-advance in the event wrapper and the list-wide length in getLength.
     */
    private boolean playlistAsSingleFile = false;
    private FrameLayout mViewHolder = null;

    private Context mContext = null;

    private ExternalSubtitle mExtSubtitleOne = null;/* external subtitle add to url 1*/
    private ExternalSubtitle mExtSubtitleTwo = null;/* external subtitle add to url 2*/

    private MediaEventCallback wrapperMediaEventCallback = null;    /* media event callback*/
    /**
     * The caller's callback; every event that survives the wrapper's filtering ends here, either
     * directly or through the handler.
     */
    private MediaEventCallback wrappedMediaEventCallback = null;
    private VideoPlayerEvnetHandler videoEventHandler = null;
    /**
     * When true, the next completion event (110) is swallowed once and the flag cleared; each
     * playUrlInternal also clears it so a stale flag cannot eat a new item's completion.
     */
    private volatile boolean skip_complete_message = false;
    /**
     * Inclusive-edge region from setVideoRegion, or null when any argument was negative;
     * changeVideoSize then falls back to the whole holder view.
     */
    private Rect videoRect = null;
    /**
     * Display mode, kept in 0..5 by setDisplayMode; changeVideoSize handles 0, 2, 3, 4 and 5, and
     * any other value keeps the full surface.
     */
    private int mCurrentSize = 0;

    // control type change, return to playing state
    private String lastPlayURl = null;
    /**
     * Both are set by every playUrlInternal, so in playlist mode they hold the current segment's
     * URL rather than the list.
     */
    private boolean lastUseAgent = false;

    /**
     * Computed once in the constructor; it gates creating the cyber backend and switching to
     * either the cyber or the ffplay type.
     */
    private boolean isdetectOpenGLES20 = true;
    private boolean isSupportFfplay = true;

    /**
     * Kept so switchType can reattach the agent callback to the newly created backend.
     */
    private HttpAgentCallback agentImplemention = null;

    private LibManagerInterface mCyberPlayerManager = null;

    /**
     * Set by setTime when a seek crosses into another segment; the wrapper re-pauses on the next
     * start-play event (106), so such a seek does not unpause playback.
     */
    private boolean mIsPaused = false;

    /**
     * mCyberPlayerManager and isdetectOpenGLES20 must be set before createPlayer, because it reads
     * both to choose the backend.
     */
    MediaListPlayer(MediaPlayerType type, Context context, FrameLayout layout, MediaEventCallback callback, Rect rect) {
        mContext = context;
        mViewHolder = layout;
        wrappedMediaEventCallback = callback;
        wrapperMediaEventCallback = new WrapperMediaEventCallback();
        videoEventHandler = new VideoPlayerEvnetHandler(this);
        mCyberPlayerManager = LibManagerFactory.getLibManager(context, LibManagerFactory.LibTypes.LIB_CYBERPLAYER);
        isdetectOpenGLES20 = detectOpenGLES20(context);
        if (!isdetectOpenGLES20) {
            PlayerLog.warn(TAG, "this device do not support opengl es 2.0");
        }
        isSupportFfplay = isSupportFfplay(context);
        if (!isSupportFfplay) {
            PlayerLog.warn(TAG, "this device do not support ffplay");
        }
        mPlayer = createPlayer(type, context, mViewHolder, wrapperMediaEventCallback, rect);
    }

    /**
     * Fits the video into the target area per mCurrentSize and centers it. Example: surface
     * 1920x1080 (ratio 1.78) in mode 3 (4:3, ratio 1.33): the screen ratio is not smaller, so
     * width becomes 1.333*1080 = 1440 and height stays 1080, giving margin_x (1920-1440)/2 = 240
     * and margin_y 0.
     */
    private void changeVideoSize() {
        int surface_width;
        int surface_height;
        int margin_x;
        int margin_y;
        int videoHeight;
        int videoWidth;

        if (videoRect != null) {
            margin_x = videoRect.left;
            margin_y = videoRect.top;
            // videoRect's edges are inclusive, as the backends take a rect.
            surface_width = videoRect.width() + 1;
            surface_height = videoRect.height() + 1;
        } else {
            surface_width = mViewHolder.getWidth();
            surface_height = mViewHolder.getHeight();
            margin_x = 0;
            margin_y = 0;
        }

        int comput_width = surface_width;
        int comput_height = surface_height;

        videoWidth = mPlayer.getVideoWidth();
        videoHeight = mPlayer.getVideoHeight();

        PlayerLog.info(TAG, "changeSurfaceSizeInternal dw " + comput_width + "dh " + comput_height + " mode=" + mCurrentSize);

        // Returns before the ratio computation, which divides by the height; the holder reports 0
        // until it has been laid out.
        if (comput_width * comput_height == 0) {
            PlayerLog.warn(TAG, "Invalid surface size");
            return;
        }

        double comput_ratio;
        double screen_ratio = comput_width / (double) comput_height;
        switch (mCurrentSize) {
            case 0: // keep the video's aspect ratio
                // Mode 0 keeps the full surface while the video size is still unknown (0).
                if (videoWidth > 0 && videoHeight > 0) {
                    comput_ratio = videoWidth / (double) videoHeight;
                    // A surface narrower than the target ratio is letterboxed by shrinking height;
                    // otherwise the width is shrunk (pillarbox).
                    if (screen_ratio < comput_ratio) {
                        comput_height = (int) (comput_width / comput_ratio);
                    } else {
                        comput_width = (int) (comput_ratio * comput_height);
                    }
                }
                break;
            case 2: // 16:9
                comput_ratio = 16 / (double) 9;
                if (screen_ratio < comput_ratio) {
                    comput_height = (int) (comput_width / comput_ratio);
                } else {
                    comput_width = (int) (comput_ratio * comput_height);
                }
                break;
            case 3: // 4:3
                comput_ratio = 4 / (double) 3;
                if (screen_ratio < comput_ratio) {
                    comput_height = (int) (comput_width / comput_ratio);
                } else {
                    comput_width = (int) (comput_ratio * comput_height);
                }
                break;
            case 4: // original video size
                // Native pixel size can exceed the surface, in which case the centering margins
                // below turn negative.
                if (videoWidth > 0 && videoHeight > 0) {
                    comput_width = videoWidth;
                    comput_height = videoHeight;
                }
                break;
            case 5: // 2.35:1
                comput_ratio = 2.35;
                if (screen_ratio < comput_ratio) {
                    comput_height = (int) (comput_width / comput_ratio);
                } else {
                    comput_width = (int) (comput_ratio * comput_height);
                }
                break;
            // Mode 1 lands here and fills the whole surface without keeping any ratio.
            default:
                break;
        }
        // Centers the fitted box inside the surface and adds the region's own offset.
        margin_x = ((surface_width - comput_width) / 2) + margin_x;
        margin_y = ((surface_height - comput_height) / 2) + margin_y;

        PlayerLog.info(TAG, "changeSurfaceSizeInternal final width/height=" + comput_width + "/" + comput_height
                + "margin_w/margin_h=" + margin_x + "/" + margin_y);
        mPlayer.setDisplayMode(mCurrentSize, false);
        mPlayer.setVideoRegion(margin_x, margin_y, comput_width, comput_height);
    }

    /**
     * Falls back to SysMediaPlayer when the cyber library is missing, and for the cyber type also
     * when OpenGL ES 2.0 is absent. A type matching none of the three branches returns null.
     */
    private MediaPlayerInterface createPlayer(MediaPlayerType type, Context context, FrameLayout layout, final MediaEventCallback callback, Rect rect) {
        MediaPlayerInterface player = null;
        if (type == MediaPlayerType.INSTANCE_SYS) {
            player = new SysMediaPlayer(context, layout, callback, rect);
            PlayerLog.verbose(TAG, "create SYS_INSTANCE MediaPlayer");
        } else if (type == MediaPlayerType.INSTANCE_B_CYBER) {
            PlayerLog.info(TAG, "request INSTANCE_B_CYBER");
            if (mCyberPlayerManager.isLibExist() && isdetectOpenGLES20) {
                PlayerLog.info(TAG, "create INSTANCE_B_CYBER");
                player = new CyberMediaPlayer(context, layout, callback, rect);
            } else {
                player = new SysMediaPlayer(context, layout, callback, rect);
                PlayerLog.info(TAG, "create INSTANCE_SYS MediaPlayer");
            }
        } else if (type == MediaPlayerType.INSTANCE_FFPLAY) {
            PlayerLog.info(TAG, "request INSTANCE_FFPLAY");
            // Only library presence is checked here; the wrapper's error branch later falls back
            // to the system player when ffplay's EGL support is missing.
            if (mCyberPlayerManager.isLibExist()) {
                player = new FfplayMediaPlayer(context, layout, callback, rect);
                PlayerLog.info(TAG, "create INSTANCE_FFPLAY");
            } else {
                player = new SysMediaPlayer(context, layout, callback, rect);
                PlayerLog.info(TAG, "create INSTANCE_SYS MediaPlayer");
            }
        }
        return player;
    }

    private boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is version 2.0.
        return (info.reqGlEsVersion >= 0x20000);
    }

    /**
     * Walks the segments summing their durations (seconds times 1000 gives ms) and returns the
     * first one whose end reaches time, with the offset inside it. Example: durations 10 s and 10
     * s, time 15000: segment 0 ends at 10000, so itemtime becomes 10000; segment 1 ends at 20000,
     * giving SeekInfo(1, 5000). A time exactly on a boundary resolves to the earlier segment's
     * end; a time past the total returns null.
     */
    private SeekInfo getSeekInfo(long time) {
        PlayerLog.verbose(TAG, "getSeekInfo:" + time);
        long itemtime = 0;

        for (int i = 0; i < curList.size(); i++) {
            if (itemtime + (curList.get(i).duration * 1000) >= time) {
                long seektime = time - itemtime;
                PlayerLog.verbose(TAG, "getSeekInfo:" + "item" + i + ",itemtime:" + itemtime + ", seektime:" + seektime);
                return new SeekInfo(i, seektime);
            }
            itemtime += curList.get(i).duration * 1000;
        }
        return null;
    }

    private boolean isSupportFfplay(Context context) {
        PlayerSupport.Info info = PlayerSupport.getInfo();
        // All four conditions must hold; the result is only logged by the constructor.
        return info.ffplayCapable && info.libAvailable && detectOpenGLES20(context) && FfplayMediaPlayer.FfplayEglSupport;
    }

    private void pauseSubtitle(boolean pause) {
        if (pause) {
            if (mExtSubtitleOne != null) {
                mExtSubtitleOne.pause();
            }
            if (mExtSubtitleTwo != null) {
                mExtSubtitleTwo.pause();
            }
        } else {
            if (mExtSubtitleOne != null) {
                mExtSubtitleOne.resume();
            }
            if (mExtSubtitleTwo != null) {
                mExtSubtitleTwo.resume();
            }
        }
    }

    /**
     * Single start point for every URL: it records URL and agent flag for switchType to replay and
     * does nothing once destroy has nulled mPlayer.
     */
    private void playUrlInternal(String url, boolean agent, long offset) {
        if (mPlayer != null) {
            PlayerLog.info(TAG, "playUrlInternal " + url + " offset is " + offset + " useAgent " + agent);
            lastUseAgent = agent;
            lastPlayURl = url;
            skip_complete_message = false;
            mPlayer.setDataSourceAndPlay(url, agent, offset);
        }
    }

    /**
     * Events arriving from the backend after this are dropped by the wrapper's mPlayer null check,
     * and simulateMessage becomes a no-op because the handler is gone.
     */
    @Override
    public void destroy(boolean async) {
        mPlayer.destroy(async);
        mPlayer = null;
        if (mExtSubtitleOne != null) {
            mExtSubtitleOne.release();
            mExtSubtitleOne = null;
        }
        if (mExtSubtitleTwo != null) {
            mExtSubtitleTwo.release();
            mExtSubtitleTwo = null;
        }
        wrapperMediaEventCallback = null;
        videoEventHandler = null;
        mViewHolder = null;
    }

    @Override
    public int getDisplayMode() {
        return mCurrentSize;
    }

    @Override
    public long getLength() {

        // In playlist mode the list's totalDuration is returned instead of the current segment's
        // length.
        if (playlistAsSingleFile) {
            if (curList != null) {
                return curList.totalDuration;
            } else {
                return mPlayer.getLength();
            }
        }

        return mPlayer.getLength();
    }

    @Override
    public long getTime() {

        if (mPlayer == null) {
            return 0;
        }

        // List-wide position: milliseconds of finished segments plus the position inside the
        // current one.
        return curList != null ? playeditemtime + mPlayer.getTime() : mPlayer.getTime();
    }

    @Override
    public MediaPlayerType getType() {
        return mPlayer.getType();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public boolean isPaused() {
        return mPlayer.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public boolean isSeekable() {
        return mPlayer.isSeekable();
    }

    @Override
    public void pause() {
        pauseSubtitle(true);
        mPlayer.pause();
    }

    @Override
    public void playMediaList(MediaList plist) {

        // A null list is reported as error 109 posted through the handler, so the caller receives
        // it asynchronously rather than from this call.
        if (plist == null) {
            // report a play error
            simulateMessage(109, null);
            return;
        }
        playlistAsSingleFile = true;
        playeditemtime = 0;
        playIndex = 0;
        curList = plist;
        // Playback starts at the first segment, offset 0, without the HTTP agent.
        playUrlInternal(curList.list.get(0).url, false, 0);
    }

    @Override
    public void resume() {
        pauseSubtitle(false);
        mPlayer.resume();
    }

    @Override
    public void setDataSourceAndPlay(String url, boolean useAgent, long watchTime) {
        // Clearing the list state stops the wrapper's auto-advance and makes getTime and setTime
        // use single-file positions.
        playlistAsSingleFile = false;
        curList = null;
        playeditemtime = 0;
        playUrlInternal(url, useAgent, watchTime);
    }

    @Override
    public void setDisplayMode(int size, boolean preview) {
        // Values outside 0..5 are only logged. With preview false the region is not recomputed
        // here; that happens later on event 500 or in switchType.
        if (size >= 0 && size <= 5) {
            mCurrentSize = size;
            mPlayer.setDisplayMode(size, preview);

            PlayerLog.info(TAG, "setDisplayMode:" + size);

            if (preview) {
                changeVideoSize();
            }
        } else {
            PlayerLog.info(TAG, "invalid setDisplayMode: " + size);
        }
    }

    @Override
    public void setHttpAgentCallback(HttpAgentCallback callback) {
        agentImplemention = callback;
        mPlayer.setHttpAgentCallback(callback);
    }

    @Override
    public void setSubtitleOne(SubtitleItem item, ExternalSubtitle.SubtitleCallback callback) {
        // The subtitle object is created once with the first callback. Later calls only load new
        // content into it. It follows this player's time, so a switchType keeps it in step.
        if (mExtSubtitleOne == null) {
            mExtSubtitleOne = new ExternalSubtitle(this, callback);
        }
        mExtSubtitleOne.load(item);
    }

    /**
     * As in the item overload, a callback passed once the subtitle already exists is ignored.
     */
    @Override
    public void setSubtitleOne(String path, long delay, ExternalSubtitle.SubtitleCallback callback) {
        if (mExtSubtitleOne == null) {
            mExtSubtitleOne = new ExternalSubtitle(this, callback);
        }
        mExtSubtitleOne.load(path, delay);
    }

    @Override
    public void setSubtitleOneDelay(long delay) {
        // A no-op until subtitle one has been set.
        if (mExtSubtitleOne != null) {
            mExtSubtitleOne.setDelay(delay);
        }
    }

    @Override
    public void setSubtitleTwo(SubtitleItem item, ExternalSubtitle.SubtitleCallback callback) {
        // Same lazy creation as subtitle one: the first callback is kept and later calls only load
        // content.
        if (mExtSubtitleTwo == null) {
            mExtSubtitleTwo = new ExternalSubtitle(this, callback);
        }
        mExtSubtitleTwo.load(item);
    }

    @Override
    public void setSubtitleTwo(String path, long delay, ExternalSubtitle.SubtitleCallback callback) {
        if (mExtSubtitleTwo == null) {
            mExtSubtitleTwo = new ExternalSubtitle(this, callback);
        }
        mExtSubtitleTwo.load(path, delay);
    }

    @Override
    public void setSubtitleTwoDelay(long delay) {
        // A no-op until subtitle two has been set.
        if (mExtSubtitleTwo != null) {
            mExtSubtitleTwo.setDelay(delay);
        }
    }

    /**
     * A single file is seeked directly. In a list, times past the duration are ignored, a target
     * in the current segment seeks the backend, and any other segment is restarted at the offset.
     * Example: durations 10 s and 10 s, playing index 0, setTime(15000) sets playIndex 1 and
     * playeditemtime 10000 and plays segment 1 from 5000.
     */
    @Override
    public void setTime(long time) {
        if (mPlayer != null) {
            PlayerLog.verbose(TAG, "setTime" + time);
            if (curList == null) {
                mPlayer.setTime(time);
            } else {
                if (time > curList.getDuration()) {
                    return;
                }
                SeekInfo seek = getSeekInfo(time);
                if (seek != null) {
                    PlayerLog.info(TAG, "playindexnow:" + playIndex + ", seek index:" + seek.index + ",seektime:" + seek.seektime);
                    if (playIndex == seek.index) {
                        mPlayer.setTime(seek.seektime);
                    } else {
                        playIndex = seek.index;
                        playeditemtime = time - seek.seektime;
                        // Starting the new URL begins playback, so the pause state is saved for
                        // the wrapper to restore on event 106.
                        mIsPaused = mPlayer.isPaused();
                        PlayerLog.info(TAG, "settime:" + mIsPaused);
                        playUrlInternal(curList.get(playIndex).url, false, seek.seektime);
                    }
                }
            }
        }
    }

    @Override
    public void setVideoRegion(int x, int y, int width, int height) {
        if (x >= 0 && y >= 0 && width >= 0 && height >= 0) {
            // Stored with inclusive edges: (10, 20, 640, 360) gives right 649 and bottom 379. The
            // raw values still go to the backend even when the stored region is cleared.
            videoRect = new Rect(x, y, x + width - 1, y + height - 1);
        } else {
            videoRect = null;
        }
        mPlayer.setVideoRegion(x, y, width, height);
    }

    /**
     * Posting to the handler makes delivery asynchronous; the handler forwards the event to the
     * caller, except 500, which recomputes the video size.
     */
    @Override
    public void simulateMessage(int event, Bundle bundle) {
        if (videoEventHandler != null) {
            if (bundle == null) {
                videoEventHandler.sendEmptyMessage(event);
            } else {
                Message msg = Message.obtain();
                msg.what = event;
                msg.setData(bundle);
                videoEventHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    /**
     * Refuses the current type and the cyber or ffplay types without OpenGL ES 2.0. Otherwise it
     * rebuilds the backend with the saved region and agent callback, recomputes the size, and
     * replays the last URL at the old position, posting 103 so the caller sees buffering start.
     */
    @Override
    public boolean switchType(final MediaPlayerType type) {
        PlayerLog.info(TAG, "switchType to:" + type);

        if (mPlayer.getType() == type) {
            PlayerLog.info(TAG, "the same type, switch failed");
            return false;
        } else if (type == MediaPlayerType.INSTANCE_B_CYBER && !isdetectOpenGLES20) {
            PlayerLog.info(TAG, "switchType to MediaPlayerType.INSTANCE_B_CYBER fail");
            return false;
        } else if (type == MediaPlayerType.INSTANCE_FFPLAY && !isdetectOpenGLES20) {
            PlayerLog.info(TAG, "switchType to MediaPlayerType.INSTANCE_B_CYBER fail");
            return false;
        }

        // Read before stop and destroy, while the old backend still reports its position; in a
        // list this is the offset inside the current segment, which matches lastPlayURl.
        long playtime = mPlayer.getTime();

        // Subtitles stay paused until the new backend's prepared or start-play event resumes them.
        pauseSubtitle(true);
        mPlayer.stop();
        mPlayer.destroy(true);
        mPlayer = createPlayer(type, mContext, mViewHolder, wrapperMediaEventCallback, videoRect);
        mPlayer.setHttpAgentCallback(agentImplemention);
        changeVideoSize();

        // resume the last url on the new player
        if (lastPlayURl != null && lastPlayURl.length() > 0) {
            playUrlInternal(lastPlayURl, lastUseAgent, playtime);
            videoEventHandler.sendEmptyMessage(103);
        }
        return true;
    }

    /**
     * Holds its owner weakly; messages arriving after the owner is gone are dropped.
     */
    static class VideoPlayerEvnetHandler extends WeakHandler<MediaListPlayer> {
        public VideoPlayerEvnetHandler(MediaListPlayer owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaListPlayer player = getOwner();
            if (player == null) {
                return;
            }
            switch (msg.what) {
                // Event 500 recomputes the video region only while a backend exists; every other
                // event goes to the caller's callback with its bundle.
                case 500:
                    if (player.mPlayer != null) {
                        player.changeVideoSize();
                    }
                    break;
                default:
                    player.wrappedMediaEventCallback.onPlayEvent(msg.what, msg.getData());
                    break;
            }
        }
    }

    /**
     * Processes each backend event in order: sync subtitles, fall back from a failing ffplay, drop
     * a flagged completion, advance playlist segments, then forward. Cyber backend events and 500
     * are posted through the handler; others go directly, except those whose bundle carries
     * from_do_player_command, which become a posted error 109.
     */
    private class WrapperMediaEventCallback implements MediaEventCallback {

        @Override
        public void onPlayEvent(int what, Bundle event) {
            if (mPlayer == null) {
                return;
            }
            switch (what) {
                case 103:
                    PlayerLog.info(TAG, "EVENT_MEDIA_BUFFERING_START");
                    pauseSubtitle(true);
                    break;
                case 105:
                    PlayerLog.info(TAG, "EVENT_MEDIA_BUFFERING_END");
                    pauseSubtitle(false);
                    break;
                case 112:
                    PlayerLog.info(TAG, "EVENT_MEDIA_PREPARED");
                    pauseSubtitle(false);
                    break;
                case 106:
                    pauseSubtitle(false);
                    PlayerLog.info(TAG, "EVENT_MEDIA_STARTPLAY:" + mIsPaused);
                    if (mIsPaused) {
                        mIsPaused = false;
                        pause();
                    }
                    break;
                case 108:
                    PlayerLog.info(TAG, "EVENT_MEDIA_PLAY_STOP");
                    pauseSubtitle(true);
                    break;
                case 110:
                    PlayerLog.info(TAG, "EVENT_MEDIA_PLAY_COMPLETE");
                    pauseSubtitle(true);
                    break;
                case 109:
                    PlayerLog.info(TAG, "EVENT_MEDIA_PLAY_ERROR");
                    pauseSubtitle(true);
                    if (mPlayer.getType() == MediaPlayerType.INSTANCE_FFPLAY && !FfplayMediaPlayer.FfplayEglSupport) {
                        PlayerLog.warn(TAG, "this device do do support opengl2.0, ffplay fail, switch to system player");
                        // Returning here keeps this error from reaching the caller; switchType
                        // restarts the last URL on the system player.
                        switchType(MediaPlayerType.INSTANCE_SYS);
                        return;
                    }
                    break;
                case 111:
                    PlayerLog.info(TAG, "EVENT_MEDIA_NOT_SEEKABLE");
                    break;
                default:
                    break;
            }

            if (skip_complete_message && what == 110) {
                PlayerLog.info(TAG, "skip_complete_message");
                skip_complete_message = false;
                return;
            }

            if (playlistAsSingleFile) {
                if (what == 109 || what == 110) {
                    PlayerLog.info(TAG, "deal with m3u8Playback");
                    playIndex++;
                    // When the last segment ends, this falls through and the completion or error
                    // is forwarded to the caller.
                    if (curList != null && curList.size() > playIndex) {
                        playUrlInternal(curList.get(playIndex).url, false, 0);
                        // The caller sees buffering start instead of the segment's completion, so
                        // the list appears as one file.
                        videoEventHandler.sendEmptyMessage(103);
                        // Added after the increment, so playIndex - 1 is the segment just
                        // finished; 1000L keeps the product in long.
                        playeditemtime += curList.get(playIndex - 1).duration * 1000L;
                        return;
                    }
                } else if (what == 112 && playIndex > 0) {
                    PlayerLog.info(TAG, "deal with m3u8Playback");
                    PlayerLog.verbose(TAG, "m3u8Playback & playindex > 0 & prepared");
                    videoEventHandler.sendEmptyMessage(105);
                    return;
                }
            }

            if (mPlayer.getType() == MediaPlayerType.INSTANCE_B_CYBER || what == 500) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.setData(event);
                videoEventHandler.sendMessage(msg);
            } else {
                if (event != null && event.getBoolean("from_do_player_command")) {
                    videoEventHandler.sendEmptyMessage(109);
                } else {
                    wrappedMediaEventCallback.onPlayEvent(what, event);
                }
            }
        }
    }

    /**
     * Segment index and millisecond offset inside it, built only by getSeekInfo.
     */
    private class SeekInfo {
        public int index;
        public long seektime;

        SeekInfo(int i, long time) {
            index = i;
            seektime = time;
        }

        @Override
        public String toString() {
            return "SeekInfo index " + index + "seektime " + seektime;
        }
    }
}
