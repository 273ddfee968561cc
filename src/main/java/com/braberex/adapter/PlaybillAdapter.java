/*
 * Shows a day's program list in a RecyclerView, one row per LookBackSegment with its title and
 * time, and an icon on each row up to the program now on air. Rows before currentPosition get the
 * look-back icon and the current row the living icon. While lookingBack is set, the current row
 * switches to the live icon, and the row at selectedIndex switches to the looking-back icon if its
 * title equals selectedTitle. Each row passes click, focus and key events to optional listeners
 * with its adapter position. setCurrentPosition and updateSelection rebind only the rows whose
 * icon can change.
 */
package com.braberex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbebex.live.R;
import com.jalbebex.widget.MScollingTextView;
import com.braberex.lookback.LookBackSegment;
import com.braberex.net.Logger;

import java.util.ArrayList;

public class PlaybillAdapter extends RecyclerView.Adapter<PlaybillAdapter.PlaybillViewHolder> {
	
	/**
	 * Null until setPrograms is called, and getItemCount reads its size, so setPrograms must run
	 * before the RecyclerView asks for items.
	 */
	private ArrayList<LookBackSegment> programs;
	
	private ProgramFocusListener focusListener;
	private ProgramKeyListener keyListener;
	private ProgramClickListener clickListener;
	private String selectedTitle = "";
	/**
	 * Row of the program on air; rows 0 to this value are the only rows that show an icon.
	 */
	private int currentPosition = 0;
	/**
	 * Row being looked back at; it gets the looking-back icon only while lookingBack is set and
	 * its title equals selectedTitle.
	 */
	private int selectedIndex = 0;
	private boolean lookingBack = false;

	private Context context;

	public PlaybillAdapter(Context context) {
		super();
		this.context = context;
	}

	public interface ProgramFocusListener {
		/**
		 * params 1 view<br>
		 * params 2 focus<br>
		 * params 3 position<br>
		 */
		void onProgramFocusChange(View v, boolean hasFocus, int position);
	}

	public interface ProgramKeyListener {
		/**
		 * params 1 view<br>
		 * params 2 keyCode<br>
		 * params 3 event<br>
		 * params 4 position<br>
		 * return boolean<br>
		 */
		boolean onProgramKey(View v, int keyCode, KeyEvent event, int position);
	}

	public interface ProgramClickListener {

		/**
		 * 
		 * params 1 view<br>
		 * params 2 position<br>
		 */
		void onProgramClick(View v, int position);
	}
	
	class PlaybillViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

		private MScollingTextView titleView;
		private TextView timeView;
		private ImageView typeIcon;

		public PlaybillViewHolder(View itemView) {
			super(itemView);
			this.titleView = (MScollingTextView) itemView
					.findViewById(R.id.tv_title);
			this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
			this.typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);

		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onProgramClick(v, getAdapterPosition());
			}

		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (focusListener != null) {
				focusListener.onProgramFocusChange(v, hasFocus, getAdapterPosition());
				// The scrolling title's focus is toggled only when a focus listener is set; with
				// no listener, focus changes reach neither the listener nor the title.
				if (hasFocus)
					titleView.setFocus(true);
				else
					titleView.setFocus(false);
			}

		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyListener != null) {
				return keyListener.onProgramKey(v, keyCode, event,
						getAdapterPosition());
			}
			return false;
		}

	}

	@Override
	public int getItemCount() {
		return programs.size();
	}

	@Override
	public PlaybillAdapter.PlaybillViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createHolder(parent, viewType);
	}

	/**
	 * 更新当前选中的节目index，更新选中节目标题，刷新显示的角标
	 */
	public void updateSelection(int selectedIndex, boolean lookingBack, String selectedTitle) {
		// Rows after currentPosition never show an icon, so the refresh below covers only rows 0
		// to currentPosition; with currentPosition 4, that is five rows.
		this.lookingBack = lookingBack;
		
		this.selectedIndex = selectedIndex;
		this.selectedTitle = selectedTitle;

		//刷新当前节目及之前的行
		notifyItemRangeChanged(0, currentPosition + 1);
	}

	@Override
	public void onBindViewHolder(PlaybillAdapter.PlaybillViewHolder holder, int position) {
		bindProgram((PlaybillViewHolder) holder, position);
	}

	public void setFocusListener(ProgramFocusListener focusListener) {
		this.focusListener = focusListener;
	}

	public void setKeyListener(ProgramKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	public void setClickListener(ProgramClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void bindProgram(PlaybillViewHolder holder, int position) {
		// A position at or past the list size leaves the row as it was, with no text, icon or
		// listeners set.
		if (position < programs.size()) {
			// 下面字段绑定数据的时候更新其显示内容
			holder.titleView.setText(programs.get(position).title);
			holder.timeView.setText(programs.get(position).time);	//时间段

			// 当前节目及之前的节目显示角标
			if (position <= currentPosition) {
				// The icon calls below can overwrite each other: look-back or living is chosen
				// first, and the lookingBack block then replaces it. Example: with currentPosition
				// 5, selectedIndex 2, lookingBack true and matching titles, row 5 shows live, row
				// 2 shows looking-back, rows 0, 1, 3 and 4 show look-back, and rows from 6 on are
				// hidden.
				holder.typeIcon.setVisibility(View.VISIBLE);
				//当前单元格背景
				if (position < currentPosition) {
					// 所有当前播放节目以前的节目，都用时光机背景
					holder.typeIcon.setBackgroundResource(R.drawable.icon_look_back);
				} 
				else
				{
					// 当前播放的节目用直播图标
					Logger.debug("PlaybillRecyclerAdapter", "mCurrentProgram = " + programs.get(position).title);
					holder.typeIcon.setBackgroundResource(R.drawable.icon_living);
				}
				
				//当前选中的背景
				if (lookingBack) {
					// 回看状态下：当前节目显示直播图标，选中的节目显示正在回看图标
					if (position == currentPosition) {
						holder.typeIcon.setBackgroundResource(R.drawable.icon_live);
					} else if (position == selectedIndex) {
						// 选中节目的标题一致时才显示正在回看
						if (selectedTitle.equals(programs.get(position).title))
							holder.typeIcon.setBackgroundResource(R.drawable.icon_looking_back);
					}
				}
			} else
				holder.typeIcon.setVisibility(View.GONE);// 当前节目之后的所有节目都隐藏
			// The holder itself listens for the row's clicks, focus and keys, and its callbacks
			// read getAdapterPosition when the event arrives.
			holder.itemView.setOnClickListener(holder);
			holder.itemView.setOnFocusChangeListener(holder);
			holder.itemView.setOnKeyListener(holder);
		}
	}

	public void setPrograms(ArrayList<LookBackSegment> programs) {
		// A null list is replaced by an empty one, so getItemCount returns 0 instead of failing;
		// the RecyclerView is not notified here.
		if (programs != null)
			this.programs = programs;
		else
			this.programs = new ArrayList<LookBackSegment>();
	}

	public PlaybillViewHolder createHolder(ViewGroup parent, int viewType) {
		View root = LinearLayout.inflate(context, R.layout.playbill_list_item, null);
		PlaybillViewHolder holder = new PlaybillViewHolder(root);
		return holder;

	}
	
	public ArrayList<LookBackSegment> getPrograms() {
		return programs;
	}

	public void setCurrentPosition(int position) {
		// Setting the same position does nothing. Otherwise every row from the old to the new
		// position is rebound, as each row up to currentPosition shows an icon. Example: moving
		// from 3 to 5 rebinds 3, 4 and 5.
		if (currentPosition != position) {
			// 如果当前播放节目发生改变，则重新绑定从改变前的旧节目到当前正在播放的节目之间的所有显示条目
			int oldPosition = currentPosition;
			currentPosition = position;
			notifyItemRangeChanged(Math.min(oldPosition, currentPosition), Math.abs(currentPosition - oldPosition) + 1);
		}

	}

}
