/*
 * Routes a click in a settings list to the activity by list id: list 13 opens the menu for the
 * clicked row, and list 14 applies the row to whichever option selectedMenuIndex names.
 */
package com.jalbebex.live;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
  final LookbackController owner;

  ItemClickListener(LookbackController owner, int listId) {
    this.owner = owner;
    this.listId = listId;
  }

  final int listId;

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

    if (13 == listId) {
      owner.activity.showSettingsMenu(pos);
    } else if (14 == listId) {
      // A menu index outside 0 to 3 matches no case, so the click does nothing.
      switch (owner.activity.selectedMenuIndex) {
        case 0:
          owner.activity.switchSourceIndex(pos);
          break;
        case 1:
          owner.activity.setAspectRatio(pos);
          break;
        case 2:
          owner.activity.switchPlayerType(pos);
          break;
        case 3:
          owner.activity.installApp(pos);
          break;
      }

    }
  }
}
