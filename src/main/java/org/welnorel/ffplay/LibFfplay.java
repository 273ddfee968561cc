/*
 * Singleton media player that loads libffmpeg.so and libffplay.so from libFolder, starts the
 * native player and forwards the SimpleMediaPlayer calls to native methods. Events reach Java
 * through the EventHandler instance, which posts them to a LocalHandler on a Looper thread;
 * LocalHandler turns each code into the matching notify call. SetLibFolder must run before the
 * first getInstance, since the constructor builds the library paths from it. The static audio
 * methods use the AudioOutput made by that constructor, and deinit clears the singleton so the
 * next getInstance builds and initialises a new player.
 */
package org.welnorel.ffplay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LibFfplay extends SimpleMediaPlayer {
	
	// OPTION CATEGORY
    public static final int OPT_CATEGORY_FORMAT             = 1;
    public static final int OPT_CATEGORY_CODEC              = 2;
    public static final int OPT_CATEGORY_SWS                = 3;
    public static final int OPT_CATEGORY_PLAYER             = 4;
	
    public static final int SDL_FCC_YV12                            = 0x32315659;
    public static final int SDL_FCC_RV16                            = 0x36315652;
    public static final int SDL_FCC_RV32                            = 0x32335652;
    
    /**
     * Message what codes that LocalHandler handles; MEDIA_SET_SUBTITLE is also what
     * EventHandler.setSubtitle sends.
     */
    public static final int MEDIA_PREPARED					= 1;
    public static final int MEDIA_PLAYBACK_COMPLETE			= 2;
    public static final int MEDIA_BUFFERING_UPDATE			= 3;
    public static final int MEDIA_SEEK_COMPLETE				= 4;
    public static final int MEDIA_SET_VIDEO_SIZE			= 5;
    public static final int MEDIA_SET_VIDEO_SAR				= 10001;
    public static final int MEDIA_SET_SUBTITLE				= 40001;
    public static final int MEDIA_TIMED_TEXT				= 99;
    public static final int MEDIA_ERROR						= 100;
	public static final int MEDIA_INFO						= 200;
	public static final int MEDIA_NOP						= 0;
    private static AudioOutput mAout = null;
	private static final String TAG = "libFfplay";
    private static LibFfplay sInstance = null;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private static String libFolder = "";
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Static, so each new instance replaces it; release, reset and deinit act on whichever handler
     * was made last.
     */
    private static LocalHandler mHandler = null;
    private String mDataSource;
    private boolean mScreenOnWhilePlaying;
    /**
     * Holds the player weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped with a warning.
     */
    private static class LocalHandler extends Handler {
        private WeakReference<LibFfplay> mWeakPlayer;

        public LocalHandler(LibFfplay mp, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<LibFfplay>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            LibFfplay player = mWeakPlayer.get();
            if (player == null) {
                Log.w(TAG, "FFMediaPlayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
			case MEDIA_NOP:
				return;
			case MEDIA_PREPARED:
                player.notifyOnPrepared();
                return;

			case MEDIA_PLAYBACK_COMPLETE:
                player.notifyOnCompletion();
                return;

			// arg1 is clamped at 0 and taken as a share of getDuration; for example 30000 of
			// 120000 gives 25, a duration of 0 or less gives 0, and anything over 100 is held at
			// 100.
			case MEDIA_BUFFERING_UPDATE:
                long bufferPosition = msg.arg1;
                if (bufferPosition < 0) {
                    bufferPosition = 0;
                }
                
                long duration = player.getDuration();
                long percent = 0;
                if (duration > 0) {
                    percent = bufferPosition * 100 / duration;
                }
                if (percent >= 100) {
                    percent = 100;
                }
                
                player.notifyOnBufferingUpdate((int)percent);
                return;

			case MEDIA_SEEK_COMPLETE:
                player.notifyOnSeekComplete();
                return;

			// Size is stored and reported with the last sample aspect ratio from
			// MEDIA_SET_VIDEO_SAR, which stays 0 until one arrives.
			case MEDIA_SET_VIDEO_SIZE:
                player.mVideoWidth  = msg.arg1;
                player.mVideoHeight = msg.arg2;
                player.notifyOnVideoSizeChanged(player.mVideoWidth, player.mVideoHeight,player.mVideoSarNum,player.mVideoSarDen);
                return;

			case MEDIA_TIMED_TEXT:
				return;
				
			case MEDIA_ERROR:
				Log.e(TAG, "Error ("+msg.arg1 + "," + msg.arg2 + ")");
                // When notifyOnError returns false, completion is reported as well.
                if (!player.notifyOnError(msg.arg1, msg.arg2)) {
                    player.notifyOnCompletion();
                }
				return;
             
			case MEDIA_INFO:
				// Code 700 is only kept out of the log; it is still forwarded.
				if (msg.arg1 != 700) 
					Log.i(TAG, "Info ("+msg.arg1 + "," + msg.arg2 + ")");
                player.notifyOnInfo(msg.arg1, msg.arg2);
                return;
				
			case MEDIA_SET_VIDEO_SAR:
				player.mVideoSarNum = msg.arg1;
				player.mVideoSarDen = msg.arg2;
				player.notifyOnVideoSizeChanged(player.mVideoWidth, player.mVideoHeight,player.mVideoSarNum,player.mVideoSarDen);
				return;
				
			case MEDIA_SET_SUBTITLE:
		    	
				String subtitle = "";
	    	
	    		if (msg.arg1 == 1)
	    		{
	    			// split drops trailing empty pieces, so "a,,b" gives "b", while text made only
	    			// of ",," gives length 0 and leaves subtitle empty.
	    			String[] parts = ((String)msg.obj).split(",,");
	    			if (parts.length > 0)
	    			{
	    				subtitle = parts[parts.length - 1];
	    				// Turns the escape sequences backslash-n and backslash-N into real
	    				// newlines; for example Hello\Nworld becomes two lines.
	    				subtitle = subtitle.replace("\\n", "\n");
	    				subtitle = subtitle.replace("\\N", "\n");
	    			}
	    		}
	    		else if (msg.arg1 == 0)
	    		{
	    			subtitle = (String) msg.obj;
	    		}
	    		else if (msg.arg1 == -1)
	    		{
	    			//clear
	    		}
	    		player.notifyOnSetSubtitle(subtitle);
				return;
            }

            // Reached only for codes no case handles, since each case returns.
            Log.e(TAG, "Unknown message type " + msg.what);
        }
    }
    
    public static void SetLibFolder(String libFolder)
    {
    	LibFfplay.libFolder = libFolder;
    }
    
    /**
     * Maps prio inversely: 0 gives priority 10 and 9 gives 1; values outside 0 to 9 fall outside
     * Thread's 1 to 10 range and make setPriority throw IllegalArgumentException.
     */
    public static void setPrio(int prio)
    {
    	Thread.currentThread().setPriority(10-prio);
    }
    
    public static LibFfplay getInstance()
    {
    	// Locked on the class so concurrent first calls create the player, and load the libraries,
    	// only once.
    	synchronized (LibFfplay.class) {
			if (sInstance == null)
				sInstance = new LibFfplay();
			
			return sInstance;
		}
    }
    
    private LibFfplay() 
    {
       // With libFolder left empty these become /libffmpeg.so and /libffplay.so; System.load needs
       // an absolute path.
       String ffmpegLib = libFolder + "/" + "libffmpeg.so";
       String ffplayLib = libFolder + "/" + "libffplay.so";
       
       System.load(ffmpegLib);
       System.load(ffplayLib);
       
       mAout = new AudioOutput();
       
       initPlayer();
    }

    private void initPlayer()
    {
    	nativeInit();
        nativeSetEventHandler(EventHandler.getInstance());
        nativeSetSubtitleHandler(SubtitleHandler.getInstance());
        Looper looper;
        // Events are delivered on the calling thread's Looper if it has one, otherwise on the main
        // thread.
        if ((looper = Looper.myLooper()) != null) {
            mHandler = new LocalHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mHandler = new LocalHandler(this, looper);
        } else {
            mHandler = null;
        }

        EventHandler.getInstance().addHandler(mHandler);
    }
    
    /**
     * Native teardown comes first; clearing sInstance makes the next getInstance run the
     * constructor and initPlayer again.
     */
    public void deinit()
    {
    	nativeDeinit();
    	EventHandler.getInstance().removeHandler(mHandler);
    	sInstance = null;
    }
   
    @Override    
    public long getCurrentPosition() {
        return nativeGetCurrentPosition();
    }
    
	@Override
    public long getDuration() {
        return nativeGetDuration();
    }
    
    /**
     * Touches only Java state: queued events are dropped and the cached size returns to 0, while
     * the native player is left as it is.
     */
    @Override
    public void reset() {
    	mHandler.removeCallbacksAndMessages(null);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public boolean isPlaying() {
        return nativeIsPlaying();
    }
    
    @Override
    public void pause() throws IllegalStateException {
        nativePause();
    }
    
	@Override
    public void prepareAsync() throws IllegalStateException {
        nativPrepareAsync();
    }
	
	@Override
    public void release() {
        // Pending events are dropped; the handler stays set, so reset still works and deinit
        // removes it from the event handler list.
        mHandler.removeCallbacksAndMessages(null);
        
        // Listeners are cleared after the queue is emptied, then the native side lets go of the
        // surface.
        resetListeners();
        nativeDetachSurface();
    }
	
	@Override
    public void seekTo(long msec) throws IllegalStateException {
        nativeSeekTo(msec);
    }
	
	@Override
    public void setDataSource(String path) throws IOException,
    IllegalArgumentException, SecurityException, IllegalStateException {
		mDataSource = path;
        nativeSetDataSource(path);
    }
	
	/**
	 * A null holder detaches by passing a null surface; the keep-screen-on flag is then applied to
	 * the new holder.
	 */
	@Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        nativeAttachSurface(surface);
        updateSurfaceScreenOn();
    }
	
	@Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Acts only on a change; the flag is stored even without a holder and applied when
        // setDisplay later supplies one.
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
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
    public void start() throws IllegalStateException {
        nativeStart();
    }
	
	@Override
    public void stop() throws IllegalStateException {
        nativeStop();
    }
	
	@Override
    public String getDataSource()
	{
		return mDataSource;
	}
	
	private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
        }
    }
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
	}
	private native void nativeSetDataSource(String path);
	
	private native void nativPrepareAsync();
	
	private static native void nativeInit();

	private native void nativeSetEventHandler(EventHandler handler);
	
	private native void nativeSetSubtitleHandler(SubtitleHandler handler);

    private native void nativeDetachEventHandler();
    
    private native void nativeDetachSubtitleHandler();

    private native void nativeAttachSurface(Surface surface);
    
    private native void nativeDetachSurface();
    
    private native void nativeStartPlay(long offset);

    private native void nativeStart();
        
    private native void nativeStop();
    
    private native boolean nativeIsPlaying();
    
    private native void nativePause();
    
    private native long nativeGetCurrentPosition();
    
    private native long nativeGetDuration();
    
    private native void nativeSeekTo(long msec);

    private static native void nativeDeinit();
    
	/**
	 * These static methods need an instance to exist first, because mAout is only created in the
	 * constructor.
	 */
	public static void playAudio(short [] buffer, int size)
	{
		mAout.playShort(buffer, size);
	}
	
	public static int initAout(int freq, int channel, int format, int size)
	{
		Log.d(TAG, "Opening the java audio output");
		// Returns whatever AudioOutput.init returns for these settings.
		return mAout.init(freq, channel, format, size);
	}
	
	public static void pauseAout()
	{
		Log.d(TAG, "Pausing the java audio output");
		mAout.pause();
	}
	
	public static void closeAout()
	{
		Log.d(TAG, "Closing the java audio output");
		mAout.release();
	}
	
}
