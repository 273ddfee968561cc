/*
 * Opens the playbill panel on a right-arrow click and asks the activity to refresh the playbill
 * for the selected channel.
 */
package com.jalbebex.live;

import android.view.View;

import com.braberex.model.Channel;
import com.braberex.model.ChannelManager;

class RightArrowClickListener implements View.OnClickListener{

    private final MainViewHolder owner;

    RightArrowClickListener(MainViewHolder mainViewHolder) {
        this.owner = mainViewHolder;
    }

    @Override
    public void onClick(View v) {
        owner.setTagLayoutVisible(true);
        Channel ch = ChannelManager.getInstance().
                getChannel(owner.currentGroup,owner.currentPosition);
        // The refresh is skipped when ChannelManager returns no channel for the current group and
        // position.
        if (ch != null) {
            owner.activity.updatePlaybill(owner.currentGroup, ch);
        }
    }
}
