/*
 * Wraps a native ffplay-based player behind MediaPlayerInterface and builds its own view tree
 * inside the caller's holder: a RelativeLayout holding a surface container and a bottom-aligned
 * subtitle text view. Playback is tracked by an int state; each public control either acts on the
 * player at once or records the intent (start, seek position) for the prepared listener to apply.
 * Starting needs both a requested URL and a live surface. setDataSourceAndPlay stores the URL and
 * returns early when no surface exists, surfaceCreated replays the stored request once a surface
 * arrives, and surfaceDestroyed saves the position and stops. Native callbacks update the state,
 * video size and subtitle text, and report numeric events to the MediaEventCallback, holding back
 * the prepared and start events while buffering.
 */
package com.belravex.player.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belravex.player.async.HttpAgentCallback;
import com.belravex.player.util.PlayerLog;

import java.io.IOException;

import org.welnorel.ffplay.IMediaPlayer;
import org.welnorel.ffplay.LibFfplay;

class FfplayMediaPlayer implements MediaPlayerInterface {
	public static boolean FfplayEglSupport = true;
    // 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 7 released, -1 error
    private volatile int mPlayerState;
    /**
     * Tells onPrepared whether to move on to playing. The constructor, setDataSourceAndPlay and an
     * early resume set it; an early pause clears it.
     */
    private boolean mStartWhenPrepared;	
    /**
     * Position for onPrepared to seek to, reset to 0 once applied; zero means no pending seek. It
     * is filled by setDataSourceAndPlay, by setTime before prepare, and by surfaceDestroyed with
     * the current position so a recreated surface resumes there.
     */
    int mSeekWhenPrepared;
    /**
     * Cached duration; -1 means not read yet for the current stream.
     */
    private long mDuration;
    
    /**
     * One instance of each listener is created in the constructor, registered with the native
     * player there, and detached again in destroy.
     */
    private MyOnBufferingUpdateListener mMyOnBufferingUpdateListener;
    private MyOnCompletionListener mMyOnCompletionListener;
    private MyOnErrorListener mMyOnErrorListener;
    private MyOnInfoListener mMyOnInfoListener;
    private MyOnPreparedListener mMyOnPreparedListener;
    private MyOnSeekCompleteListener mMyOnSeekCompleteListener;
    private MyOnVideoSizeChangedListener mMyOnVideoSizeChangedListener;
    private MyOnSetSubtitleListener mMyOnSetSubtitleListener;
    
    /**
     * Set in the constructor and nulled by destroy; most methods do nothing once it is null.
     */
    LibFfplay mMediaPlayer = null ;
    private static final String TAG = "FfplayPlayer";
    private Context mContext = null;
    private MediaEventCallback mediaEventCallback=null;    

    /**
     * The only child this class adds to mViewHolder; changeVideoSize and setVideoRegion resize and
     * move the video by rewriting its layout params.
     */
    private RelativeLayout mPlayerArea = null;
    private FrameLayout mSurfaceContainer = null;
    private FrameLayout mViewHolder = null;
    private SurfaceView mSurfaceView = null;
    private TextView mSubtiteView = null;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; read and written under
     * SYNC_STRING.
     */
    SurfaceHolder mSurfaceHolder = null;
    /**
     * The four region fields stay -1 until a region is given; changeVideoSize uses them only when
     * width and height are both positive, otherwise the holder's size.
     */
    private int region_x = -1;
    private int region_y = -1;
    private int region_w = -1;
    private int region_h = -1;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;    
    // display mode: 0 scale to fit, 2 16:9, 3 4:3, 4 original size, 5 2.35:1
    private int mCurrentSize = 0;
    /**
     * True between the buffering-start and buffering-end info events; it gates the percent reports
     * and defers the prepared notification.
     */
    private boolean isBuffering = false;
    /**
     * Set by onPrepared when it runs during buffering, so the buffering-end handler sends the
     * held-back events 112 and 106 instead.
     */
    private boolean skipOnprepareNotifyWhileBuffering = false;
    
    /**
     * Last requested URL before any agent rewrite, kept so surfaceCreated can replay it; destroy
     * clears it.
     */
    String url_to_play = null;
    
    /**
     * Set by stop just before stopping, so the completion and error caused by a deliberate stop
     * are not reported; a new prepare clears it.
     */
    private boolean skip_complete_message = false;
    /**
     * Position captured at the first error; getTime returns it while the state is -1.
     */
    private int timeWhenErrorOccer = 0;
    private boolean mSeekable = true;
    
    /**
     * Remembered with url_to_play so a replay from surfaceCreated goes through the agent in the
     * same way.
     */
    boolean mUseAgent = false;
    HttpAgentCallback mHttpAgentCallback = null;    
        
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback(){
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        	PlayerLog.info(TAG, "surfaceChanged" +width+" "+ height);
       	   mMediaPlayer.setDisplay(holder);
        }
        public void surfaceCreated(SurfaceHolder holder){
        	PlayerLog.info(TAG, "surfaceCreate");   
        	if(mMediaPlayer == null){           		
        		PlayerLog.info(TAG, "mMediaPlayer is null");           		
        	}else{
	        	// The display is handed to the player before taking the lock; the lock only guards
	        	// the stored holder and URL.
	        	mMediaPlayer.setDisplay(holder);        	
	        	synchronized (SYNC_STRING) {    
	        		PlayerLog.debug(TAG, "surfaceCreated SYNC_STRING");
	        		// Storing the holder under the lock lets setDataSourceAndPlay see it and
	        		// proceed past its surface check.
	        		mSurfaceHolder = holder;            			            		   
	        		// With no request pending, the surface is just kept for a later
	        		// setDataSourceAndPlay.
	        		if(url_to_play == null){
	        			PlayerLog.debug(TAG, "surfaceCreated SYNC_STRING inner");
	        			return;
	        		}    	            				          	
	            }
	        	PlayerLog.debug(TAG, "surfaceCreated SYNC_STRING end");
	        	// Replays the last request from the saved position, outside the block because
	        	// setDataSourceAndPlay takes the same lock itself.
	        	setDataSourceAndPlay(url_to_play, mUseAgent, mSeekWhenPrepared);
        	}
        }
        public void surfaceDestroyed(SurfaceHolder holder){
        	PlayerLog.debug(TAG, "surfaceDestroyed");
        	if(mMediaPlayer != null){      		
        		// Position is saved before stop so the replay resumes there: destroyed at 42000
        		// gives mSeekWhenPrepared 42000, which onPrepared seeks to.
        		mSeekWhenPrepared = (int)mMediaPlayer.getCurrentPosition();
        		stop();
        	} 
        	synchronized (SYNC_STRING) {
        		PlayerLog.debug(TAG, "surfaceDestroyed SYNC_STRING");
        		// Clearing the holder makes setDataSourceAndPlay return early until a new surface
        		// is created.
        		mSurfaceHolder = null;
        	}
        	PlayerLog.debug(TAG, "surfaceDestroyed SYNC_STRING end");
        }
    };
    
    /**
     * Sizes and centres the player area within the region, or within the holder when no region is
     * set. Example with mode 0, a 1920x1080 view and 640x480 video: the view ratio 1.78 exceeds
     * the video ratio 1.33, so width becomes 1.33*1080 = 1440 and height stays 1080, giving a left
     * margin of (1920-1440)/2 = 240 and a top margin of 0.
     */
    private void changeVideoSize(){
    	int view_w = 0;
    	int view_h = 0;
    	int margin_w = 0;
    	int margin_h = 0;
    	// Margins start at the region's offset, so the centring offsets added later stay relative
    	// to the region.
    	if(this.region_w > 0 && this.region_h > 0){
    		margin_w = this.region_x;
    		margin_h = this.region_y;
        	view_w = this.region_w;    		
        	view_h = this.region_h;
    	}else{
    		view_w = mViewHolder.getWidth();
    		view_h = mViewHolder.getHeight();
    	}
    	int player_width = getVideoWidth();
    	int player_height = getVideoHeight();    	
    	PlayerLog.debug(TAG, "mVideoWidth=" + player_width + " mVideoHeight=" + player_height);      	    	
    	PlayerLog.debug(TAG, "changeSurfaceSizeInternal dw " + view_w + "dh " + view_h + " mode=" + mCurrentSize);
        // A zero dimension would make the aspect ratios below meaningless, so the layout is left
        // untouched.
        if(view_w * view_h == 0){
            PlayerLog.warn(TAG, "Invalid surface size");
            return;
        }
        int width = view_w;
        int height = view_h;        
        switch (mCurrentSize) {
		// Mode 0 keeps the video's own ratio; until the video size is known, the full view size is
		// used.
		case 0:
            if (player_width > 0 && player_height > 0) {
            	double view_aspect_ratio = (double)view_w / view_h;
            	double video_aspect_ratio = (double)player_width / player_height;
                // A view narrower than the content keeps full width and shrinks the height;
                // otherwise it keeps full height and shrinks the width.
                if (view_aspect_ratio < video_aspect_ratio) {
                    height = (int)(view_w / video_aspect_ratio);
                } else {
                    width = (int)(video_aspect_ratio * view_h);
                }
            }
			break;		
		// Modes 2, 3 and 5 force a fixed ratio whatever the video size is, using the same fit rule
		// as mode 0.
		case 2:
        	{
            	double view_aspect_ratio = (double)view_w / view_h;
            	double video_aspect_ratio = 16.0 / 9;
                if (view_aspect_ratio < video_aspect_ratio) {
                    height = (int)(view_w / video_aspect_ratio);
                } else {
                    width = (int)(video_aspect_ratio * view_h);
                }
        	}
			break;
		case 3:
			{
            	double view_aspect_ratio = (double)view_w / view_h;
            	double video_aspect_ratio = 4.0 / 3;
                if (view_aspect_ratio < video_aspect_ratio) {
                    height = (int)(view_w / video_aspect_ratio);
                } else {
                    width = (int)(video_aspect_ratio * view_h);
                }
        	}
			break;
		case 5:
			{
            	double view_aspect_ratio = (double)view_w / view_h;
            	// Example: a 1920x1080 view has ratio 1.78 < 2.35, so height = 1920/2.35 = 817 and
            	// the top margin grows by (1080-817)/2 = 131.
            	if (view_aspect_ratio < 2.35){
        			height = (int)(view_w / 2.35);
        		}else{
        			width = (int)(2.35 * view_h);
        		}
            }
			break;
		// Mode 4 uses the raw video pixels; a video larger than the view yields negative margins
		// from the centring step.
		case 4:
            if (player_width > 0 && player_height > 0) {
                width = player_width;
                height = player_height;
            }
			break;
		// Any other mode keeps the full view size.
		default:
			break;
		}
        // Integer halving of the spare space centres the area; an odd remainder leaves the extra
        // pixel at the right or bottom.
        margin_w += (view_w - width)/2;
        margin_h += (view_h - height)/2;
        PlayerLog.debug(TAG, "changeSurfaceSizeInternal final width/height=" + width + "/" + height + "margin_w/margin_h=" + margin_w + "/" + margin_h);        
        
    	FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)mPlayerArea.getLayoutParams();        
    	// A size equal to the holder becomes MATCH_PARENT, so the area keeps following the holder.
    	if(width == mViewHolder.getWidth() && height == mViewHolder.getHeight()){
    		width = FrameLayout.LayoutParams.MATCH_PARENT;
    		height = FrameLayout.LayoutParams.MATCH_PARENT;
    	}
        p.width = width;
        p.height = height;
        p.leftMargin = margin_w;
        p.topMargin = margin_h;    	
        mPlayerArea.setLayoutParams(p);
        mPlayerArea.requestLayout();                
    }
        
    @Override
    public void destroy(boolean force) {
        if(mMediaPlayer != null){
        	PlayerLog.debug(TAG, "destroy in");
     	   stop();
     	   mMediaPlayer.setOnBufferingUpdateListener(null);
     	   mMediaPlayer.setOnCompletionListener(null);
     	   mMediaPlayer.setOnErrorListener(null);
     	   mMediaPlayer.setOnInfoListener(null); 
     	   mMediaPlayer.setOnPreparedListener(null);
     	   mMediaPlayer.setOnSeekCompleteListener(null);
     	   mMediaPlayer.setOnVideoSizeChangedListener(null); 
     	   mMediaPlayer.setOnSetSubtitleListener(null);     	   
     	   mMediaPlayer.deinit();
           mMediaPlayer = null;
           PlayerLog.debug(TAG, "destroy mMediaPlayer.release()");
           mPlayerState = 7;
           url_to_play = null;
           mViewHolder.removeView(mPlayerArea);
           mViewHolder = null;
           PlayerLog.debug(TAG, "destroy mViewHolder.removeView(mSurfaceView)");
        }

    }
    @Override
    public int getDisplayMode() {       
        return mCurrentSize;
    }    
    @Override
    public long getLength(){
    	long ret = 0;
    	if(mMediaPlayer == null) return ret;
    	if(mPlayerState == 2 
    		|| mPlayerState == 3
    		|| mPlayerState == 4){  		
    		if(mDuration > 0){
    			ret = mDuration;
    		}else{
    			mDuration = mMediaPlayer.getDuration();
    			PlayerLog.info(TAG, "mDuration is "+mDuration);
    			ret = mDuration;
    		}	
    	}
    	else{
    		mDuration = -1;
			ret = mDuration;
    	}
    	return ret;
    }
    
    @Override
    public long getTime(){
    	long ret = 0;
    	if(mMediaPlayer == null) return ret;
    	if(mPlayerState == 2
    		|| mPlayerState == 3
    		|| mPlayerState == 4){    		
    		ret = mMediaPlayer.getCurrentPosition();
    	}
    	else if(mPlayerState == -1){
    		if(timeWhenErrorOccer > 0){
    			ret = timeWhenErrorOccer;
    		}
    	}    	
    	return ret;
    }

    @Override
    public MediaPlayerType getType() {
        return MediaPlayerType.INSTANCE_FFPLAY;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public boolean isPaused() {
        return !mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isPlaying() {
    	boolean ret = false;
    	if(mMediaPlayer == null) return ret;
    	if(mPlayerState == 2 
     		|| mPlayerState == 3
     		|| mPlayerState == 4){        	
        	ret = mMediaPlayer.isPlaying();
    	}
        return ret;
    }
   
    @Override
    public boolean isSeekable(){
    	return mSeekable;
    }
    
    @Override
    public void pause(){
    	if(mMediaPlayer != null){
    		PlayerLog.debug(TAG, "pause called in state "+mPlayerState);
    		if(mPlayerState == 4 ){
    			// already paused
    		}else if(mPlayerState == 3 || mPlayerState == 5){
    			mMediaPlayer.pause();
    			mPlayerState = 4;
    		}else{
    			mStartWhenPrepared = false;
    		}
    	}
    }
    
    @Override
    public void resume(){    	
    	if(mMediaPlayer != null){   
    		PlayerLog.debug(TAG, "play called in state "+mPlayerState);
    		if(mPlayerState == 2 || mPlayerState == 4 || mPlayerState == 5){
    			mMediaPlayer.start();
    			mPlayerState = 3;
    		}else{
    			mStartWhenPrepared = true;
    		}
    	}
    }
    
    @Override
    public void setDataSourceAndPlay(String url, boolean useAgent, long start_pos){
    	if(url == null || url.length() == 0) return;
 	   	String real_url = url;
 	   	// The agent rewrites the URL only when a callback is set and the caller asked for it.
 	   	if(mHttpAgentCallback != null && useAgent){		   
 	   		real_url = mHttpAgentCallback.startAgent(url);
 	   	}
 	   	PlayerLog.debug(TAG, "setDataSourceAndPlay real_url:"+real_url+" useAgent:"+useAgent+" offset:"+start_pos);
        try{
        	mSeekWhenPrepared = (int)start_pos;
     	   // The original URL is stored, not real_url, so a replay passes through the agent again.
     	   url_to_play = url;
     	   mUseAgent = useAgent;
     	   mStartWhenPrepared = true;  
     	   isBuffering = false;
     	   skipOnprepareNotifyWhileBuffering = false;
     	   timeWhenErrorOccer = 0;
     	   // Duration and size are cleared so values from the previous stream do not reach
     	   // getLength or changeVideoSize.
     	   mDuration = -1;
     	   mVideoWidth = 0;
     	   mVideoHeight = 0;
           if(mMediaPlayer != null){        	   
        	   mMediaPlayer.stop();
        	   mPlayerState = 0;
        	   synchronized (SYNC_STRING) {      
        		   PlayerLog.debug(TAG, "setDataSourceAndPlay SYNC_STRING");
        		   if(mSurfaceHolder == null) {            			
        			   PlayerLog.debug(TAG, "setDataSourceAndPlay SYNC_STRING return");
        			   return;
        		   }
        		   // Source and display are set inside the lock, so the holder checked above
        		   // cannot be cleared by surfaceDestroyed before it is used.
        		   mMediaPlayer.setDataSource(real_url);
        		   mMediaPlayer.setDisplay(mSurfaceHolder);
        	   }         	   
        	   PlayerLog.debug(TAG, "setDataSourceAndPlay SYNC_STRING end");        	   
        	   // prepareAsync returns at once; the pending seek and start are applied in
        	   // onPrepared.
        	   mMediaPlayer.prepareAsync();        	   
        	   mPlayerState = 1;
        	   // Cleared so completion and errors of the new stream are reported again.
        	   skip_complete_message = false;
           }     
           PlayerLog.debug(TAG, "play url end ");	
        }
        catch (IllegalArgumentException e){
           // Each failure while setting up is reported as event 109 with no bundle, unlike the
           // error listener, which attaches a type.
           e.printStackTrace();
           mediaEventCallback.onPlayEvent(109, null);
        }
        catch (SecurityException e){
           e.printStackTrace();
           mediaEventCallback.onPlayEvent(109, null);
        }
        catch (IllegalStateException e){
           e.printStackTrace();
           mediaEventCallback.onPlayEvent(109, null);
        }
        catch (IOException e){
           e.printStackTrace();
           mediaEventCallback.onPlayEvent(109, null);
        }
    }
    
    @Override
    public void setDisplayMode(int mode, boolean preview) {
        mCurrentSize = mode;
        if (preview) {
        	changeVideoSize();
        }
    }
    
    @Override
    public void setHttpAgentCallback(HttpAgentCallback httpAgentCallback){
    	mHttpAgentCallback = httpAgentCallback;
    }
    
    @Override
    public void setTime(long time){
    	 if(mMediaPlayer != null){
     		 PlayerLog.debug(TAG, "setTime called in state:"+mPlayerState +"seek time:"+time);
     		 if(mPlayerState == 2 
     				|| mPlayerState == 3 
     				|| mPlayerState == 4 
     				|| mPlayerState == 5){
     			 mMediaPlayer.seekTo((int)time);
     		 }
     		 else{
     			 mSeekWhenPrepared = (int)time;
     		 }
     	 }
    }

    @Override
    public void setVideoRegion(int x, int y, int w, int h){
    	PlayerLog.debug(TAG, "setVideoRegion x" + x + " y "+y + " w " + w + " h " + h); 
    	if(this.region_x == x && this.region_y == y && this.region_w == w && this.region_h == h){
    		PlayerLog.debug(TAG, "setVideoRegion same return");
    		return;    		
    	}
    	this.region_x = x;
    	this.region_y = y;
    	this.region_w = w;
    	this.region_h = h;	
    	
    	FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)mPlayerArea.getLayoutParams();        
    	if(w == mViewHolder.getWidth() && h == mViewHolder.getHeight()){
    		w = FrameLayout.LayoutParams.MATCH_PARENT;
    		h = FrameLayout.LayoutParams.MATCH_PARENT;
    	}
        p.width = w;
        p.height = h;
        p.leftMargin = x;
        p.topMargin = y;    	
        mPlayerArea.setLayoutParams(p);                     
    }
    
    @Override
    public void stop(){    	
    	if(mHttpAgentCallback != null){		   
	   		mHttpAgentCallback.stopAgent();
	   	}
    	if(mMediaPlayer != null){
    		PlayerLog.debug(TAG, "stop called in state "+mPlayerState);
    		try{
	    		if (mPlayerState == 2 || mPlayerState == 1
	    			|| mPlayerState == 3 || mPlayerState == 4
	    			|| mPlayerState == 5){
	    			// Set before stopping so any completion or error produced by the stop itself
	    			// is skipped.
	    			skip_complete_message = true;
	        		mMediaPlayer.stop();
	        		mPlayerState = 0;
		        }	        
    		} catch (IllegalStateException e) {
                e.printStackTrace();                
                mPlayerState = -1;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mPlayerState = -1;                
            }
    	}
    }

    /**
     * Creates and registers the listeners, gets the native player, and builds the area, then the
     * surface container, then the surface view, with the subtitle view on top. An optional
     * viewRect becomes the initial region and the area's layout; otherwise the area fills the
     * holder.
     */
    public FfplayMediaPlayer(Context context, FrameLayout viewHolder, MediaEventCallback callback, Rect viewRect){
        mContext = context;
        mediaEventCallback= callback;        
        mViewHolder = viewHolder;
        
        mMyOnBufferingUpdateListener = new MyOnBufferingUpdateListener();
     	mMyOnCompletionListener = new MyOnCompletionListener();
     	mMyOnErrorListener = new MyOnErrorListener();
     	mMyOnInfoListener = new MyOnInfoListener();
     	mMyOnPreparedListener = new MyOnPreparedListener();
     	mMyOnSeekCompleteListener = new MyOnSeekCompleteListener();
     	mMyOnVideoSizeChangedListener = new MyOnVideoSizeChangedListener();
     	mMyOnSetSubtitleListener = new MyOnSetSubtitleListener();
     	
     	mMediaPlayer = LibFfplay.getInstance();
        mMediaPlayer.setOnBufferingUpdateListener(mMyOnBufferingUpdateListener);
        mMediaPlayer.setOnCompletionListener(mMyOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mMyOnErrorListener);
        mMediaPlayer.setOnInfoListener(mMyOnInfoListener);
        mMediaPlayer.setOnPreparedListener(mMyOnPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mMyOnSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mMyOnVideoSizeChangedListener);
        mMediaPlayer.setOnSetSubtitleListener(mMyOnSetSubtitleListener);

        mPlayerArea = new RelativeLayout(mContext);
        mSurfaceContainer = new FrameLayout(mContext);
        mSurfaceView = new SurfaceView(mContext);  
        mSubtiteView = new TextView(mContext);
        FrameLayout.LayoutParams videolayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        if(viewRect != null){
        	region_x = viewRect.left;
        	region_y = viewRect.top;
        	// Width and height include both edges: left 0 and right 1279 give 1280.
        	region_w = viewRect.right - viewRect.left + 1;
        	region_h = viewRect.bottom - viewRect.top + 1; 
        	videolayout.leftMargin = region_x;
        	videolayout.topMargin = region_y;
        	videolayout.rightMargin = 0;
        	videolayout.bottomMargin = 0;
        	videolayout.width = region_w;
        	videolayout.height = region_h;
        }
        
        mSubtiteView.getPaint().setFakeBoldText(true);
        mSubtiteView.setText("");
        mSubtiteView.setTextSize(30);
        mSurfaceContainer.addView(mSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mPlayerArea.addView(mSurfaceContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams subtitlelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitlelayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Added after the surface container, so the subtitle draws above the video, anchored to
        // the bottom.
        mPlayerArea.addView(mSubtiteView, subtitlelayout);
        mViewHolder.addView(mPlayerArea,videolayout);
         
        // Playback cannot start before this callback reports a surface, since setDataSourceAndPlay
        // needs mSurfaceHolder.
        mSurfaceView.getHolder().addCallback(mSurfaceHolderCallback);
     	mStartWhenPrepared = true;
        mSeekWhenPrepared = 0;
        mDuration = -1;
        mPlayerState = 0;
     		
    }
    
    /**
     * Lock guarding mSurfaceHolder and the url_to_play check between the surface callbacks and
     * setDataSourceAndPlay.
     */
    private static final String SYNC_STRING = "FfplayMediaPlayerSync";
    
    /**
     * Forwards the percent as event 104 only while buffering; updates outside buffering are
     * dropped.
     */
    private class MyOnBufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener{
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			if (isBuffering) {
				Bundle param = new Bundle();
            	param.putInt("percent", percent);
            	mediaEventCallback.onPlayEvent(104, param);
            }
		}  	
    }
    /**
     * Ignored after an error or a deliberate stop; otherwise moves to the completed state, from
     * which resume and setTime still work, and reports 110.
     */
    private class MyOnCompletionListener implements IMediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(IMediaPlayer mp) {
			
			 PlayerLog.info(TAG, "onCompletion");
			if (mPlayerState == -1 || skip_complete_message) {
				PlayerLog.debug(TAG, "skip onCompletion");				
			} else {
				mPlayerState = 5;
				mediaEventCallback.onPlayEvent(110,
						null);
			}
		}
    }
    /**
     * Acts only on the first error: it captures the position and moves to -1, so later errors and
     * completions are ignored. After a deliberate stop nothing is reported. Otherwise event 109
     * carries a type: what 256 with extra 0 selects 300204, anything else 300202.
     */
    private class MyOnErrorListener implements IMediaPlayer.OnErrorListener{
    	 
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			PlayerLog.info(TAG, "onError what=" + what + " extra=" + extra);
        	PlayerLog.info(TAG, "onError mPlayerState=" + mPlayerState);
        	
			if ( mPlayerState == -1 ) {
				// error already reported
			} else {
				mPlayerState = -1;
				timeWhenErrorOccer = (int)mp.getCurrentPosition();				
				if (skip_complete_message) {
					// stopped on purpose, nothing to report
				}	
				else {
					Bundle param = new Bundle();
					if( 256 == what && 0 == extra)
					{
						param.putInt("type",300204);
					}
					else
					{
						param.putInt("type",300202 );
					}
				
					mediaEventCallback.onPlayEvent(
							109, param);
				}
				
			}
			return true;
		}
    }
    /**
     * Codes 701 and 702 toggle buffering and report 103 or 105; 801 reports 111; any other code is
     * only logged. It always returns false.
     */
    private class MyOnInfoListener implements IMediaPlayer.OnInfoListener{
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch(what){
            case 701:
            {
            	PlayerLog.debug(TAG, "MEDIA_INFO_BUFFERING_START");   
            	isBuffering = true;            	
            	mediaEventCallback.onPlayEvent(103,null);
            }
            break;
            case 702:
            {
            	PlayerLog.debug(TAG, "MEDIA_INFO_BUFFERING_END");
            	isBuffering = false;            	
            	mediaEventCallback.onPlayEvent(105,null);
            	// deliver the prepared/start notifications held back while buffering
            	if(skipOnprepareNotifyWhileBuffering){
            		mediaEventCallback.onPlayEvent(112,null);
            		mediaEventCallback.onPlayEvent(106,null);
            		skipOnprepareNotifyWhileBuffering = false;
            	}
            }
            break;
            case 801:
            {
            	mediaEventCallback.onPlayEvent(111, null);
            }
            break;
            default:
            {
            	PlayerLog.debug(TAG, "onInfo what "+what+" extrat "+extra);
            }
            break;
            }
			return false;
		}   	
    }
    /**
     * Moves to prepared, takes the video size when both dimensions are positive, and relays out.
     * It reports 112 now or defers it while buffering, applies and clears a pending seek, and, if
     * asked to start, marks the state as playing and reports 106 unless deferred.
     */
    private class MyOnPreparedListener implements IMediaPlayer.OnPreparedListener{
		@Override
		public void onPrepared(IMediaPlayer mp) {
			PlayerLog.debug(TAG, "onPrepared mSeekWhenPrepared "+mSeekWhenPrepared+" mStartWhenPrepared "+mStartWhenPrepared);	
			mPlayerState = 2;
			if(mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0){
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				// The surface buffer is fixed to the video size; scaling to the screen comes from
				// the area size set by changeVideoSize.
				mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			}			
			PlayerLog.debug(TAG, "onPrepared video size: " + mVideoWidth + "/" + mVideoHeight);
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				changeVideoSize();
            }
			
			if(isBuffering){
				skipOnprepareNotifyWhileBuffering = true;
			}else{
				mediaEventCallback.onPlayEvent(112,null);
			}
			
			// Because zero means no pending seek, a requested start position of 0 needs no seek.
			if (mSeekWhenPrepared != 0) {
                PlayerLog.debug(TAG, "onPrepared seekTo " + mSeekWhenPrepared);
                mMediaPlayer.seekTo(mSeekWhenPrepared);                
                mSeekWhenPrepared = 0;
            }
            if(mStartWhenPrepared){
            	PlayerLog.debug(TAG, "onPrepared start");
            	mPlayerState = 3;                
                if(skipOnprepareNotifyWhileBuffering == false){
                	mediaEventCallback.onPlayEvent(106,null);
                }
            }
		}    	
    }
    private class MyOnSeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener{
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			PlayerLog.info(TAG, "onSeekComplete");
		}    	
    }
    
    /**
     * Non-empty text is coloured white over its whole length; an empty string clears the view.
     */
    private class MyOnSetSubtitleListener implements IMediaPlayer.OnSetSubtitleListener {  
    	@Override
		public void onSetSubtitle(IMediaPlayer mp, String subtitle) {
			PlayerLog.info(TAG, "onSetSubtitle"+subtitle); 
			if(subtitle.length() > 0){
				Spannable sSubtitle = Spannable.Factory.getInstance().newSpannable(subtitle);
				sSubtitle.setSpan(new ForegroundColorSpan(Color.WHITE),0,sSubtitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mSubtiteView.setText(sSubtitle); 
			}else{
				mSubtiteView.setText(subtitle);
			}			
		}
    }
    
    /**
     * Relays out only when the size actually changes to positive dimensions, so repeated reports
     * of the same size do nothing.
     */
    private class MyOnVideoSizeChangedListener implements IMediaPlayer.OnVideoSizeChangedListener{
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			PlayerLog.info(TAG, "onVideoSizeChanged"+width +" "+ height); 
			
			if( (mVideoWidth != width || mVideoHeight != height) && (height > 0) && (width > 0)){
				mVideoWidth = width;
				mVideoHeight = height;
				mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				changeVideoSize();
			}			         
		}     
    }
}
