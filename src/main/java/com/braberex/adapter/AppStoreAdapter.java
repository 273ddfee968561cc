/*
 * Feeds a ListView with app-store entries taken from a list of AppStoreItemInfo. Each row's layout
 * is inflated once, and its child views are cached in a holder stored as the view's tag. Each row
 * shows the name, a formatted version string, an install-state subscript picked from apkStatus,
 * and an icon that Volley's NetworkImageView loads through the shared ImageLoader. setItems only
 * swaps the backing list, so the owner has to call notifyDataSetChanged for the list to redraw.
 */
package com.braberex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalbebex.appmanager.AppStoreItemInfo;
import com.jalbebex.live.R;

import java.util.List;

public class AppStoreAdapter extends BaseAdapter {
	public AppStoreAdapter(List<AppStoreItemInfo> items, Activity activity,
			ImageLoader imageLoader) {
		this.items = items;
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	public AppStoreItemInfo getAppItem(int index) {
		return items.get(index);
	}

	public void setItems(List<AppStoreItemInfo> items) {
		this.items = items;
	}

	private List<AppStoreItemInfo> items;
	private Activity activity;
	private ImageLoader imageLoader;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAppItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not follow an item when the list is
		// replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppStoreHolder holder = null;
		// A recycled view already carries the holder attached below, so findViewById runs only
		// once for each inflated row.
		if (convertView != null) {
			holder = (AppStoreHolder) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.submenu_app_list_item, null);
			holder = new AppStoreHolder();
			holder.icon = (NetworkImageView) convertView
					.findViewById(R.id.app_item_icon);
			holder.appName = (TextView) convertView
					.findViewById(R.id.app_item_appName);
			holder.appVersion = (TextView) convertView
					.findViewById(R.id.app_item_appVersion);
			holder.installFlag = (ImageView) convertView
					.findViewById(R.id.app_installflag);
			convertView.setTag(holder);
		}
		AppStoreItemInfo item = items.get(position);
		holder.appName.setText(item.getName());
		holder.appVersion.setText(activity.getString(R.string.version_v,
				item.getVersion()));

		// apkStatus 1 selects the installed badge, 0 the first-install badge and 2 the upgrade
		// badge.
		int state = item.apkStatus;
		if (state == 1) {
			holder.installFlag.setImageResource(R.drawable.icon_subscript_installed);
		} else if (state == 0) {
			holder.installFlag.setImageResource(R.drawable.icon_subscript_first);
		} else if (state == 2) {
			holder.installFlag.setImageResource(R.drawable.icon_subscript_upgrade);
		}
		// The icon URL is set on every bind, so a recycled row shows this item's icon rather than
		// the previous item's.
		holder.icon.setImageUrl(item.getIcon(), imageLoader);

		return convertView;
	}

	class AppStoreHolder {
		NetworkImageView icon;
		TextView appName;
		TextView appVersion;
		ImageView installFlag;
	}

}
