/*
 * Focus handler for a settings list where only list id 13 reacts, marking the list unselected
 * while it has focus and moving its selection back to the activity's selectedMenuIndex.
 */
package com.jalbebex.live;

import android.view.View;
import android.widget.ListView;

class ListFocusListener implements View.OnFocusChangeListener {
  final LookbackController owner;

  ListFocusListener(LookbackController owner, int listId, ListView list) {
    this.owner = owner;
    this.listId = listId;
    this.list = list;
  }

  final int listId;
  final ListView list;

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    switch (listId) {
      case 13:
        list.setSelected(!hasFocus);
        list.setSelection(owner.activity.selectedMenuIndex);
        break;
    }
  }
}
