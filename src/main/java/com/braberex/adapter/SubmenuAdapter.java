/*
 * Feeds a ListView with plain text items and shows a check icon only on the row at selectedIndex.
 * Rows are recycled through convertView, whose tag holds the name and icon views already looked
 * up.
 */
package com.braberex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbebex.live.R;

import java.util.ArrayList;

public class SubmenuAdapter extends BaseAdapter {

	private ArrayList<String> items;
	private int selectedIndex = 0;
	private Activity activity;

	public SubmenuAdapter(Activity activity) {
		this.items = new ArrayList<String>();
		this.activity = activity;
	}

	public String getItemText(int position) {
		return items.get(position);
	}

	public void setItems(ArrayList<String> items) {
		// A null list is ignored and the previous items stay. Neither this method nor
		// setSelectedIndex notifies the list, so the list shows the change only after its next
		// refresh.
		if (items != null)
			this.items = items;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	class SubmenuViewHolder {
		TextView nameView;
		ImageView checkedIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubmenuViewHolder holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.submenu_list_item, null);
			holder = new SubmenuViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_item_name);
			holder.checkedIcon = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (SubmenuViewHolder) convertView.getTag();
		}

		// For a position out of range, the recycled view is returned unchanged, with its old text
		// and icon.
		if (items.size() > 0 && position < items.size()) {
			holder.nameView.setText(items.get(position));
			if (position == selectedIndex) {
				holder.checkedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkedIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
