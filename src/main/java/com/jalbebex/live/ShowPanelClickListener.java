/*
 * On click, sets inList, shows the lock icon, hides the unlock icon, and hides the live layout.
 */
package com.jalbebex.live;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
  final LookbackController owner;

  ShowPanelClickListener(LookbackController owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.inList = true;
    owner.viewHolder.setLockIconVisible(owner.inList);
    owner.viewHolder.setUnlockIconVisible(!owner.inList);

    owner.viewHolder.setLiveLayoutVisible(!owner.inList);

  }
}
