/*
 * Drives playback of past program segments. playSegment builds a stream address from one segment's
 * start time and the next segment's start time, starts the player and resets progress. Player
 * events from onPlayEvent then keep a once-per-second progress tick running through the shared
 * handler. Left/right keys and horizontal touch scrolls call startSkip, which feeds accelerating
 * steps from a SkipScheduler back through handler message 1 into seekBy. Releasing the key or
 * finger calls commitSeek to seek the player or change segment. Playing an index equal to
 * segmentCount leaves look-back and returns to the live channel.
 */
package com.braberex.lookback;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.braberex.adapter.PlaybillAdapter;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.jalbebex.live.MainActivity;
import com.jalbebex.live.MainViewHolder;
import com.jalbebex.live.R;
import com.belravex.player.MediaPlayer2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LookBackManager {
    PlaybillAdapter adapter;
    /**
     * Segment list, channel and index of the segment now playing; playSegment replaces them only
     * when it actually starts a stream.
     */
    ArrayList<LookBackSegment> segments = new ArrayList();
    String channelId = "";
    int segmentIndex = 0;
    /**
     * Upper bound for playable indexes; an index equal to it means return to live playback.
     */
    private int segmentCount = 0;
    /**
     * Epoch milliseconds of the current segment's start; time labels add progress seconds to it.
     */
    private long startTime = 0;
    int maxProgress = 100; // seconds
    int progress = 0; //second
    /**
     * -1 while no seek is in progress; otherwise the seek target in seconds, accumulated across
     * skip steps.
     */
    private int nextProgress = -1;
    private boolean lookBackActive = false;
    private boolean scrolling = false;
    protected boolean forward = true;
    /**
     * Created on the first skip with the current duration, and set to null when playSegment leaves
     * look-back, so the next one picks up the maxProgress of that time.
     */
    private SkipScheduler skipTimer;
    /**
     * Bound to the looper of the thread that constructs the manager; message 1 is a skip step, 2 a
     * progress tick, 3 hides the info.
     */
    Handler handler = new LookBackHandler(this);
    private SkipScheduler.SkipListener skipListener = new SkipProgressListener(this);
    private MainActivity context;
    private GestureDetector gestureDetector;
    private MediaPlayer2 player;
    MainViewHolder controls;
    PlaySeekBar seekBar;

    public LookBackManager(MainActivity context, MainViewHolder controls, MediaPlayer2 player) {
        this.context = context;
        this.controls = controls;
        this.player = player;
        this.seekBar = controls.getSeekBar();
        this.gestureDetector = new GestureDetector(this.context, new ScrollGestureListener());
    }

    /**
     * Reads a minute-precision yyyyMMddHHmm timestamp in the default time zone and returns epoch
     * milliseconds.
     */
    private long parseTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();//调用getTime方法
    }

    private String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(new Date(time));
    }

    /**
     * The stream spans from this segment's start to the next segment's start, so the index must be
     * below size-1. The last segment, an out-of-range index or an empty list all yield an empty
     * string, which playSegment answers by falling back to playCurrent.
     */
    private String buildUrl(ArrayList<LookBackSegment> segments, String channelId, int index) {
        String tmpUrl = "";
        if (segments != null && segments.size() != 0 && (index < segments.size() - 1 && index >= 0)) {
            LookBackSegment segment1=segments.get(index);
            LookBackSegment segment2= segments.get(index + 1);
            tmpUrl = String.format("http://api.live.example/live/m3u8/%s/%s_%s.m3u8&flag=.hls_mp4",channelId,segment1.startTime,segment2.startTime);
        }
        Logger.debug("LookBackManager", "Looking Back URL : " + tmpUrl);
        return tmpUrl;
    }

    /**
     * The step arrives in milliseconds and is cut to whole seconds by integer division, so steps
     * under 1000 move nothing. The first step of a seek starts from the current progress; e.g.
     * progress 30 and a forward step of 2500 give 32, clamped to 0..maxProgress. Forward moves the
     * secondary bar and backward the primary, matching the bar PlaySeekBar follows.
     */
    void seekBy(int step) {
        if (-1 == nextProgress) {
            Logger.debug("LookBackManager", "seek step = " + step);
            nextProgress = progress;
        }
        if (this.forward) {
            nextProgress += step / 1000;
        } else {
            nextProgress -= step / 1000;
        }
        if (nextProgress > maxProgress) {
            nextProgress = maxProgress;
        }
        if (nextProgress < 0) {
            nextProgress = 0;
        }
        // progress follows the target as well, so commitSeek seeks to it.
        progress = nextProgress;
        Logger.debug("LookBackManager", "mNextProgress : " + nextProgress);
        seekBar.setTimeProgress(formatTime(startTime + 1000 * nextProgress));
        if (this.forward) {
            seekBar.setSecondaryProgress(nextProgress);
        } else {
            seekBar.setProgress(nextProgress);
        }
    }

    private void startSkip(boolean forward) {
        if (forward) {
            controls.setPlayIconResource(R.drawable.playing_icon_ff_normal);
        } else {
            controls.setPlayIconResource(R.drawable.playing_icon_rewind_normal);
        }
        // Stops the progress tick so ticks don't advance progress while a target is being chosen.
        handler.removeMessages(2);
        controls.setProgramInfoVisible(true);
        seekBar.show();
        seekBar.setFastForwardFlag(forward);
        this.forward = forward;
        if (skipTimer == null) {
            // The scheduler takes the duration in milliseconds, and its base step is one hundredth
            // of it.
            skipTimer = new SkipScheduler(skipListener, maxProgress * 1000);
        }
        // Emits one skip at once and holds back the scheduler's own repeating skips until steps
        // stop for 500 ms.
        skipTimer.step();
    }

    /**
     * A target clamped to 0 jumps to the previous segment (the first segment seeks to its start),
     * and one clamped to maxProgress jumps to the next. Otherwise the player seeks to progress in
     * milliseconds.
     */
    private void commitSeek() {
        // After a segment change, playSegment has reset progress to 0, so the lines below seek the
        // new stream to its start.
        if (nextProgress == 0 && segmentIndex > 0) {
            playSegment(segments, channelId, segmentIndex - 1, adapter);
        } else if (nextProgress == maxProgress) {
            playSegment(segments, channelId, segmentIndex + 1, adapter);
        }
        if (skipTimer != null) {
            skipTimer.stop();
        }
        seekBar.setProgress(progress);
        player.seekTo(1000 * progress);
        // Marks the seek as finished so the next seekBy starts again from progress.
        nextProgress = -1;
        // Hides the info panel and popup three seconds after the seek.
        handler.sendEmptyMessageDelayed(3, 3000);
        controls.setPlayIconVisible(false);
    }

    /**
     * Called by each tick; it sets both bars so the popup follows progress whichever skip
     * direction was chosen last.
     */
    final void advanceProgress() {
        progress++;
        seekBar.setProgress(progress);
        seekBar.setSecondaryProgress(progress);
        seekBar.setTimeProgress(formatTime(startTime + 1000 * progress));
    }

    /**
     * Pausing stops the ticks. Resuming is allowed only when the loading indicator is gone, and it
     * restarts the ticks. A visible seek bar is hidden at once either way.
     */
    private void togglePause() {
        if (this.player.isPlaying()) {
            this.player.pause();
            handler.removeMessages(2);
            controls.setPlayIconResource(R.drawable.playing_icon_pause_normal);
        } else if (controls.getLoadingVisibility() == View.GONE) {
            this.player.resume();
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessageDelayed(3, 3000);
            controls.setPlayIconResource(R.drawable.playing_icon_play_normal);
            controls.setPlayIconVisible(false);
        }
        if (seekBar.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Index segmentCount is out of range for playSegment, so this ends look-back and, because the
     * index equals segmentCount, plays the live channel.
     */
    public void playCurrent() {
        playSegment(segments, channelId, segmentCount, adapter);
    }

    public void setPlayer(MediaPlayer2 player) {
        this.player = player;
    }

    public void setSegmentCount(int count) {
        this.segmentCount = count;
    }

    /**
     * Ignored unless look-back is active. Errors and completion both move to the next segment;
     * buffering pauses the tick and the end of buffering restarts it.
     */
    public void onPlayEvent(int event, Bundle b) {
        if (lookBackActive) {
            switch (event) {
                case 109:
                    Logger.debug("LookBackManager", "onPlayEvent EVENT_MEDIA_PLAY_ERROR");
                    handler.removeMessages(2);
                    playSegment(segments, channelId, segmentIndex + 1, adapter);
                    break;
                case 110:
                    Logger.debug("LookBackManager", "onPlayEvent EVENT_MEDIA_PLAY_COMPLETE");
                    handler.removeMessages(2);
                    playSegment(segments, channelId, segmentIndex + 1, adapter);
                    break;
                case 106:
                    Logger.debug("LookBackManager", "onPlayEvent EVENT_MEDIA_STARTPLAY");
                    // A total time of 0 leaves the bar's max untouched but sets maxProgress to 0,
                    // so the first tick finds progress not below it and moves to the next segment.
                    maxProgress = (int) (player.getTotalTime() / 1000);
                    if (maxProgress != 0) {
                        seekBar.setMax(maxProgress);
                    }
                    // Posting a tick while one is queued is harmless, because handling a tick
                    // removes every queued tick before posting the next.
                    handler.sendEmptyMessage(2);
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 3000);
                    Logger.debug("LookBackManager", "mMaxProgress : " + maxProgress);

                    break;
                case 103:
                    Logger.debug("LookBackManager", "onPlayEvent EVENT_MEDIA_BUFFERING_START");
                    handler.removeMessages(2);
                    break;
                case 104:
                    Logger.debug("LookBackManager", "onPlayEvent EVENT_MEDIA_BUFFERING");
                    handler.removeMessages(2);
                    break;
                case 105:
                    Logger.debug("LookBackManager", "onPlayEvent EVENT_MEDIA_BUFFERING_END");
                    handler.sendEmptyMessage(2);
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 3000);
                    break;
            }
        }
    }

    /**
     * Keys only matter during look-back. Each key-down, including the repeats of a held key, calls
     * startSkip, so holding left or right keeps stepping; key-up commits the seek.
     */
    public void onKeyEvent(KeyEvent event) {
        if (lookBackActive) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    // 直播与菜单布局都隐藏时，左右键用来快进快退
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (View.GONE == controls.getLiveLayoutVisibility() && View.GONE == controls.getMenuLayoutVisibility()) {
                            startSkip(false);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (View.GONE == controls.getLiveLayoutVisibility() && View.GONE == controls.getMenuLayoutVisibility()) {
                            startSkip(true);
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (controls.getSeekBarVisibility() == View.VISIBLE) {
                            handler.sendEmptyMessage(3);
                        }
                        resumePlayback();
                        break;
                    default:
                        break;
                }
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (View.GONE == controls.getLiveLayoutVisibility() && View.GONE == controls.getMenuLayoutVisibility()) {
                            commitSeek();
                            controls.showLoading();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * An index below 0, at or above segmentCount, or past the end of the list leaves look-back,
     * cancels ticks, hides the info and ends the skip thread; only index == segmentCount then
     * switches back to live. A valid index whose address comes back empty, as for the last
     * segment, also falls back to live through playCurrent.
     */
    public void playSegment(ArrayList<LookBackSegment> segments, String channel, int index, PlaybillAdapter adapter) {
        // Stored before the range check, so later calls and refreshList reuse this adapter.
        this.adapter = adapter;
        if (index < 0 || index >= segmentCount || index >= segments.size()) {
            lookBackActive = false;
            this.controls.setLookBackTipsVisible(false);
            this.controls.setPlayIconVisible(false);
            handler.sendEmptyMessage(3);
            handler.removeMessages(2);
            if (skipTimer != null) {
                // terminate ends the scheduler's loop thread; dropping the reference lets the next
                // startSkip build a fresh one.
                skipTimer.terminate();
                skipTimer = null;
            }
            if (index == segmentCount) {
                this.context.playChannelAt(controls.currentGroup, controls.currentPosition);
            }
        } else {
            String url = buildUrl(segments, channel, index);
            if (url != null && url.length() != 0) {
                Logger.debug("LookBackManager", "start looking back");
                this.segments = segments;
                channelId = channel;
                segmentIndex = index;
                controls.showLoading();
                controls.setLookBackTipsVisible(true);
                controls.setPlayIconVisible(false);
                String programInfo;
                if (index == segments.size() - 1) {
                    programInfo = segments.get(index).time;
                } else {
                    programInfo = segments.get(index).time + "--" + segments.get(index + 1).time;
                }
                String day = "今天";
                controls.setProgramInfo(segments.get(index).title, programInfo, day);
                this.player.setDataSourceAndPlay(url, null, 0);
                lookBackActive = true;
                // Resetting progress and the seek sentinel makes ticks and time labels count from
                // this segment's start.
                startTime = parseTime(segments.get(index).startTime);
                progress = 0;
                nextProgress = -1;
            } else {
                Logger.debug("LookBackManager", "url check false play loacal live");
                playCurrent();
            }
        }
        // The adapter selection is updated only for indexes 0 through size-1.
        if (index < segments.size() && index >= 0) {
            adapter.updateSelection(index, lookBackActive, segments.get(index).title);
        }
    }

    /**
     * Hides the tips, info panel and play icon whatever value is passed.
     */
    public void setLookBackActive(boolean isLookBackActive) {
        this.lookBackActive = isLookBackActive;
        this.controls.setLookBackTipsVisible(false);
        handler.sendEmptyMessage(3);
        this.controls.setPlayIconVisible(false);
    }

    /**
     * Every press toggles pause, including the press that starts a scroll. A release after
     * scrolling commits the seek and resumes if paused. All events still reach the gesture
     * detector so onScroll can fire.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (scrolling) {
                scrolling = false;
                controls.showLoading();
                commitSeek();
                if (!player.isPlaying()) {
                    player.resume();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            togglePause();
        }
        return this.gestureDetector.onTouchEvent(event);
    }

    public void playNext() {
        playSegment(segments, channelId, segmentIndex + 1, adapter);
    }

    /**
     * At the first segment only a notice is shown.
     */
    public void playPrevious() {
        if (segmentIndex == 0) {
            AppUtils.showMessage(R.string.lookback_notify_nomore_last , context);
        } else {
            playSegment(segments, channelId, segmentIndex - 1, adapter);
        }
    }

    /**
     * Drops every queued skip, tick and hide message.
     */
    public void clearMessages() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    /**
     * Resumes only when paused and not loading, then restarts the ticks.
     */
    public void resumePlayback() {
        if (!player.isPlaying() && controls.getLoadingVisibility() == View.GONE) {
            player.resume();
            handler.sendEmptyMessage(2);
            controls.setPlayIconVisible(false);
        }
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public int getCurrentIndex() {
        return segmentIndex;
    }

    public boolean isLookBackActive() {
        return lookBackActive;
    }

    /**
     * Only once an adapter is known: swaps in a new empty segment list, shows it in the adapter
     * and shows the no-playbill view.
     */
    public void refreshList() {
        if (adapter != null) {
            segments = new ArrayList();
            adapter.setPrograms(segments);
            adapter.notifyDataSetChanged();
            controls.setLookBackMode(true);
            controls.setNoPlaybillVisible(true);
        }
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolling = true;
            controls.setLiveLayoutVisible(false);
            if (distanceX > 0) {
                startSkip(false);
            } else if (distanceX < 0) {
                startSkip(true);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
