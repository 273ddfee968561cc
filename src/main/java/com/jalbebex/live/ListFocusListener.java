package com.jalbebex.live;

import android.view.View;
import android.widget.ListView;

/**
 * Only list 13 reacts. It is marked selected while unfocused, and its selection returns to
 * selectedMenuIndex.
 */
class ListFocusListener implements View.OnFocusChangeListener {
  final LookbackController owner;

  ListFocusListener(LookbackController owner, int currentPosition, ListView list) {
    this.owner = owner;
    this.current = currentPosition;
    this.list = list;
  }

  final int current;
  final ListView list;

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    switch (current) {
      case 13:
        list.setSelected(!hasFocus);
        list.setSelection(owner.activity.selectedMenuIndex);
        break;
    }
  }
}
