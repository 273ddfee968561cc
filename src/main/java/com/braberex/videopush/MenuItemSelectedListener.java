/*
 * Selection listener for the main menu list: each highlighted position goes to selectMenu, so the
 * submenu is rebuilt as the D-pad moves, with no click needed.
 */
package com.braberex.videopush;

import android.view.View;
import android.widget.AdapterView;

class MenuItemSelectedListener implements AdapterView.OnItemSelectedListener{
	final PlayingControls controller;
	
	MenuItemSelectedListener(PlayingControls controller){
		this.controller = controller;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		controller.selectMenu(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
