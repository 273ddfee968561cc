/*
 * Runs MainActivity's UI work by message code. That work covers hiding overlays, playing a parsed
 * MediaInfo, running periodic timers, restoring focus in the channel and tag lists, fetching the
 * CyberPlayer library and reacting to the network-check state. Some cases re-send their own code
 * to make repeating timers: 5 every minute, 20 every 30 s, 2011 every 30 minutes and 2021 every 3
 * minutes. The focus cases re-post a message after a short delay when the target row is not laid
 * out yet. The handler reads and writes MainActivity fields and views directly, so it must be
 * created and used on the UI thread.
 */
package com.jalbebex.live;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.braberex.analytics.EventReporter;
import com.braberex.data.LogSender;
import com.braberex.model.Channel;
import com.braberex.model.PlaySource;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.belravex.libs.LibManagerFactory;
import com.belravex.videoparser.model.MediaGroup;
import com.belravex.videoparser.model.MediaInfo;

import java.util.List;

class PlayerHandler extends Handler{
	
	final MainActivity activity ;
	
	PlayerHandler(MainActivity activity){
		this.activity = activity ;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		
			case 1:
				activity.playerState.setLiveLayoutVisible(false);
				break;
	
			case 2:
				activity.playerState.setMenuLayoutVisible(false);
				break;
				
			case 3:
				activity.playerState.hideChannelTips();
				break;
				
			case 4:
				
				// A parse result that arrives after exit was requested is dropped, so playback
				// does not restart.
				if(!activity.exitRequested){
					
					// msg.obj must be a MediaInfo whose getGroups() is non-null.
					MediaInfo mediaInfo = (MediaInfo) msg.obj;
			    	List<?> groups = mediaInfo.getGroups();
			    	
			    	// With no groups, the "error" source plays and retryCredits goes back to 0.
			    	if(groups.size() < 1){
			    		activity.player.setDataSourceAndPlay("error", mediaInfo, 0);
						activity.retryCredits = 0 ;
			    		activity.currentSourceUrl = "error" ;
			    		activity.mediaInfo = mediaInfo ;
			    		// This break also skips re-arming heartbeat message 5 at the end of the
			    		// case.
			    		break;
			    	}
			    	MediaGroup mediaGroup = (MediaGroup) groups.get(0);

			    	// Only the first source of the first group is tried; that group must have at
			    	// least one source.
			    	String url = mediaGroup.sources.get(0).url;
					Logger.debug("LiveApp", "播放URL： "+url);
					if(url == null || url.length() == 0){
						
						// An empty or null URL hands over to the next source; heartbeat 5 is still
						// re-armed below.
						activity.autoChangeSource();
					}
					else{
						activity.player.setDataSourceAndPlay(url, mediaInfo, 0);
			    		activity.currentSourceUrl = url ;
			    		activity.mediaInfo = mediaInfo ;

                        // playingChannel must be non-null when a parse result is played.
                        activity.channelListAdapter.setPlayingChannel(MainActivity.playingChannel.code);

			    		activity.playerState.showChannelName(activity.currentChannelName);
					}
		    		
	    		
					// Removing before sending keeps a single pending heartbeat. The first one
					// fires 30 s after playback starts, and case 5 then repeats every 60 s.
					activity.handler.removeMessages(5) ;
					activity.handler.sendEmptyMessageDelayed(5, 30000L) ;
				}
				break;

            case 5:

                // The heartbeat keeps re-arming even while no channel is playing; only the log is
                // skipped.
                if (MainActivity.playingChannel != null) {
                    LogSender.sendLiveLog(MainActivity.playingChannel.name, activity.currentSourceName, "Playing");
                }
                activity.handler.removeMessages(5);
                activity.handler.sendEmptyMessageDelayed(5, 60 * 1000);
                break;

			// Scrolls to channelIndex and focuses that row. If the row is not laid out yet,
			// message 60 tries once more after 150 ms without scrolling again.
			case 6: {
				activity.channelListView.scrollToPosition(activity.channelIndex);
				View view = activity.channelListView.getLayoutManager().findViewByPosition(activity.channelIndex);
				if(view != null){
					view.requestFocus() ;
				}
				else{
					activity.handler.sendEmptyMessageDelayed(60, 150);
					Logger.trace("LiveApp", "aaaa v is null ");
				}
				break;
			}
			
			case 7:
				
				// The library manager is created lazily on the first message 7 and reused after
				// that.
				if(activity.cyberPlayerLib == null){
					
					activity.cyberPlayerLib =  LibManagerFactory.getLibManager(activity, LibManagerFactory.LibTypes.LIB_CYBERPLAYER);
				}
				
				// Only when the library is absent does it register libEventListener and check
				// online; progress then arrives in LibEventListener.
				if(!activity.cyberPlayerLib.isLibExist()){
					
					activity.cyberPlayerLib.setOnLibEventListener(activity.libEventListener);
					activity.cyberPlayerLib.checkUpdateOnline();
				}
				
				break;
			
			case 8: {
				// arg1 is the row position. If the row is missing, the same message with the same
				// arg1 and arg2 is re-posted every 15 ms until the row is laid out.
				activity.channelListView.scrollToPosition(msg.arg1);
                View v = activity.channelListView.getLayoutManager().findViewByPosition(msg.arg1);
				if(v != null){
					v.requestFocus() ;
                    activity.playerState.clearTagFocus();
				}
				else{
                    Logger.warn("LiveApp", "SET_SELECTION_MSG but view is null " + msg.arg1) ;
                    Message m = activity.handler.obtainMessage(msg.what, msg.arg1, msg.arg2);
                    activity.handler.sendMessageDelayed(m, 15) ;
				}
				break;
			}
			
			case 9: {
				
				// msg.obj must be a PlaySource; it is saved in pendingSource before parseAndPlay
				// runs.
				PlaySource source = (PlaySource) msg.obj;
				activity.pendingSource = source ;
				activity.parseAndPlay(source);
				break;
			}
				
			case 10:
				
				// arg1 carries the progress value for the loading indicator.
				activity.playerState.setLoadingProgress(msg.arg1);
				
				break;
			case 11:

                // With netCheckState -1 this only shows a toast. Otherwise it logs ParserError and
                // switches source.
                if(activity.netCheckState == -1){
                    AppUtils.showToast(R.string.check_net, activity.getApplicationContext());
                }
                else {
                    if (MainActivity.playingChannel != null) {
                        LogSender.sendLiveLog(MainActivity.playingChannel.name, activity.currentSourceName, "ParserError");
                    }
				    activity.autoChangeSource();
                }
				break;
			// Hides both the lock and unlock icons.
			case 12:
				activity.playerState.setLockIconVisible(false);
				activity.playerState.setUnlockIconVisible(false);
				break;
			case 13:
                // playingChannel must be non-null here.
                activity.channelListAdapter.setPlayingChannel(MainActivity.playingChannel.code);
				activity.playerState.showChannelName(activity.currentChannelName);
				activity.playerState.showLoading();
				break;

            case 20:

                // Each send of 20 starts its own 30-second chain, because pending copies are not
                // removed first as they are for 5.
                EventReporter.reportChannelPlay(MainActivity.appContext, MainActivity.playingChannel, activity.playerType);
                activity.handler.sendEmptyMessageDelayed(20, 30000L);
                break ;
				
			case 30:
				
				// State 0 asks the user about the network unless AppFlags.netConfirmed is already
				// set. In that case the pending netChecker is confirmed once and then cleared, so
				// later 30 messages do not repeat the confirmation.
				if(activity.netCheckState == 0){
					
					if(AppFlags.netConfirmed){
						
						if(activity.netChecker != null){
							activity.netChecker.onConfirmed(activity) ;
						    activity.netChecker = null ;
                        }
					}
					else{
						
						activity.player.pause();
						activity.showNetCheckDialog() ;
					}
				}
				else if(activity.netCheckState == -1){
					
					AppUtils.showToast(R.string.check_net, activity.getApplicationContext());
					if(activity.player.isPlaying()){
						
						activity.player.pause();
					}
				}
				else if(activity.netCheckState == 1){
					
					if(!activity.player.isPlaying()){
						
						activity.player.resume();
					}
				}
				break;

            case 40: {
                // Tag-list focus is two-step: if the row is missing, the list scrolls and message
                // 41 tries once more after 15 ms, and message 41 only logs if it fails again.
                View view = activity.tagListView.getLayoutManager().findViewByPosition(msg.arg1);
                if(view != null){
                    view.requestFocus();
                }
                else{
                    activity.tagListView.scrollToPosition(msg.arg1);
                    Message retry = activity.handler.obtainMessage(41, msg.arg1, msg.arg2);
                    activity.handler.sendMessageDelayed(retry, 15);
                }
                break;
            }

            case 41: {
                View view = activity.tagListView.getLayoutManager().findViewByPosition(msg.arg1);
                if(view != null){
                    view.requestFocus();
                }
                else{
                    Logger.error("LiveApp", "msg 41: view is null and position is " + msg.arg1);
                }
                break;
            }

            case 50: {

                // msg.obj must be the View to route focus from; the second argument is passed as
                // true.
                activity.channelFocusListener.routeFocus((View) msg.obj, true);
                break;
            }

            case 60: {
				// Second and last attempt from case 6; if the row is still missing, nothing
				// further happens.
				View view = activity.channelListView.getLayoutManager().findViewByPosition(activity.channelIndex);
				if(view != null){
					view.requestFocus() ;
					Logger.trace("LiveApp", "aaaab v is null ");
				}
				break;
            }

            case 66: {
                // Channel-list counterpart of 40/41: scroll and retry once as 67 after 20 ms, and
                // log an error if the row is still missing.
                int position = msg.arg1 ;
                View view = activity.channelListView.getLayoutManager().findViewByPosition(position);
                if(view != null){
                    view.requestFocus() ;
                }
                else{
                    activity.channelListView.scrollToPosition(position);
                    Message m = activity.handler.obtainMessage(67, position, 0);
                    activity.handler.sendMessageDelayed(m, 20);
                }
                break;
            }

            case 67: {
                int position = msg.arg1 ;
                View view = activity.channelListView.getLayoutManager().findViewByPosition(position);
                if(view != null){
                    view.requestFocus() ;
                }
                else{
                    Logger.error("LiveApp", "channelItemView " + position + " requestFocus false");
                }
                break;
            }

            case 1002:

                // arg1 is the tag to show. When it equals the group being played (groupIndex),
                // focus returns to channelIndex; otherwise it goes to row 0. Example: with
                // groupIndex 2 and channelIndex 5, arg1 2 selects row 5 and arg1 3 selects row 0.
                int tag = msg.arg1 ;
                activity.showChannelsOfTag(tag) ;
                if(activity.groupIndex == msg.arg1){

                    activity.playerState.currentPosition = activity.channelIndex;
                    activity.channelListAdapter.setFocusedIndex(activity.channelIndex);
                    activity.channelListView.scrollToPosition(activity.playerState.currentPosition) ;
                }
                else{
                    activity.playerState.currentPosition = 0 ;
                    activity.channelListView.scrollToPosition(0);
                    activity.channelListAdapter.setFocusedIndex(activity.playerState.currentPosition);
                }
                break ;

            case 2002:
                // arg1 is the group index and msg.obj the Channel whose EPG is loaded.
                int groupIndex = msg.arg1 ;
                Channel channel = (Channel)msg.obj ;
                activity.loadChannelEpg(groupIndex, channel) ;
                break ;

            case 2011:
                // Re-arms itself every 1800000 ms (30 minutes) and then syncs the history.
                activity.handler.sendEmptyMessageDelayed(2011, 1800000L);
                activity.historyManager.sync();
                break;

            case 2021:
                // The timer is re-armed every 180000 ms (3 minutes) even while the adapter is
                // null, so the chain keeps running.
                if(activity.epgListAdapter != null){
                    activity.selectCurrentProgram(activity.epgListAdapter.getPrograms());
                }
                activity.handler.sendEmptyMessageDelayed(2021, 180000L);
                break;

            default:
                break;
		}
	}
}
