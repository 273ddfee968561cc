/*
 * Key listener for the submenu that acts only on key-down. Left returns focus to the main menu at
 * its stored index. Up on the first row, down on the last row, and right on any row shake the
 * highlighted row.
 */
package com.braberex.videopush;

import android.view.KeyEvent;
import android.view.View;

import com.jalbebex.live.MainViewHolder;

class SubMenuKeyListener implements View.OnKeyListener{

	final PlayingControls controller;
	
	SubMenuKeyListener(PlayingControls controller){
		this.controller = controller;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(  event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// 二级菜单左键返回主菜单
					// 将主菜单list选中刚才的选择项
					controller.menuList.setSelection(controller.selectedMenu);
					controller.menuList.requestFocus();			
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// This case does not consume the key, so the list still handles the up press
					// after the shake.
					boolean isFirstVisibleItem = controller.subMenuList.getSelectedItemPosition() == 0;
					if (isFirstVisibleItem && controller.subMenuList.getSelectedView() != null) {
						controller.subMenuList.getSelectedView().startAnimation(MainViewHolder.getInstance().getShakeUp());
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					boolean isLastVisibleItem = controller.subMenuList.getSelectedItemPosition() == controller.subMenuList.getCount() - 1;
					if (isLastVisibleItem) {
						if (controller.subMenuList.getSelectedView() != null) {
							controller.subMenuList.getSelectedView().startAnimation(MainViewHolder.getInstance().getShakeDown());							
						}
						// Consuming the key keeps focus from leaving the bottom of the submenu.
						return true;
					}
					break;
				// Right has no deeper level to enter, so it only shakes the row and is not
				// consumed.
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (controller.subMenuList.getSelectedView() != null) {
						controller.subMenuList.getSelectedView().startAnimation(MainViewHolder.getInstance().getShakeRight());
					}
					break;
			}
		}
		
		return false;
	}

}
