/*
 * Handles key-down D-pad keys inside the playbill recycler: up at the first row and right shake
 * the row, down moves focus one row on, and left returns focus to the channel row.
 */
package com.jalbebex.live;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import com.braberex.adapter.PlaybillAdapter;
import com.braberex.net.Logger;

class RecyclerKeyListener implements PlaybillAdapter.ProgramKeyListener {
  final LookbackController owner;

  RecyclerKeyListener(LookbackController owner) {
    this.owner = owner;
  }

  @Override
  public boolean onProgramKey(View v, int keyCode, KeyEvent event, int currentPosition) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
          if (currentPosition == 0) {
            Animation animation = owner.viewHolder.getShakeUp();
            v.startAnimation(animation);
          }
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          // Scrolling first brings the next row into layout; if findViewByPosition still returns
          // null, as past the last row, the row shakes instead.
          owner.viewHolder.getPlaybillRecycler().scrollToPosition(currentPosition + 1);
          View targetView = owner.viewHolder.getPlaybillRecycler().getLayoutManager().findViewByPosition(currentPosition + 1);
          if (targetView != null)
            targetView.requestFocus();
          else
            v.startAnimation(owner.viewHolder.getShakeDown());
          // Down is always consumed, so the recycler's own focus search never runs for it.
          return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          Animation animation = owner.viewHolder.getShakeRight();
          v.startAnimation(animation);
          break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
          //在节目单焦点返回到列表
          View actionView = owner.recyclerView.getLayoutManager().findViewByPosition(owner.viewHolder.currentPosition);
          if (actionView == null) {
            Logger.warn("MainListener", "actionView is null in key left");
          } else {
            actionView.requestFocus();
          }
          break;
      }
    }
    return false;
  }
}
