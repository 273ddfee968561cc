package com.jalbebex.live;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection acts at once. In list 13 it shows the settings menu for the row. In list 14 it stores
 * the row as selectedOptionIndex.
 */
class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
  final LookbackController owner;

  ItemSelectedListener(LookbackController owner, int listId) {
    this.owner = owner;
    this.listId = listId;
  }

  final int listId;

  @Override
  public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
    switch (listId) {
      case 13:
        owner.activity.showSettingsMenu(pos);
        break;

      case 14:
        owner.activity.selectedOptionIndex = pos;
        break;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }
}
