/*
 * On touch-down over the video, hides the live layout when inList is set; otherwise it toggles the
 * layout, opening it at the playing channel, and shows the unlock icon.
 */
package com.jalbebex.live;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
  final LookbackController owner;

  TouchListener(LookbackController owner) {
    this.owner = owner;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (owner.inList) {// 从节目单退出
        // 从节目单返回直播页面
        owner.viewHolder.setLiveLayoutVisible(false);
        owner.viewHolder.setLockIconVisible(true);
      } else {
        if (View.GONE == owner.viewHolder.getLiveLayoutVisibility()) {
          // 第一次点击屏幕，直播列表显示在最后一次选中的频道
          owner.viewHolder.switchChannel(owner.activity.groupIndex, owner.activity.channelIndex);
        } else {
          owner.viewHolder.setLiveLayoutVisible(false);
        }
        owner.viewHolder.setUnlockIconVisible(true);
      }
    }

    // Returning false leaves the event to the view's own onTouchEvent.
    return false;
  }
}
