/*
 * Stores the highlighted submenu row in the controls, so pressing right from the main menu later
 * restores it. Clearing the selection keeps the old value.
 */
package com.braberex.videopush;

import android.view.View;
import android.widget.AdapterView;

class SubMenuItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final PlayingControls controller;
	
	SubMenuItemSelectedListener(PlayingControls controller){
		this.controller = controller;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		controller.selectedSubMenu = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
