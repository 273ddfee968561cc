/*
 * Shows one app row (icon, name, version, size, description and an action label) and switches
 * between that label and a percentage frame as download and install state changes. setData fills
 * the row from an AppStoreItemInfo and derives the label from install state. updateStatus reads
 * the item's downloadPercent. The receiver reacts to progress broadcasts whose action equals the
 * row's package name, and to package added or replaced broadcasts. setData must run before
 * updateInstalledStatus or updateStatus, since both read data.
 */
package com.dalrerio.apprecommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.apprecommend.bean.AppStoreItemInfo;
import com.jalbebex.live.R;

public class AppItemLayout extends RelativeLayout {

	public static int START_DOWNLOAD = -1;

	private ImageLoadView iconView;
	private TextView nameView;
	private TextView versionView;
	private TextView sizeView;
	private TextView descView;
	TextView actionView;
	private AppStoreItemInfo data;
	// 下载进度与应用安装广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			// A progress broadcast uses the row's package name as its action and carries
			// "percent". Values 0 to 99 hide the label and show that number, 100 shows the install
			// label, and -1 or a missing extra leaves the row unchanged.
			if (intent.getAction().equals(pkg)) {
				int status = intent.getIntExtra("percent", -1);
				if (status > -1 && status != 100) {
					actionView.setVisibility(View.GONE);
					progressFrame.setVisibility(View.VISIBLE);
					progressPercent.setText(status+"%");
				} else if(status == 100){
					actionView.setVisibility(View.VISIBLE);
					progressFrame.setVisibility(View.GONE);
					actionView.setText("安装");
					actionView.setCompoundDrawablesWithIntrinsicBounds(null, installDrawable, null, null);
				}
			}

			if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				// The data string has the form "package:<name>", so dropping the eight-character
				// prefix leaves the bare package name; for example, "package:com.example.app"
				// gives "com.example.app".
				String addedPkg = intent.getDataString().substring("package:".length());
				// Only the row's own app matters; once it is installed or replaced the label
				// becomes open (打开) with the run icon, and the progress frame is hidden.
				if (addedPkg.equals(pkg)) {
					actionView.setVisibility(View.VISIBLE);
					progressFrame.setVisibility(View.GONE);
					actionView.setText("打开");
					actionView.setCompoundDrawablesWithIntrinsicBounds(null, runDrawable, null, null);
				}
			}

		}

	};
	
	/**
	 * Package of the current item, copied in setData; the receiver matches both kinds of broadcast
	 * against it.
	 */
	String pkg;
	View progressFrame;
	TextView progressPercent;
	BitmapDrawable installDrawable;
	BitmapDrawable runDrawable;
	private BitmapDrawable updateDrawable;

	public AppItemLayout(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public AppItemLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Inflates the row layout into this view and caches its children and the three action icons,
	 * so later state changes only swap text and drawables.
	 */
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.appstore_list_item, this, true);
		setBackgroundResource(R.drawable.item_normal_bg);
		iconView = (ImageLoadView) view.findViewById(R.id.app_item_icon);
		nameView = (TextView) view.findViewById(R.id.app_item_name);
		versionView = (TextView) view.findViewById(R.id.app_item_version);
		sizeView = (TextView) view.findViewById(R.id.app_item_size);
		descView = (TextView) view.findViewById(R.id.app_item_desc);
		actionView = (TextView) view.findViewById(R.id.app_item_action);
		progressFrame = view.findViewById(R.id.app_item_progress);
		progressPercent = (TextView) view.findViewById(R.id.app_item_progress_percent);
		installDrawable = new BitmapDrawable(Utils.getNormalBitmap(getContext(), R.drawable.install));
		runDrawable = new BitmapDrawable(Utils.getNormalBitmap(getContext(), R.drawable.run));
		updateDrawable = new BitmapDrawable(Utils.getNormalBitmap(getContext(), R.drawable.update));
	}

	/**
	 * A null item is ignored and the row keeps its previous content. Resetting visibility here
	 * matters because AppScrollView reuses rows for other items, and a progress frame left over
	 * from the previous item would otherwise stay visible.
	 */
	public void setData(AppStoreItemInfo appStoreItemInfo) {
		if (appStoreItemInfo == null)
			return;
		this.data = appStoreItemInfo;
		this.pkg = appStoreItemInfo.pkg;
		iconView.setSrc(appStoreItemInfo.icon, R.drawable.app_icon_default);
		nameView.setText(appStoreItemInfo.name);
		versionView.setText("版本" + appStoreItemInfo.version);
		descView.setText(appStoreItemInfo.description);
		sizeView.setText(Utils.getAppSize(appStoreItemInfo.size));
		progressFrame.setVisibility(View.GONE);
		actionView.setVisibility(View.VISIBLE);
		updateInstalledStatus();
	}

	/**
	 * Focus swaps the background, and bringToFront draws the row above its neighbours, which
	 * matters because AppScrollView's negative padding makes rows overlap.
	 */
	public void setFocus(boolean b) {
		if (b) {
			setBackgroundResource(R.drawable.item_focus_bg);
			bringToFront();
			requestLayout();
		} else
			setBackgroundResource(R.drawable.item_normal_bg);
	}

	/**
	 * Not installed gives install (安装); installed with checkPkgUpdate true for data.vercode gives
	 * upgrade (升级); otherwise run (运行).
	 */
	public void updateInstalledStatus() {
		if (Utils.checkPkgInstalled(getContext(), data.pkg)) {
			if (Utils.checkPkgUpdate(getContext(), data.pkg, data.vercode)) {
				actionView.setText("升级");
				actionView.setCompoundDrawablesWithIntrinsicBounds(null, updateDrawable, null, null);
			} else {
				actionView.setText("运行");
				actionView.setCompoundDrawablesWithIntrinsicBounds(null, runDrawable, null, null);
			}
		} else {
			actionView.setText("安装");
			actionView.setCompoundDrawablesWithIntrinsicBounds(null, installDrawable, null, null);
		}
	}

	/**
	 * A downloadPercent of -1 leaves the row as is, 0 to 99 shows the percentage, and any other
	 * value, such as 100, shows the install label.
	 */
	public void updateStatus() {
		int pct = data.downloadPercent;
		if (pct == -1)
			return;
		if(pct > -1 && pct<100){
			actionView.setVisibility(View.GONE);
			progressFrame.setVisibility(View.VISIBLE);
			progressPercent.setText(pct+"%");
		}else{
			actionView.setVisibility(View.VISIBLE);
			progressFrame.setVisibility(View.GONE);
			actionView.setText("安装");
			actionView.setCompoundDrawablesWithIntrinsicBounds(null, installDrawable, null, null);
		}
	}

}
