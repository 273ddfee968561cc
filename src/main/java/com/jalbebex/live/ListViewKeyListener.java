/*
 * Handles D-pad presses for a settings list, moving focus between the two lists or shaking the
 * selected row at an edge.
 */
package com.jalbebex.live;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

/**
 * D-pad handling for the two settings lists. otherList is the other list, which focus jumps to.
 */
class ListViewKeyListener implements View.OnKeyListener {
  final LookbackController owner;

  ListViewKeyListener(LookbackController owner, ListView listView, int listId, ListView otherList) {
    this.owner = owner;
    this.listView = listView;
    this.listId = listId;
    this.otherList = otherList;
  }

  final ListView listView;
  final int listId;
  final ListView otherList;

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only key-down events act; key-up events fall through to return false.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
          // At the top row, up shakes the row but is not consumed, so the list still receives the
          // key.
          if (listView.getSelectedItemPosition() == 0 && listView.getSelectedView() != null) {
            listView.getSelectedView().startAnimation(owner.viewHolder.getShakeUp());
          }
          break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
          // Left from list 14 returns to list 13 at the current menu row; from any other list it
          // only shakes the selected row.
          if (14 == listId) {
              otherList.setSelection(owner.activity.selectedMenuIndex);
              otherList.requestFocus();
          } else {
            if (listView.getSelectedView() != null) {
              listView.getSelectedView().startAnimation(owner.viewHolder.getShakeLeft());
            }
          }
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          // Right from list 13 enters list 14 at selectedOptionIndex.
          if (13 == listId) {
            otherList.setSelection(owner.activity.selectedOptionIndex);
              otherList.requestFocus();
          } else {
            if (listView.getSelectedView() != null) {
              listView.getSelectedView().startAnimation(owner.viewHolder.getShakeRight());
            }
          }
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          // Down on the last row is consumed after the shake, unlike the other edges, so the
          // default handling, such as moving focus below the list, does not run.
          if (listView.getSelectedItemPosition() == listView.getCount() - 1) {
            if (listView.getSelectedView() != null) {
              listView.getSelectedView().startAnimation(owner.viewHolder.getShakeDown());
            }
            return true;
          }
          break;
      }
    }
    // Returning false for every other case lets the ListView apply its normal navigation.
    return false;
  }
}
