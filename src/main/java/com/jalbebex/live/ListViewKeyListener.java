package com.jalbebex.live;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

/**
 * D-pad handling for the two settings lists. leftList is the other list, which focus jumps to.
 */
class ListViewKeyListener implements View.OnKeyListener {
  final LookbackController owner;

  ListViewKeyListener(LookbackController owner, ListView listView, int currentPosition, ListView leftList) {
    this.owner = owner;
    this.listView = listView;
    this.currentPosition = currentPosition;
    this.leftList = leftList;
  }

  final ListView listView;
  final int currentPosition;
  final ListView leftList;

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only key-down is handled, so each press acts once. Key-up returns false.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
          // At the first row up only shakes, and the key stays unhandled.
          if (listView.getSelectedItemPosition() == 0 && listView.getSelectedView() != null) {
            listView.getSelectedView().startAnimation(owner.viewHolder.getShakeUp());
          }
          break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
          // Left from list 14 goes back to list 13 at the open menu. In list 13 left is a dead end
          // and shakes.
          if (14 == currentPosition) {
              leftList.setSelection(owner.activity.selectedMenuIndex);
              leftList.requestFocus();
          } else {
            if (listView.getSelectedView() != null) {
              listView.getSelectedView().startAnimation(owner.viewHolder.getShakeLeft());
            }
          }
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          // Right from list 13 enters list 14 at selectedOptionIndex.
          if (13 == currentPosition) {
            leftList.setSelection(owner.activity.selectedOptionIndex);
              leftList.requestFocus();
          } else {
            if (listView.getSelectedView() != null) {
              listView.getSelectedView().startAnimation(owner.viewHolder.getShakeRight());
            }
          }
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          if (listView.getSelectedItemPosition() == listView.getCount() - 1) {
            if (listView.getSelectedView() != null) {
              listView.getSelectedView().startAnimation(owner.viewHolder.getShakeDown());
            }
            // Consumes down at the last row so focus cannot leave the list.
            return true;
          }
          break;
      }
    }
    return false;
  }
}
