/*
 * Plays a clicked playbill row through the lookback manager if it is not after maxPosition, then
 * resyncs the channel and shows the title of the row at maxPosition.
 */
package com.jalbebex.live;

import android.view.View;

import com.braberex.adapter.PlaybillAdapter;
import com.braberex.lookback.LookBackSegment;
import com.braberex.net.AppUtils;

import java.util.ArrayList;

class ShowSelectListener implements PlaybillAdapter.ProgramClickListener {
  final LookbackController owner;

  ShowSelectListener(LookbackController owner, ArrayList<LookBackSegment> list, String showName) {
    this.owner = owner;
    this.list = list;
    this.showName = showName;
  }

  final ArrayList<LookBackSegment> list;//播放列表
  final String showName;


  @Override
  public void onProgramClick(View v, int position) {
    if (position <= owner.maxPosition) {
      owner.lookbackManager.playSegment(list, showName, position, owner.listAdapter);
      // Clicking the row at maxPosition while lookback is still active also starts live playback
      // of the activity's current channel.
      if (position == owner.maxPosition && owner.lookbackManager.isLookBackActive()) {
        owner.activity.playChannelAt(owner.activity.groupIndex, owner.activity.channelIndex);
      }
      if (owner.activity.groupIndex != owner.viewHolder.currentGroup || owner.activity.channelIndex != owner.viewHolder.currentPosition) {
        owner.activity.syncPlayingChannel();
      }
      // Guards against maxPosition being past the list end, for example 3 with a list of 3
      // segments, where get would throw.
      if (owner.maxPosition >= list.size()) {
        owner.activity.showChannelInfo("");
      } else {
        owner.activity.showChannelInfo(list.get(owner.maxPosition).title);
      }
    } else {
      //该节目尚未开始
      AppUtils.showToast(R.string.show_hasnot_start, owner.activity);
    }
  }

}
