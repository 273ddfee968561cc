/*
 * Click listener for the submenu that applies the clicked option according to the stored main-menu
 * index. Index 0 sets the aspect ratio, index 1 switches the player type, and any other index does
 * nothing.
 */
package com.braberex.videopush;

import android.view.View;
import android.widget.AdapterView;

class SubMenuItemClickListener implements AdapterView.OnItemClickListener {
	final PlayingControls controller;
	
	SubMenuItemClickListener(PlayingControls controller){
		this.controller = controller;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		switch(controller.selectedMenu){
			case 0:
				controller.activity.setAspectRatio(position);
				break;
			case 1:
				controller.activity.switchPlayerType(position);
				break;
		}
	}
}
