/*
 * RecyclerView adapter for tag names, with the chosen tag marked by an arrow and the selected
 * state. Each holder forwards clicks and focused key presses to the TagItemListener from
 * setItemListener, which the holders call without a null check, so it must be set before rows
 * receive input. setSelectedIndex rebinds the previous and the new row. setTags swaps the list
 * without notifying.
 */
package com.braberex.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbebex.live.R;

import java.util.ArrayList;

public class TagRecyclerAdapter extends RecyclerView.Adapter {

	private ArrayList<String> tags = new ArrayList<String>();
    private int selectedIndex = 0;
    private Activity activity;
    private TagItemListener itemListener;
    
    public TagRecyclerAdapter(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createTagHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTagHolder((TagRecyclerHolder)holder, position);
    }
    
    /**
     * 初始化一个标签列表的holder
     */
    public void bindTagHolder(TagRecyclerHolder holder, int pos) {
        // Positions past the list leave the holder untouched and without listeners.
        if (pos < tags.size()) {
            holder.tagName.setText(tags.get(pos));
            
            // Holders are reused, so every non-selected row must have its arrow hidden and its
            // selected state cleared explicitly.
            if (selectedIndex == pos) {
                holder.arrowRight.setVisibility(View.VISIBLE);
                holder.tagName.setSelected(true);
            }else{
                holder.arrowRight.setVisibility(View.GONE);
                holder.tagName.setSelected(false);
            }
            
            // The holder is its own listener and is attached on every bind, so it always belongs
            // to the adapter position being shown.
            holder.itemView.setOnClickListener(holder);
            holder.itemView.setOnKeyListener(holder);
        }
    }
    
    public void setItemListener(TagItemListener itemListener) {
        this.itemListener = itemListener;
    }

	/**
	 * 设置标签列表
	 */
	public void setTags(ArrayList<String> tags) {
		// Null or empty input is ignored, so the previous tags remain.
		if (tags != null && tags.size() > 0) {
			this.tags = tags;
		}
	}

    /**
     * 创建一个标签列表的holder
     */
    public TagRecyclerHolder createTagHolder(ViewGroup parent, int viewType) {
        View v = LinearLayout.inflate(activity, R.layout.tag_list_item, null);
        TagRecyclerHolder holder = new TagRecyclerHolder(v);
        return holder;
    }

	/**
	 * 选择一个标签
	 * 
	 * @param position
	 */
    public void setSelectedIndex(int position) {
        // The old index is saved before it is overwritten, so that both the previous and the new
        // row can be passed to notifyItemChanged.
        int oldIndex = selectedIndex;
        selectedIndex = position;

        // When the old and new index are equal, the same row is simply notified twice.
        notifyItemChanged(oldIndex);
        notifyItemChanged(selectedIndex);
    }
    
    /**
     * 缓存标签holder
     */
    class TagRecyclerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnKeyListener {
        TextView tagName;
        ImageView arrowRight;

        public TagRecyclerHolder(View itemView) {
            super(itemView);
            tagName = (TextView)itemView.findViewById(R.id.tv_tagName);
            arrowRight = (ImageView)itemView.findViewById(R.id.iv_arrow_right);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may be RecyclerView.NO_POSITION while the holder is being
            // removed, and that value is passed on unchanged.
            itemListener.onItemClick(null, v, getAdapterPosition(), 0);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Keys reach the listener only while this row or a child has focus; otherwise false
            // lets default handling run.
            if (v.hasFocus()) { return itemListener.onKey(v, keyCode, event); }
            return false;
        }
    }
}
