/*
 * ListView adapter for tag names. Each row's views are cached in a holder stored as its tag, and
 * only the row at selectedIndex shows the right arrow. setTags and setSelectedIndex change fields
 * without notifying, so the list redraws only after notifyDataSetChanged or a later getView.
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

public class TagListAdapter extends BaseAdapter {

	private ArrayList<String> tags = new ArrayList<String>();
	private int selectedIndex = 0;
	private Activity activity;

	public TagListAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return getTag(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagListHolder holder = null;
		if (convertView != null) {
			holder = (TagListHolder) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.tag_list_item, null);
			holder = new TagListHolder();
			holder.tagName = (TextView) convertView.findViewById(R.id.tv_tagName);
			holder.arrowRight = (ImageView) convertView
					.findViewById(R.id.iv_arrow_right);
			convertView.setTag(holder);
		}

		// A position outside the list leaves the recycled view's old text and arrow unchanged.
		if (tags.size() > 0 && position < tags.size()) {
			holder.tagName.setText(tags.get(position));
			if (selectedIndex == position) {
				holder.arrowRight.setVisibility(View.VISIBLE);
			} else {
				holder.arrowRight.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public String getTag(int index) {
		return tags.get(index);
	}

	/**
	 * 设置标签列表
	 */
	public void setTags(ArrayList<String> tags) {
		// Null or empty input is ignored. For example, passing an empty list keeps the current
		// tags and count.
		if (tags != null && tags.size() > 0) {
			this.tags = tags;
		}
	}

	/**
	 * 选择一个标签
	 */
	public void setSelectedIndex(int selectedIndex) {
		// Only the field changes; rows pick it up the next time getView runs.
		this.selectedIndex = selectedIndex;
	}

	/**
	 * 缓存标签holder
	 */
	class TagListHolder {
		TextView tagName;
		ImageView arrowRight;
	}
}
