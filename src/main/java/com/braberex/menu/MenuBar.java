/*
 * Builds a row of buttons from a list of titles, with a thin divider view between each pair, and
 * lets callers change one button's text or enabled state by its index. setMenus must run first
 * because it sets the item and divider layout params and the divider colour that addItem and
 * addDivider use. Items and dividers alternate, so N titles give 2N-1 children.
 */
package com.braberex.menu;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalbebex.live.R;

import java.util.List;

public class MenuBar extends LinearLayout {

	private LayoutParams itemParams;
	private LayoutParams dividerParams;
	private Context context;
	private int dividerColor;

	public MenuBar(Context context) {
		super(context);
		this.context = context;
	}

	public MenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void addDivider() {
		View v = new LinearLayout(context);
		v.setBackgroundColor(dividerColor);
		v.setFocusable(false);
		addView(v, dividerParams);
	}

	private void addItem(String title, Object tag, OnClickListener listener) {
		a_2 item = new a_2(context);
		Button btn = item.getButton();
		btn.setText(title);
		btn.setTag(tag);
		btn.setOnClickListener(listener);
		addView(item, itemParams);
	}

	/* 菜单项与分隔线交替排列，第 itemIndex 项位于 itemIndex * 2 */
	public void setUpgradeCount(int itemIndex, int count) {
		// For example, itemIndex 2 reads child 4. An index at or past the item count makes
		// getChildAt return null, so getButton throws a NullPointerException.
		a_2 menuItem = (a_2) getChildAt(itemIndex * 2);
		Button btn = menuItem.getButton();
		// Html.fromHtml turns the br tag into a line break and the font tag into white text, so
		// the count shows on a second line.
		btn.setText(Html.fromHtml("应用推荐"+ "<br/>[" + "<font color='#ffffff'>" + count + "个可升级" + "</font>" +"]"));
	}

	public void setText(int itemIndex, String text) {
		a_2 menuItem = (a_2) getChildAt(itemIndex * 2);
		Button btn = menuItem.getButton();
		btn.setText(text);
	}

	public void setEnabled(int itemIndex, boolean enabled) {
		a_2 menuItem = (a_2) getChildAt(itemIndex * 2);
		Button btn = menuItem.getButton();
		btn.setEnabled(enabled);
	}

	public void setMenus(List<String> menus, OnClickListener listener) {
		// A null or empty list returns without adding children or setting the params.
		if (menus == null || menus.isEmpty()) {
			return;
		}
		// Every item has weight 1, so the items share the row's width equally once the 2-pixel
		// dividers are placed.
		itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		dividerParams = new LayoutParams(2, LayoutParams.MATCH_PARENT);

		this.dividerColor = context.getResources().getColor(R.color.bottom_menu_bar_divide);
		// Tags are the list positions as strings ("0", "1", ...), so the one shared listener can
		// tell the items apart from the clicked view. Calling setMenus again appends to the
		// existing children instead of replacing them.
		addItem(menus.get(0), Integer.toString(0), listener);
		for (int i = 1; i < menus.size(); i++) {
			addDivider();
			addItem(menus.get(i), Integer.toString(i), listener);
		}
	}
}
