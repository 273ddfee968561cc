package com.braberex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbebex.live.MainActivity;
import com.jalbebex.live.R;
import com.braberex.model.Channel;
import com.braberex.net.Logger;

import java.util.LinkedList;

/**
 * Channel list adapter. playingIndex and focusedIndex start at -1, meaning none. The program title
 * is shown only on the row whose code equals playingCode.
 */
public class ChannelAdapter extends RecyclerView.Adapter  {
	private LinkedList<Channel> channels = new LinkedList<Channel>();
	private MainActivity activity; 
	private int playingIndex = -1;
	private int focusedIndex = -1;
	private ChannelListListener itemListener;
	private String playingCode = "";   //记录当前播放频道的id
	private String programTitle = ""; //记录当前播放节目的标题
	
	
	public ChannelAdapter(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getItemCount() {
		return channels.size();
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createChannelHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannelHolder((ChannelHolder) holder, position);
    }
	
	/**
	 * 初始化频道列表的holder
	 */
	public void bindChannelHolder(ChannelHolder holder, int pos) {
		if (pos < channels.size()) {

			if (channels.size() > 0 && pos < channels.size()) {
				Channel channel = channels.get(pos);
				holder.channelName.setText(channel.getLabel());
				// Each channel's code must be non-null, because equals is called on it.
				if(channels.get(pos).code.equals(playingCode)){   //频道列表的节目只在当前频道显示
				    holder.programLayout.setVisibility(View.VISIBLE);
				    holder.programName.setText(programTitle);
				}else{
				    holder.programLayout.setVisibility(View.INVISIBLE); //频道节目显示保持频道名称对齐
                }

				if (focusedIndex == pos) {
					
					holder.channelName.setSelected(true);

				} else {
					holder.channelName.setSelected(false);
				}
			}

			// The holder forwards click, key and focus events to itemListener, which must be set
			// before rows receive them.
			holder.itemView.setOnClickListener(holder);
			holder.itemView.setOnKeyListener(holder);
			holder.itemView.setOnFocusChangeListener(holder);
		}
	}
	
	public void setItemListener(ChannelListListener listener) {
		this.itemListener = listener;
	}
	
	/**设置频道列表
	 */
	public void setChannels(LinkedList<Channel> channels) {
		// A null list becomes an empty one, so getItemCount always has a list to read. The empty
		// flag is pushed to playerState on every call.
		if (null == channels) {
			this.channels = new LinkedList<Channel>();
		} else {
			this.channels = channels;
		}

		activity.playerState.setNoChannelVisible(this.channels.isEmpty());
	}
	
	/**
	 * 设置当前节目的标题，标题将显示在频道后面
	 * @param title
	 */
	public void setProgramTitle(String title){
	    // Only playingIndex is passed to notifyItemChanged. It is still -1 until setPlayingChannel has found a
	    // matching channel.
	    programTitle = title;
	    notifyItemChanged(playingIndex);
	}
	
	/**
	 * 创建一个频道列表的holder
	 */
	public ChannelHolder createChannelHolder(ViewGroup parent, int viewType) {
		View v = LinearLayout.inflate(activity, R.layout.channel_list_item,
				null);
		ChannelHolder holder = new ChannelHolder(v);

		return holder;
	}

	/**让频道列表直接获得焦点
	 */
	public void advanceFocus() {
		// Starting from the initial -1, one call makes focusedIndex 0, the first row.
		focusedIndex++;
		notifyItemInserted(0);
	}

	/** 移动选择焦点
	 * @param toIndex
	 */
	public void moveFocus(int toIndex) {
		// Worked numbers: from 2 toward 5, focusedIndex ends at 4. When already equal, it ends at
		// 1. From 5 toward 2, it ends at 6.
		int prevFocused = focusedIndex;
		if (focusedIndex == toIndex) {
			focusedIndex = 0;
		} else if (focusedIndex < toIndex) {
			focusedIndex++;
		}

		focusedIndex++;//移动一位
		
		// Only indices 0 to toIndex-1 go through notifyItemChanged. toIndex itself and later rows do not.
		for(int i=0; i<toIndex; i++){  //刷新前toIndex个元素
			notifyItemChanged(i);
		}
	}

	/**设置频道列表中选择的频道
	 * @param index
	 */
	public void setFocusedIndex(int index) {
		int oldIndex = focusedIndex;
		focusedIndex = index;
		notifyItemChanged(focusedIndex);
		// An old index at or beyond the current size is not passed to notifyItemChanged, for example after a
		// shorter list was set.
		if (oldIndex < channels.size()) {
			notifyItemChanged(oldIndex);
		}
		
	}
	
	/** 设置正在播放的频道，刷新界面
	 * @param code
	 */
	public void setPlayingChannel(String code) {
	    playingCode = code;
		int oldIndex = playingIndex;
		// The first matching code wins. If none matches, playingIndex keeps its previous value
		// while playingCode still changes.
		for (int i = 0; i < channels.size(); ++i) {
			if (channels.get(i).code.equals(code)) {
				playingIndex = i;
				break;
			}
		}
		// -1 means nothing was playing before, so there is no old row to pass.
		if (oldIndex != -1) {
			notifyItemChanged(oldIndex);
		}
		notifyItemChanged(playingIndex);
	}
	/**
	 * 缓存频道holder
	 */
	class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnFocusChangeListener, View.OnKeyListener {
		TextView channelName;
		ImageView signalIcon;
		TextView programName;
		RelativeLayout programLayout;

		public ChannelHolder(View itemView) {
			super(itemView);
			channelName = (TextView) itemView.findViewById(R.id.tv_channelName);
			signalIcon = (ImageView) itemView.findViewById(R.id.iv_signal_now);
			programName = (TextView) itemView.findViewById(R.id.tv_program);
			programLayout = (RelativeLayout) itemView.findViewById(R.id.rl_program);
		}

		/**
		 * The listener is notified first. focusedIndex moves to this row, and both rows are rebound,
		 * only when the position differs.
		 */
		@Override
		public void onClick(View v) {
			itemListener.onItemClick(null, v, getAdapterPosition(), 0);
			channelName.setSelected(true);
			if (getAdapterPosition() != focusedIndex) {
			    int oldIndex = focusedIndex;
				focusedIndex = getAdapterPosition();
				ChannelAdapter.this.notifyItemChanged(focusedIndex);
				ChannelAdapter.this.notifyItemChanged(oldIndex);
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
            Logger.log("ChannelAdapter", "onFocusChange  " + getAdapterPosition() +" "+ hasFocus);

			// Losing focus does nothing. Gaining it makes this row the focused index and reports
			// its position as selected.
			if (hasFocus) {

				channelName.setSelected(true);				
				
                if (getAdapterPosition() != focusedIndex) {
                    int oldIndex = focusedIndex;
                    focusedIndex = getAdapterPosition();
                    ChannelAdapter.this.notifyItemChanged(focusedIndex); 
                    ChannelAdapter.this.notifyItemChanged(oldIndex);
                }
                itemListener.onItemSelected(null, null, getAdapterPosition(), 0);
			}
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return itemListener.onKey(v, keyCode, event);
		}

	}

}
