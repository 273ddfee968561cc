/*
 * Records the adapter position of whichever playbill row gains focus into the controller's
 * selectedPosition; losing focus leaves the stored value unchanged.
 */
package com.jalbebex.live;

import android.view.View;

import com.braberex.adapter.PlaybillAdapter;

class FocusPositionListener implements PlaybillAdapter.ProgramFocusListener {
  final LookbackController owner;

  FocusPositionListener(LookbackController owner) {
    this.owner = owner;
  }

  @Override
  public void onProgramFocusChange(View v, boolean hasFocus, int position) {
    if (hasFocus) {
      owner.selectedPosition = position;
    }
  }

}
