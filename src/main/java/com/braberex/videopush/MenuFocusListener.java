/*
 * Focus listener for the main menu list: it marks the list selected while the list lacks focus and
 * re-selects the stored main-menu index.
 */
package com.braberex.videopush;

import android.view.View;

class MenuFocusListener implements View.OnFocusChangeListener {
	final PlayingControls controller;
	
	MenuFocusListener(PlayingControls controller){
		this.controller = controller;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		controller.menuList.setSelected(!hasFocus);
		
		// 焦点变化时，定位选中项
		controller.menuList.setSelection(controller.selectedMenu);
	}
}
