/*
 * On click, clears the controller's inList flag, then shows the unlock icon and hides the lock
 * icon to match it.
 */
package com.jalbebex.live;

import android.view.View;

class HidePanelClickListener implements View.OnClickListener {
  final LookbackController owner;

  HidePanelClickListener(LookbackController owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.inList = false;
    owner.viewHolder.setLockIconVisible(owner.inList);
    owner.viewHolder.setUnlockIconVisible(!owner.inList);
  }
}
