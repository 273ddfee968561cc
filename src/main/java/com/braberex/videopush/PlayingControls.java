/*
 * Wraps the playback screen's overlay views: the title, seek bar, status icon, loading spinner and
 * a two-level settings menu. init must run first. It looks up the views from the activity and
 * wires both menu lists to listener objects that read and write this instance's selectedMenu and
 * selectedSubMenu. Picking main entry 0 or 1 fills the submenu from a string array and highlights
 * the value saved in LivePrefs, and submenu clicks then reach the activity. showMenuList posts
 * message 21 to the supplied handler five seconds later.
 */
package com.braberex.videopush;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberex.adapter.SubmenuAdapter;
import com.braberex.adapter.TagListAdapter;
import com.braberex.data.LivePrefs;
import com.braberex.lookback.PlaySeekBar;
import com.braberex.net.Logger;
import com.braberex.view.LoadingProgressBar;
import com.jalbebex.live.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayingControls {
	private FrameLayout playerView = null;
	private RelativeLayout msgGroup = null;
	private TextView titleView = null;
	private PlaySeekBar seekBar = null;
	private ImageView statusIcon = null;
	private RelativeLayout loadingLayout = null;
	private LoadingProgressBar loadingBar = null;
	
	private LinearLayout menuLayout = null;
	/**
	 * These are package-visible so the listener classes can move selection and focus between the
	 * main and sub lists.
	 */
	ListView menuList = null;
	ListView subMenuList = null;
	// 主菜单标题
	private TextView menuTextView = null;
	
	// 一级菜单adapter
	private TagListAdapter menuAdapter = null;
	// 二级菜单adapter
	private SubmenuAdapter subMenuAdapter = null;
	
	PlayingActivity activity = null;
	private Handler handler = null;
	
	// 当前选中的一级菜单 ,默认为0
	int selectedMenu = 0;
	// 当前选中的二级菜单 ,默认为0
	int selectedSubMenu = 0;
	
	/**
	 * 初始化主菜单 和子菜单
	 */
	private void initMenu(){
		Logger.log("", "initMenu");
		// The order of entries in this array must match the indexes 0 and 1 that selectMenu,
		// updateSubMenu and the submenu click listener switch on.
		ArrayList<String> menu_list = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.menu_list_push_play)));
		
		menuAdapter = new TagListAdapter(activity);
		menuAdapter.setTags(menu_list);
		
		menuList.setAdapter(menuAdapter);
		menuAdapter.notifyDataSetChanged();
		
		// 一级菜单点击
		menuList.setOnItemClickListener(new MenuItemClickListener(this));
		// 一级菜单item选中
		menuList.setOnItemSelectedListener(new MenuItemSelectedListener(this));
		// 一级菜单按键
		menuList.setOnKeyListener(new MenuKeyListener(this));
		// 一级菜单焦点变化
		menuList.setOnFocusChangeListener(new MenuFocusListener(this));
		// 二级菜单点击
		subMenuList.setOnItemClickListener(new SubMenuItemClickListener(this));
		// 二级菜单item选中
		subMenuList.setOnItemSelectedListener(new SubMenuItemSelectedListener(this));
		// 二级菜单按键
		subMenuList.setOnKeyListener(new SubMenuKeyListener(this));
	}
	
	private void initViews(){
		playerView = (FrameLayout)activity.findViewById(R.id.playing_player_view);
		msgGroup = (RelativeLayout) activity.findViewById(R.id.play_ctrl_msg_group);
		titleView = (TextView) activity.findViewById(R.id.play_ctrl_play_title);
		seekBar = (PlaySeekBar) activity.findViewById(R.id.play_ctrl_seekbar);
		statusIcon = (ImageView)activity.findViewById(R.id.play_ctrl_play_status_icon);
		loadingLayout = (RelativeLayout)activity.findViewById(R.id.play_ctrl_layout_loading);
		loadingBar = (LoadingProgressBar) activity.findViewById(R.id.play_ctrl_progress_bar_loading);
		
		
		menuLayout = (LinearLayout) activity.findViewById(R.id.menu_layout);
		menuList = (ListView) activity.findViewById(R.id.menu_listview);
		menuTextView = (TextView) activity.findViewById(R.id.menu_tv);
		subMenuList = (ListView) activity.findViewById(R.id.sub_menu_listview);
	}
	
	public FrameLayout getPlayerView(){
		return this.playerView;
	}
	
	/**
	 * Records the main index, redraws its highlight and loads that entry's option array into the
	 * submenu. Any index other than 0 or 1 passes an empty list to the adapter. The submenu
	 * adapter is created on first use and reused after that, then updateSubMenu marks the saved
	 * preference.
	 */
	public void selectMenu(int index){
		
		selectedMenu = index;
		menuAdapter.setSelectedIndex(index);
		menuAdapter.notifyDataSetChanged();
		
		ArrayList<String> submenu_list = new ArrayList<String>();
		if(index == 0)
		{
			// 第一条为“视频比例”菜单
			submenu_list.clear();
			submenu_list = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.scale_list)));
		}
		else if(index == 1)
		{	
			// “解码方式”
			submenu_list.clear();
			submenu_list = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.decode_list)));
		}
		
		if(submenu_list != null)
		{
			if(subMenuAdapter == null)
			{
				subMenuAdapter = new SubmenuAdapter(activity);
			}
			subMenuList.setAdapter(subMenuAdapter);
			subMenuAdapter.setItems(submenu_list);
			subMenuAdapter.notifyDataSetChanged();	
			
			updateSubMenu(index);
		}
	}
	
	public PlayingControls() {
	}

	/**
	 * Views must be looked up before initMenu, because initMenu sets adapters and listeners on
	 * menuList and subMenuList.
	 */
	public void init(PlayingActivity activity, Handler handler){
		this.activity = activity;
		this.handler = handler;
		initViews();
		initMenu();
	}
	
	public void setTitle(String title){
		this.titleView.setText(title);
	}
	
	public void showMenuList(boolean bShow) {
		Logger.log("","showMenuList");
		if (bShow) {
			menuLayout.setVisibility(View.VISIBLE);
			// 重新开始5秒计时
			handler.removeMessages(21);
			// The removeMessages call above keeps at most one pending message 21, so rapid shows
			// never queue several. The hide branch leaves any pending one in place.
			handler.sendEmptyMessageDelayed(21, 5 * 1000);
		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The saved screen setting (index 0) or player type (index 1) is used both as the highlighted
	 * row and as the scroll position, so it is treated as a row index into scale_list or
	 * decode_list. Nothing happens before selectMenu has created the adapter.
	 */
	public void updateSubMenu(int curr_select_index)
	{
		if(subMenuAdapter != null)
		{
			switch(curr_select_index){
		    case 0:
		    	subMenuAdapter.setSelectedIndex(LivePrefs.getInstance(activity)
		    			.getPushPlayerScreen());
		    	subMenuList.setSelection(LivePrefs.getInstance(activity).getPushPlayerScreen());
		        break;
		    case 1:
		    	subMenuAdapter.setSelectedIndex(LivePrefs.getInstance(activity)
		    			.getPushPlayerType());
		    	subMenuList.setSelection(LivePrefs.getInstance(activity).getPushPlayerType());
		        break;
		    default:
		    	break;
			}
			
			subMenuAdapter.notifyDataSetChanged();
		}
	}
	
	public void setStatusIconVisible(boolean bShow)
	{
		if (bShow) {
			statusIcon.setVisibility(View.VISIBLE);
		}else
		{
			statusIcon.setVisibility(View.GONE);
		}
	}

	public boolean isMenuShowing() {
		return menuLayout.getVisibility() == View.VISIBLE;
	}
	
	public void hideLoading(){
		loadingBar.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The spinner is hidden here because showLoading refuses to show it while the icon is not
	 * GONE.
	 */
	public void showStatusIcon(int resId){
		hideLoading();
		statusIcon.setVisibility(View.VISIBLE);
		statusIcon.setBackgroundResource(resId);
	}
	
	/**
	 * Showing the controls also hides the loading spinner, while hiding them leaves the spinner as
	 * it was.
	 */
	public void setControlsVisible(boolean visible){
		if (visible) {
			seekBar.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			hideLoading();
		}else
		{
			seekBar.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A VISIBLE or INVISIBLE status icon blocks the spinner, so call setStatusIconVisible(false)
	 * first to allow it.
	 */
	public void showLoading(){
		if (statusIcon.getVisibility() == View.GONE) {
			loadingBar.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public PlaySeekBar getSeekBar(){
		return seekBar;
	}
	
	public void resetSeekBar(){
		seekBar.hide();
	}
}
