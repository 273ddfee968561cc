/*
 * Key listener for the main menu list that acts only on key-down. Right moves focus into the
 * submenu at its last selected row. Up on the first row or down on the last row shakes the
 * highlighted row and consumes the key. Left only shakes the row.
 */
package com.braberex.videopush;

import android.view.KeyEvent;
import android.view.View;

import com.jalbebex.live.MainViewHolder;

class MenuKeyListener implements View.OnKeyListener{

	final PlayingControls controller;
	
	MenuKeyListener(PlayingControls controller){
		this.controller = controller;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(  event.getAction() == KeyEvent.ACTION_DOWN)
		{
			boolean result = false;
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// 菜单项定位到二级菜单上
					// 将二级菜单list选中上次的选择项
					controller.subMenuList.setSelection(controller.selectedSubMenu);
					controller.subMenuList.requestFocus();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// 已到最后一项时播放动画并消费按键
					if (controller.menuList.getSelectedItemPosition() == controller.menuList.getCount() - 1) {
						if (controller.menuList.getSelectedView() != null) {
							controller.menuList.getSelectedView().startAnimation(MainViewHolder.getInstance().getShakeDown());
						}
						// Consuming the key stops the list's default handling from moving focus
						// out past its last row.
						result = true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (controller.menuList.getSelectedItemPosition() == 0) {
						if (controller.menuList.getSelectedView() != null) {
							controller.menuList.getSelectedView().startAnimation(MainViewHolder.getInstance().getShakeUp());
						}
						result = true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Here result stays false, so after the shake the left press still goes on to
					// default handling.
					if (controller.menuList.getSelectedView() != null) {
						controller.menuList.getSelectedView().startAnimation(MainViewHolder.getInstance().getShakeLeft());
					}
					break;
			}
			
			return result;
		}
		
		return false;
	}

}
