/*
 * A LinearLayout that inflates the bottom_menu_bar layout into itself and passes every per-item
 * call to the MenuBar inside that layout. setMenus must be called before the index-based setters,
 * because those setters look up items that setMenus creates.
 */
package com.braberex.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalbebex.live.R;

import java.util.List;

public class BottomMenuBar extends LinearLayout {

	private MenuBar menuBar;
	private LayoutParams layoutParams;
	private Context context;

	public BottomMenuBar(Context context) {
		super(context);
		this.context = context;
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initView();
	}

	public BottomMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The width and height come from the XML attributes, so the inflated content takes the
		// size declared for this view.
		layoutParams = generateLayoutParams(attrs);
		initView();
	}

	private void initView() {
		// Inflating with a null parent drops the layout root's own layout attributes, so the view
		// is added with layoutParams instead.
		View v = LayoutInflater.from(context).inflate(R.layout.bottom_menu_bar, null);
		menuBar = (MenuBar) v.findViewById(R.id.bottom_menu_bar_menubar);
		addView(v, layoutParams);
	}

	public void setUpgradeCount(int itemIndex, int count) {
		menuBar.setUpgradeCount(itemIndex, count);
	}

	public void setText(int itemIndex, String text) {
		menuBar.setText(itemIndex, text);
	}

	public void setEnabled(int itemIndex, boolean enabled) {
		menuBar.setEnabled(itemIndex, enabled);
	}

	public void setMenus(List<String> menus, OnClickListener listener) {
		menuBar.setMenus(menus, listener);
	}
}
