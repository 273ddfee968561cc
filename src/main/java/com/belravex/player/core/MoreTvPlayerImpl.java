package com.belravex.player.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import com.belravex.httpagent.AgentParams;
import com.belravex.httpagent.HttpAgentInfoListener;
import com.belravex.httpagent.HttpAgentManager;
import com.belravex.player.MediaPlayer2;
import com.belravex.player.PlayerConfig;
import com.belravex.player.PlayerFactory;
import com.belravex.player.async.HttpAgentCallback;
import com.belravex.player.async.PlaylistParser;
import com.belravex.player.async.UrlParams;
import com.belravex.player.util.LoadTimeoutTimer;
import com.belravex.player.util.PlayerLog;
import com.belravex.player.util.SpeedCounter;
import com.belravex.player.state.PlayerState;
import com.belravex.security.Security;
import com.belravex.subtitle.SubtitleItem;
import com.belravex.subtitle.ExternalSubtitle.SubtitleCallback;
import com.belravex.videoparser.model.MediaInfo;
import com.belravex.videoparser.model.TimePoint;

import java.util.ArrayList;
import java.util.Map;

/**
 * Wraps a MediaListPlayer backend, adding the skip-head/tail logic, the load timeout timer and
 * position/state reports to PlayerFactory.
 */
public class MoreTvPlayerImpl implements MediaPlayer2 {

	private static final String TAG = "AbsMoreTvPlayer";
	
	MediaListPlayerInterface currentBackend = null;

	private SpeedCounter speedCounter = null;
	private HttpAgentInfoListener agentInfoListener = null;
	private HttpAgentCallback mProxyWapper = null;
	
	private MediaEventCallback moretvPlayerMediaEventCallback = null;
	
	
	private boolean isUseSkipHeadTail = true;
	private boolean showSkipHeadPrompt = false;
	private boolean isAlrealyShowSkipTailPrompt = false;
	private boolean isAlreadySkipTail = false;
	private boolean isCancelSkipTail = false;
	private long skipTailPromptTime = 6000;
	private long headpoint = 0;
	private long tailpoint = 0;
	
	private LoadTimeoutTimer loadAction = null;

	private long start_play_timeout = 30000;
	private long playing_timeout = 60000;
	
	private long timeout_fromUrl = -1;

	/**
	 * PlayerConfig.forceThirdPartyPlayer overrides the requested type. The ProxyWapper is always
	 * handed to the backend, but the agent info listener is registered only when the agent is
	 * enabled and available.
	 */
	public MoreTvPlayerImpl(PlayerType type, Context ctx, FrameLayout videoCtr,
			MediaEventCallback cb, Rect rect) {

		if (PlayerConfig.forceThirdPartyPlayer) {
			type = PlayerType.THRID_PARTY_PLAYER;
		}

		speedCounter = new SpeedCounter();
		mProxyWapper = new ProxyWapper();
		if (PlayerConfig.useHttpAgent) {
			  if (HttpAgentManager.getInstance().isAvailable()) {
                  agentInfoListener = new AgentInfoListener();
                  HttpAgentManager.getInstance().setInfoListener(agentInfoListener);
                  HttpAgentManager.getInstance().configure(PlayerConfig.httpAgentOption);
              }		
		}

		speedCounter.start();

		// The wrapper callback has to exist before the backend is built, because the backend
		// receives it. mPlayTimeoutCallback is already set here, since field initializers run
		// before the constructor body.
		moretvPlayerMediaEventCallback = new MoreTvMediaEventCallback(cb);
		loadAction = new LoadTimeoutTimer(mPlayTimeoutCallback);

		PlayerLog.info(TAG, "request player type " + type);

		MediaPlayerType backendType = MediaPlayerType.INSTANCE_SYS;
		switch (type) {
		case THRID_PARTY_PLAYER:
			backendType = PlayerConfig.thirdPartyPlayerType;
			break;
		case SOHU_ONLY_PLAYER:
			backendType = MediaPlayerType.INSTANCE_SOHU;
			break;
		case NATIVE_PLAYER:
			backendType = MediaPlayerType.INSTANCE_SYS;
			break;
		}
		
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1){
			audioManager=(AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
			afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
				}
			};
			audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);			
		}
		
		currentBackend = new MediaListPlayer(backendType, ctx, videoCtr,
				moretvPlayerMediaEventCallback, rect);
		
		
		currentBackend.setHttpAgentCallback(mProxyWapper);
	}
	
	    private class MyPlayListParser extends PlaylistParser 
	    {

	    	@Override
	    	public void onParseResule(MediaList list) 
	    	{
	    		if(currentBackend!=null)
	    		{
	    			currentBackend.playMediaList(list);
	    		}
	    	}
	    }

	/**
	 * The prompt branch is tested first, so the skip fires only on a later call after the prompt.
	 * For example, with tailpoint 1,800,000 and a 6000 ms window, the prompt comes at 1,794,000 or
	 * later, and the skip comes at 1,800,000 or later on a following poll.
	 */
	private void checkTail(long time) {

		if (currentBackend != null) {
			if (!isCancelSkipTail && !isAlrealyShowSkipTailPrompt
					&& tailpoint - time <= skipTailPromptTime) {
				showSkipTailPrompt();
				isAlrealyShowSkipTailPrompt = true;
			} else if (time >= tailpoint && !isAlreadySkipTail
					&& !isCancelSkipTail) {
				isAlreadySkipTail = true;
				skipTail();
			}
		}
	}

	private void showSkipTailPrompt() {
		if (isUseSkipHeadTail && moretvPlayerMediaEventCallback != null) {
			PlayerLog.info(TAG, "show skip tail prompt!");
			moretvPlayerMediaEventCallback.onPlayEvent(
					301, null);
		}
	}

	/**
	 * Event 110 passes through MoreTvMediaEventCallback, which cancels the load timer before
	 * forwarding it.
	 */
	private void skipTail() {
		PlayerLog.info(TAG, "skip tail!");
		stop();
		if (moretvPlayerMediaEventCallback != null) {
			moretvPlayerMediaEventCallback.onPlayEvent(
					110, null);
		}
	}

	@Override
	public void destroy() {
		if (currentBackend != null) {
			currentBackend.destroy(true);
			currentBackend = null;
		}

		if (loadAction != null) 
		{
			loadAction.release();
		}

		if (speedCounter != null) {
			speedCounter.release();
			speedCounter = null;
		}
		
		moretvPlayerMediaEventCallback  = null;
		mPlayTimeoutCallback =null;

		if (audioManager != null) {
			audioManager.abandonAudioFocus(afChangeListener);
		}
		
		if (PlayerConfig.useHttpAgent) {
			HttpAgentManager.getInstance().setInfoListener(null);
			agentInfoListener = null;
		}
	}

	public void enableSkipTitleTail(boolean enabled) {
		isUseSkipHeadTail = enabled;
	}

	public long getAverageSpeed() {
		return speedCounter == null ? 0 : speedCounter.getAverageSpeed();
	}

	/**
	 * Tail skipping happens only while someone polls this method during playback; there is no
	 * timer behind it. The position is reported in whole seconds, so 95,400 ms is reported as 95.
	 */
	@Override
	public long getCurrentTime() {
		long ret = 0;
		if (currentBackend != null) {
			ret = currentBackend.getTime();

			if (PlayerFactory.getInstance() != null) {
				PlayerFactory.getInstance().reportPosition((int) ret/1000);
			}

			if (currentBackend.isPlaying() && isUseSkipHeadTail
					&& tailpoint > 0) {
				checkTail(ret);
			}
		}
		return ret;
	}

	public int getDisplayMode() {
		return currentBackend == null ? 0 : currentBackend.getDisplayMode();
	}

	public long getSpeed() {
		return speedCounter == null ? 0 : speedCounter.getSpeed();
	}

	public double getSpeedJitter() {
		return speedCounter == null ? 0 : speedCounter.getSpeedJitter();
	}

	@Override
	public long getTotalTime() {

		long ret = 0;

		if (currentBackend != null) {
			ret = currentBackend.getLength();
			if (PlayerFactory.getInstance() != null) {
				PlayerFactory.getInstance().reportDuration((int)ret/1000);
			}
		}

		return ret;
	}

	/**
	 * Backend types other than the ones listed here are reported as SOHU_ONLY_PLAYER.
	 */
	@Override
	public PlayerType getType() {

		PlayerType ret = PlayerType.NATIVE_PLAYER;

		if (currentBackend == null) {
			ret = PlayerType.NATIVE_PLAYER;
		} else if (currentBackend.getType() == MediaPlayerType.INSTANCE_SYS) {
			ret = PlayerType.NATIVE_PLAYER;
		} else if (currentBackend.getType() == MediaPlayerType.INSTANCE_B_CYBER
				|| currentBackend.getType() == MediaPlayerType.INSTANCE_FFPLAY) {
			ret = PlayerType.THRID_PARTY_PLAYER;
		} else {
			ret = PlayerType.SOHU_ONLY_PLAYER;
		}

		return ret;
	}

	@Override
	public boolean isPlaying() {
		return currentBackend == null ? false : currentBackend.isPlaying();
	}

	@Override
	public void pause() {

		PlayerLog.info(TAG, "pause start");
		if (currentBackend != null) {
			currentBackend.pause();

			if (PlayerFactory.getInstance() != null) {
				PlayerFactory.getInstance().reportState(PlayerState.PAUSE);
			}

			PlayerLog.info(TAG, "pause end");
		}
	}

	@Override
	public void resume() {

		PlayerLog.info(TAG, "resume start");
		if (currentBackend != null) {
			currentBackend.resume();

			if (PlayerFactory.getInstance() != null) {
				PlayerFactory.getInstance().reportState(PlayerState.RESUME);
			}

			PlayerLog.info(TAG, "resume end");
		}
	}

	/**
	 * A seek into the last skipTailPromptTime before the tail, or a seek back after the prompt was
	 * shown, cancels the automatic skip. It is re-armed only by seeking before the window while no
	 * prompt has been shown. When tailpoint is 0 every seek sets the cancel flag, but checkTail
	 * never runs then.
	 */
	@Override
	public void seekTo(long time) {

		PlayerLog.info(TAG, "seekTo: " + time);

		if (currentBackend != null) {

			if (time > tailpoint - skipTailPromptTime
					|| (isAlrealyShowSkipTailPrompt && time < tailpoint)) {
				isCancelSkipTail = true;
			} else if (isCancelSkipTail && !isAlrealyShowSkipTailPrompt
					&& time < tailpoint - skipTailPromptTime) {
				isCancelSkipTail = false;
			}

			currentBackend.setTime(time);
		}
	}

	public void setBoundary(int x, int y, int width, int height) {

		if (currentBackend != null) {
			currentBackend.setVideoRegion(x, y, width, height);
		}
	}

	public void setCurrentActivity(Activity a) {

	}

	/**
	 * Head/tail points and skip flags are reset for every new source. On the playlist path the
	 * start time is not used, and neither are the head/tail points.
	 */
	@Override
	public void setDataSourceAndPlay(String url, MediaInfo info, long time) {

		boolean usingAgent = info != null ? info.needsAgent() : false;

		if (currentBackend != null) 
		{
			PlayerLog.info(TAG, "setDataSourceAndPlay " + url);
			
			if (url.contains("method=streaming")
					&& url.contains("baidu.com")) {
				url = url.replace("method=streaming", "method=download");
			}

			mProxyWapper.setMediaInfo(info);
			
			tailpoint = 0;
			headpoint = 0;
			showSkipHeadPrompt = false;
			timeout_fromUrl = 0;
			
			speedCounter.reset();
			
			loadAction.start(start_play_timeout);
			
		    if( url.contains("&flag=.hls_mp4") )
		    {
		    	url = url.replace("&flag=.hls_mp4", "");
		    	MyPlayListParser mpp=new MyPlayListParser();
		    	mpp.parseUrl(url);
		    }
		    else
		    {
				if (info != null) {
					ArrayList<TimePoint> list = info.getTimePoints();
					if (list != null) {
						// Time points are in seconds and are stored in ms. If several entries
						// share a type, the last one wins.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).type.equals("head")) {
								headpoint = list.get(i).time * 1000;
								PlayerLog.info(TAG, "headtime:" + headpoint);
							}
							if (list.get(i).type.equals("tail")) {
								tailpoint = list.get(i).time * 1000;
								PlayerLog.info(TAG, "tailtime:" + tailpoint);
							}
						}
	
					}
	
					// NoSuchFieldError is caught for a linked MediaInfo without cdnType/format, so
					// playback still goes ahead.
					try {
						if (info.cdnType == 1) {
							if (info.format.equalsIgnoreCase("m3u8")) {
								Map<String, String> param = UrlParams.parseQuery(url);
								String token = param.get("token");
								String ts = param.get("ts");
								
								// Builds "token=…&ts=…", or whichever one of the two is present,
								// for the agent.
								String para = "";
								if( token != null && token.length() > 0)
								{
									para = "token=" + token;
								}
								if( ts != null && ts.length() > 0)
								{
									if( para.length() > 0)
									{
										para += "&ts="+ts;
									}
									else 
									{
										para = "ts="+ts;
									}
								}
								AgentParams.setParams(para);
							} else {
								url = Security.GetInstance().GetUrl(url,
										Security.ALG_MOGUV_CDN);
								// The URL is rewritten and the agent turned off here, but the
								// https and local m3u8 checks below can turn it back on, so their
								// order matters.
								usingAgent = false;
							}
						}
				
					} catch (NoSuchFieldError e) {
						PlayerLog.error(TAG, e.toString());
					}

				}
				
				isAlreadySkipTail = false;
				isAlrealyShowSkipTailPrompt = false;
				isCancelSkipTail = false;
				
				if(loadAction!=null)
				{
					// timeout_fromUrl is a value in seconds; anything 0 or below falls back to
					// start_play_timeout.
					if( timeout_fromUrl <= 0 )
						loadAction.start(start_play_timeout);
					else
					{
						loadAction.start(timeout_fromUrl*1000);
						PlayerLog.debug(TAG, "set load action time out timer from url " + timeout_fromUrl);
					}
				}	
				
				// The player starts at the head point only when the requested start is earlier
				// than it. The head prompt is then raised on event 112.
				if (isUseSkipHeadTail && headpoint > 0 && headpoint > time) {
					time = headpoint;
					showSkipHeadPrompt = true;
				}
				
				
				if (url.startsWith("https")) {
					PlayerLog
							.debug(TAG, "use agent when it is https");
					usingAgent = true;
				}
				
				if (url.startsWith("/") && url.endsWith("m3u8")) {
					PlayerLog.debug(TAG, "use agent when it is local m3u8");
					usingAgent = true;
				}
				
				currentBackend.setDataSourceAndPlay(url, usingAgent, time);
		    }
			PlayerLog.info(TAG, "setDataSourceAndPlay end");
		}
	}

	@Override
	public void setDisplayMode(int mode, boolean preview) {

		PlayerLog.info(TAG, "setDisplayMode: " + mode);

		if (currentBackend != null) {
			currentBackend.setDisplayMode(mode, preview);
		}
	}

	/**
	 * The new values take effect the next time the timer is started; a timer that is already
	 * running keeps its old timeout.
	 */
	@Override
	public void setPlayTimeout(long playtimeout, long bufferingtimeout) {

		start_play_timeout = playtimeout;
		playing_timeout = bufferingtimeout;
	}

	public void setSubtitleOne(SubtitleItem item, SubtitleCallback callback) {

		if (currentBackend != null) {
			currentBackend.setSubtitleOne(item, callback);
		}
	}

	public void setSubtitleOne(String url, long delay, SubtitleCallback callback) {

		if (currentBackend != null) {
			currentBackend.setSubtitleOne(url, delay, callback);
		}
	}

	public void setSubtitleOneDelay(long delay) {

		if (currentBackend != null) {
			currentBackend.setSubtitleOneDelay(delay);
		}
	}

	public void setSubtitleTwo(SubtitleItem item, SubtitleCallback callback) {

		if (currentBackend != null) {
			currentBackend.setSubtitleTwo(item, callback);
		}
	}

	public void setSubtitleTwo(String url, long delay, SubtitleCallback callback) {

		if (currentBackend != null) {
			currentBackend.setSubtitleTwo(url, delay, callback);
		}
	}

	public void setSubtitleTwoDelay(long delay) {
		if (currentBackend != null) {
			currentBackend.setSubtitleTwoDelay(delay);
		}
	}

	@Override
	public void stop() {

		PlayerLog.info(TAG, "stop start");
		if (currentBackend != null) {
			currentBackend.stop();

			if (PlayerFactory.getInstance() != null) {
				PlayerFactory.getInstance().reportState(PlayerState.STOP);
			}

			PlayerLog.info(TAG, "stop end");
		}
	}

	/**
	 * Throws UnsupportedOperationException when the current backend or the requested type is SOHU.
	 * Any other unmatched type returns false without switching.
	 */
	@Override
	public boolean switchType(PlayerType t) {
		
		if (PlayerConfig.forceThirdPartyPlayer) {
			t = PlayerType.THRID_PARTY_PLAYER;
		}		
		
		if (currentBackend.getType() == MediaPlayerType.INSTANCE_SOHU ||
			t == PlayerType.SOHU_ONLY_PLAYER )
		{
			throw new UnsupportedOperationException();
		}
		
		boolean ret = false;	
		MediaPlayerType type = null;
		
		if( t == PlayerType.NATIVE_PLAYER)
		{
			type = MediaPlayerType.INSTANCE_SYS;
			ret = currentBackend.switchType( type );
		}
		else if ( t == PlayerType.THRID_PARTY_PLAYER )
		{
			type = PlayerConfig.thirdPartyPlayerType;
			ret = currentBackend.switchType( type );
		}
		
		return ret;
	}

	
	/**
	 * This does nothing once destroy has cleared currentBackend. It stops the backend before
	 * posting event 109 with type 300301.
	 */
	private LoadTimeoutTimer.LoadTimeoutCallback mPlayTimeoutCallback = 
					new LoadTimeoutTimer.LoadTimeoutCallback() 
	{
		@Override
		public void loadTimeoutCallback() 
		{
			if (currentBackend != null) {
				PlayerLog.info(TAG, "TimeoutCallback  timeout");
				Bundle bd = new Bundle();
				bd.putInt("type", 300301);
				currentBackend.stop();
				currentBackend.simulateMessage(109, bd);
			}
		}
	};
	
	
	private class MoreTvMediaEventCallback implements MediaEventCallback
	{
		
		MediaEventCallback mediaEventCallback = null;
		
		MoreTvMediaEventCallback(MediaEventCallback cb)
		{
			mediaEventCallback = cb;
		}
		
		/**
		 * Events are dropped entirely, and not forwarded, when the timer or the outer callback is
		 * null. Event 103 restarts the timer with playing_timeout. Events 105, 109 and 110 cancel
		 * it.
		 */
		@Override
		public void onPlayEvent(int event, Bundle bundle ) {
			if(loadAction!=null && mediaEventCallback!=null)
			{
				switch(event)
				{
					case 109 :
					case 110 :
					case 105 :
						loadAction.cancel();
						break;
						
					case 103 :
						loadAction.start(playing_timeout);
						break;
						
					case 112:
						loadAction.cancel();
						
						// Event 300 is sent to the outer callback before event 112 itself is
						// forwarded.
						if (showSkipHeadPrompt) {
							PlayerLog.info(TAG, "Skip head/tail:"
									+ headpoint + "/" + tailpoint);
							if (isUseSkipHeadTail
									&& mediaEventCallback != null) {
								mediaEventCallback.onPlayEvent(300,null);
							}
						}
						break;
					
					default :
						break;
				}
				
				mediaEventCallback.onPlayEvent(event, bundle);
			}
		}
	}
	
	private class AgentInfoListener implements HttpAgentInfoListener {

		@Override
		public void onInfoUpdate(Message msg) {
			// Nothing happens after destroy, which clears agentInfoListener and currentBackend. Message
			// 1028's arg1 is passed on as "preloadTime" in message 400.
			if (MoreTvPlayerImpl.this.agentInfoListener != null && MoreTvPlayerImpl.this.currentBackend != null) {
				if (msg.what == 1028&&null!=currentBackend) {
					Bundle preloadTimeBdl = new Bundle();
					preloadTimeBdl.putInt("preloadTime", msg.arg1);
					MoreTvPlayerImpl.this.currentBackend.simulateMessage(
							400, preloadTimeBdl);
				}
			}
		}
	}	
	
	AudioManager.OnAudioFocusChangeListener afChangeListener=null;
	AudioManager audioManager=null;
}
