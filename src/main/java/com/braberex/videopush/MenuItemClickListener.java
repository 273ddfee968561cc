/*
 * Click listener for the main menu list that passes the clicked position to selectMenu, which
 * rebuilds the submenu for that entry.
 */
package com.braberex.videopush;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener{
	final PlayingControls controller;
	
	MenuItemClickListener(PlayingControls controller){
		this.controller = controller;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		controller.selectMenu(position);
	}
}
