/*
 * Turns channel-list focus, selection, clicks and D-pad keys into actions on MainActivity and the
 * MainViewHolder panel. Selecting a row stores it in panel.currentPosition and loads that
 * channel's playbill, while a click switches playback. Up and down at the ends of the list hand
 * focus to the tag list and move the tag selection. Right sends focus into the playbill recycler
 * through routeFocus, which picks the row from the highlighted source, the look-back index or the
 * saved selection. panel.currentPosition and panel.currentGroup are the shared state these
 * handlers read and update.
 */
package com.braberex.adapter;

import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.jalbebex.live.MainActivity;
import com.jalbebex.live.MainViewHolder;
import com.braberex.model.Channel;
import com.braberex.model.ChannelManager;
import com.braberex.net.Logger;

public class ChannelListListener implements View.OnFocusChangeListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnKeyListener {
	RecyclerView recyclerView;
	MainViewHolder panel;
	MainActivity activity;

	public ChannelListListener(MainActivity activity, RecyclerView view, MainViewHolder panel) {
		this.activity = activity;
		this.recyclerView = view;
		this.panel = panel;
	}

	/**
	 * Starts playback of the row first, then lets the panel recompute whether the playbill is
	 * visible.
	 */
	private void switchChannel(int position) {
		activity.selectChannel(position);
		panel.updatePlaybillVisibility();
	}

	private boolean isChannelAvailable() {
		return ChannelManager.getInstance().isLiveGroup(panel.currentGroup);
	}

	/**
	 * True only when look-back is active for exactly the channel and group the panel currently
	 * points at.
	 */
	private boolean isCurrentlyPlaying() {
		return activity.lookBackManager.isLookBackActive()
                && activity.channelIndex == panel.currentPosition
				&& activity.groupIndex == panel.currentGroup;
	}

	/**
	 * Returns false when findViewByPosition yields no view for pos. Callers then fall back to row 0.
	 */
	private boolean focusRow(int pos) {
		View v = panel.getPlaybillRecycler().getLayoutManager().findViewByPosition(pos);
		if (v != null) {
			v.requestFocus();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when the tag layout is hidden, when the panel is not live (after a shake), or
	 * when the group is live. The look-back branch and the saved-selection branch return false
	 * even though focus moves. In a live group, focus goes to the playing channel's current source
	 * row while PlaybillSourceAdapter reports a highlight, and to row 0 otherwise.
	 */
	public boolean routeFocus(View v, boolean forPlaybill) {

	    boolean success = false;
        if(!panel.isTagLayoutVisible()) {
            success = true;
        }else if (! panel.isLive()) {
			v.startAnimation(panel.getShakeRight());
			success = true;
		}
		else {
			if (isChannelAvailable()) {
				if (PlaybillSourceAdapter.getHighlighted()) {
					if (!focusRow(MainActivity.playingChannel.currentSource)) {
						focusRow(0);
					}
				} else {
					focusRow(0);
				}
				success = true;
			} else if (isCurrentlyPlaying()) {
				if (!focusRow(activity.lookBackManager.getCurrentIndex())) {
					focusRow(0);
				}
				
			} else {
				// For example, with 5 segments and forPlaybill true, row 5 is focused if it is
				// laid out; otherwise row 0 is focused and selectedPosition becomes 0.
				int targetPos = 0;
				if (forPlaybill) {
					targetPos = activity.lookBackManager.getSegmentCount();
				} else {
					targetPos = activity.viewController.selectedPosition;
				}
				if (!focusRow(targetPos)) {
					focusRow(0);
					targetPos = 0;
				}
				// The row that actually took focus is stored back, so the next entry returns to
				// it.
				activity.viewController.selectedPosition = targetPos;
			}
		}
		return success;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The row at panel.currentPosition must be laid out when the list gains focus, because
			// the view from findViewByPosition is used without a null check.
			recyclerView.getLayoutManager().findViewByPosition(panel.currentPosition).requestFocus();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    switchChannel(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The position is stored before the lookup, so it follows the row even when no channel is
		// found.
		panel.currentPosition = position;

		// 更新直播信息
		Channel channel = ChannelManager.getInstance().getChannel(
				panel.currentGroup, panel.currentPosition);

		// A missing channel is only logged, and updatePlaybill is skipped.
		if (channel == null) {
			Logger.d(
					"channellist",
					String.format("get channel null: %s_%s", panel.currentGroup,
							panel.currentPosition));
		} else {
			activity.updatePlaybill(panel.currentGroup, channel);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		View view;
		// Only ACTION_DOWN is handled; other actions return false so default handling runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// Rows below the top fall through to break and return false, leaving the
				// framework's focus search to move up. At the top row the key is always consumed:
				// it either shakes or moves to the previous tag.
				if (panel.currentPosition == 0) {
					if (panel.currentGroup == 0 || ChannelManager.getInstance().isGroupEmpty(panel.currentGroup - 1)) {
						v.startAnimation(panel.getShakeUp());
					} else {
						panel.requestTagFocus();
						activity.moveTagSelection(false);
						panel.handleChannelKey(keyCode);
					}
					return true;
				}
				break;

			
			case KeyEvent.KEYCODE_DPAD_DOWN:{
				// For example, with 10 rows, down on row 9 tries the next tag, and on any other
				// row it goes to the next row.
				int count = recyclerView.getAdapter().getItemCount();  //只有当客户选择到最后一个频道时才采用下一个类别的频道
				if (panel.currentPosition == count-1) {
	                if (activity.isLastTag() || ChannelManager.getInstance().isGroupEmpty(panel.currentGroup + 1)) {
	                    v.startAnimation(panel.getShakeDown());
	                } else {
                        panel.requestTagFocus();
                        activity.moveTagSelection(true);
                        panel.handleChannelKey(keyCode);
                    }
	                return true;
	            }else{
	                // The next row is scrolled to before findViewByPosition is asked for it. If it
	                // still gives null, the key is consumed without moving focus.
	                recyclerView.scrollToPosition(panel.currentPosition+1);
	                 view = recyclerView.getLayoutManager().findViewByPosition(panel.currentPosition+1);
	                if(view != null){
	                    view.requestFocus();
	                }
	                return true;
	            }
			}
				
			// Left always leaves the channel list: the tag layout state is cleared, then the
			// current tag takes focus.
			case KeyEvent.KEYCODE_DPAD_LEFT:
			    panel.setTagLayoutVisible(false);
			    activity.focusCurrentTag();
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			    // When the tag list is hidden, focus is routed to the playbill at once. Otherwise
			    // the tag layout is shown first, and message 50 carrying this view is posted to
			    // the activity handler 215 ms later.
			    if(!panel.isTagListVisible()){
			        routeFocus(v, false);
			    }
			    else{
			        panel.setTagLayoutVisible(true);
			        Message msg = activity.handler.obtainMessage(50);
	                msg.obj = v;
	                activity.handler.sendMessageDelayed(msg, 215);
	            }
                return true;
			}
		}
		return false;
	}

}
