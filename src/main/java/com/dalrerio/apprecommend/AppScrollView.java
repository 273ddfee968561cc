/*
 * Shows a vertical, key-driven list of app rows that recycles at most six AppItemLayout views
 * inside one RelativeLayout and scrolls with a Scroller. setData copies the items and calls init,
 * which builds the rows and the queue that maps item index to row. dispatchKeyEvent moves
 * mFocusIndex on up and down keys and calls doMovePoster, which shifts the highlight and starts a
 * smooth scroll when the focused row leaves the visible band. It also moves the far row of the
 * queue to the other end with new data. computeScroll pins the scroll end at the first and last
 * item and applies the Scroller's position.
 */
package com.dalrerio.apprecommend;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dalrerio.apprecommend.bean.AppStoreItemInfo;
import com.braberex.c.s;

import java.util.ArrayList;
import java.util.LinkedList;

public class AppScrollView extends ViewGroup {
	private static final String TAG = "AlbumPosterScollView";
	/**
	 * Index into dataList of the focused item; dispatchKeyEvent changes it, and doMovePoster and
	 * computeScroll read it.
	 */
	private int mFocusIndex = 0;
	private int itemHeight;// 每个条目的高度

	/**
	 * Negative, so each row starts 30 units before the previous one ends: row i's top is (172 -
	 * 30) * i - 17 = 142i - 17 units times DENSITY, for example 125 for i = 1.
	 */
	private int padding;// 条目之间的overlap值
	private int firstPadding;
	private int dataCount = 0;
	private Handler handler;// 外部传递过来的Handler

	protected Scroller mScroller;// 条目纵向滚动的Scroller

	/**
	 * Rows kept in ascending item order; the first entry's id is the lowest cached index, so index
	 * - queue.getFirst().id is a row's slot in the queue.
	 */
	private LinkedList<MapDef> queue = new LinkedList<MapDef>();// 队列
	private RelativeLayout posterLayout = new RelativeLayout(getContext());// gallery
	private ArrayList<AppStoreItemInfo> dataList = new ArrayList<AppStoreItemInfo>();// 数据对象

	public AppScrollView(Context context) {
		super(context);
		s.a(getContext());
		DENSITY = s.c;
		itemHeight = 172;
		padding = -30;
		firstPadding = -17;
		mScroller = new Scroller(getContext());
	}

	public AppScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		s.a(getContext());
		DENSITY = s.c;
		itemHeight = 172;
		padding = -30;
		firstPadding = -17;
		mScroller = new Scroller(getContext());
	}

	/**
	 * Called after mFocusIndex has moved, so index is the new focus and currT its slot; moving
	 * down clears the row above, moving up clears the row below.
	 */
	private void doMovePoster(int index, boolean down) {
		int currT = index - queue.getFirst().id;
		if (down) {
			if (currT >= queue.size() || queue.size() == 0)
				return;
			if (currT - 1 >= 0) {
				MapDef inMap = queue.get(currT - 1);
				if (inMap != null) {
					AppItemLayout it = (AppItemLayout) inMap.view;
					it.setFocus(false);// 上一个条目取消光标
				}
			}
			final MapDef in = queue.get(currT);
			if (in != null && in.id == index && in.view != null) {
				((AppItemLayout) in.view).setFocus(true);// 当前条目显示焦点
				// Top of the row after the focused one. With DENSITY 1, index 4 and scroll end 0
				// this is 142 * 5 - 17 = 693; that exceeds 610, so the list scrolls by 163 and
				// that top lands at 530.
				int top = (int) ((itemHeight * (index + 1) + padding * (index + 1) + firstPadding) * DENSITY);
				int y = top - mScroller.getFinalY();
				if (y > (int) (610 * DENSITY)) {// 超出可视区域底部
					smoothScrollByOffset(y - (int) (530 * DENSITY));
					// Recycling happens only when focus is on the last cached row and more items
					// exist; the top row becomes item index + 1 and is refilled, which keeps the
					// queue in ascending id order.
					if (index + 1 < dataCount && currT == queue.size() - 1) {// 复用最上面的条目
						MapDef newOut = queue.poll();
						newOut.id = index + 1;
						queue.addLast(newOut);
						RelativeLayout.LayoutParams fmmp = (RelativeLayout.LayoutParams) newOut.view
								.getLayoutParams();
						fmmp.topMargin = (int) ((itemHeight * (index + 1) + padding * (index + 1) + firstPadding) * DENSITY);
						newOut.view.setLayoutParams(fmmp);
						((AppItemLayout) newOut.view)
								.setData(dataList.get(newOut.id));
					}
				}
			}
		} else {
			if (currT + 1 < queue.size()) {
				MapDef inMap = queue.get(currT + 1);
				if (inMap != null) {
					AppItemLayout it = (AppItemLayout) inMap.view;
					it.setFocus(false);
				}
			}

			if (currT >= queue.size() || queue.size() == 0)
				return;

			MapDef cur = queue.get(currT);
			if (cur != null && cur.view != null) {
				((AppItemLayout) cur.view).setFocus(true);
				int left = cur.view.getLeft(), top = getScrollY();

				// Top of the row before the focused one. Scrolling by y minus 10 units sets the
				// scroll end to that top minus 10, so the row ends 10 units below the view's top
				// edge.
				top = (int) ((itemHeight * (index - 1) + padding * (index - 1) + firstPadding) * DENSITY);
				int y = top - mScroller.getFinalY();
				if (y < 0) {// 超出可视区域顶部
					smoothScrollByOffset(y - (int) (10 * DENSITY));
					// Mirror of the down case: with focus on the first cached row and an earlier
					// item available, the last row moves to the front as item index - 1.
					if (index - 1 >= 0 && currT == 0) {
						MapDef newOut = queue.removeLast();
						newOut.id = index - 1;
						queue.addFirst(newOut);
						RelativeLayout.LayoutParams fmmp = (RelativeLayout.LayoutParams) newOut.view
								.getLayoutParams();
						fmmp.topMargin = (int) ((itemHeight * (index - 1) + padding
								* (index - 1) + firstPadding) * DENSITY);
						newOut.view.setLayoutParams(fmmp);
						((AppItemLayout) newOut.view)
								.setData(dataList.get(newOut.id));
					}
				}
			}
		}
		// The listener receives the queue slot, not the item index.
		if (moveFocusListener != null) {
			moveFocusListener.moveFocusBorder(currT);
		}
	}

	/**
	 * Scale factor applied to every layout constant in this class.
	 */
	float DENSITY;

	/**
	 * Places the first min(6, dataCount) items with the same top formula and enqueues them with
	 * ids from 0; posterLayout's height is itemHeight * dataCount, for example 1720 units for ten
	 * items.
	 */
	private void init() {
		// A refresh drops the rows of the earlier data, and focus starts again at the first item.
		posterLayout.removeAllViews();
		removeView(posterLayout);
		queue.clear();
		mFocusIndex = 0;
		// 计算posterLayout高度
		int h = (int) (itemHeight * dataCount * DENSITY);
		posterLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (1040 * DENSITY),
				h));
		int size = Math.min(6, dataCount);
		for (int i = 0; i < size; i++) {// 最多缓存六个条目
			AppItemLayout view = new AppItemLayout(getContext());
			view.setData(dataList.get(i));
			if (i == 0)// 默认第一个焦点
				view.setFocus(true);
			RelativeLayout.LayoutParams lmp = new RelativeLayout.LayoutParams((int) (1025 * DENSITY),
					(int) (172 * DENSITY));
			lmp.leftMargin = 0;
			int top = (int) ((itemHeight * i + padding * i + firstPadding) * DENSITY);
			lmp.topMargin = top;
			view.setLayoutParams(lmp);
			s.a(getContext())
					.a(view);
			posterLayout.addView(view);
			MapDef def = new MapDef(i, view);
			queue.offer(def);
		}
		addView(posterLayout);
	}

	/**
	 * At the first item the scroll end is forced to 0. At the last item of a list longer than four
	 * it is forced to (dataCount * 142 - 17 - 610) units, for example 793 for ten items.
	 */
	@Override
	public void computeScroll() {

		// 焦点在首尾条目时固定滚动终点
		if (mFocusIndex == 0) {
			if (mScroller != null)
				mScroller.setFinalY(0);
		} else if (mFocusIndex == dataCount - 1 && dataCount > 4) {
			if (mScroller != null)
				mScroller.setFinalY((int) ((dataCount * itemHeight + dataCount
						* padding + firstPadding - 610) * DENSITY));
		}

		// While the Scroller is still running, apply its position and invalidate so computeScroll
		// runs again on the next frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

			invalidate();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Key-up events are always consumed, so only key-down moves focus.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			// At the first or last item the key is not consumed and false is returned, so other
			// handlers can take it.
			if ((mFocusIndex - 1) >= 0) {
				mFocusIndex--;
				doMovePoster(mFocusIndex, false);
				return true;
			}

		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			if ((mFocusIndex + 1) < dataCount) {
				mFocusIndex++;
				doMovePoster(mFocusIndex, true);
				return true;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Enter and center report the focused item to the listener but still return false.
			if (mFocusIndex < 0 || mFocusIndex >= dataList.size())
				return false;
			if (itemClickListener != null)
				itemClickListener.onItemClick(dataList.get(mFocusIndex));
		}
		return false;
	}

	public boolean isScrolling() {
		if (mScroller != null)
			return mScroller.computeScrollOffset();
		return false;
	}

	/**
	 * Places each child at the margins of its RelativeLayout.LayoutParams, so every child must
	 * carry that type; scrolling is done by scrollTo on this view, not by moving children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			final int cHeight = child.getMeasuredHeight();
			final int cWidth = child.getMeasuredWidth();

			RelativeLayout.LayoutParams lmp = (RelativeLayout.LayoutParams) child.getLayoutParams();
			child.layout(lmp.leftMargin, lmp.topMargin, lmp.leftMargin + cWidth,
					lmp.topMargin + cHeight);
		}
	}

	/**
	 * Takes the full size the parent offers, then measures children against the same specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Copies the items into this view's own list and rebuilds all rows, with focus reset to item
	 * 0.
	 */
	public void setData(ArrayList<AppStoreItemInfo> poster) {
		dataList.clear();
		dataList.addAll(poster);
		dataCount = dataList.size();
		init();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setMoveFocusListener(FocusMoveListener moveFocusListener) {
		this.moveFocusListener = moveFocusListener;
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setScrollListener(NewsAlbumScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Starts from the current end point rather than the current position, so quick key presses add
	 * up; the duration in milliseconds equals the distance, for example 163 ms for 163 pixels.
	 */
	public void smoothScrollByOffset(int offsetY) {

		if (mScroller != null) {
			mScroller.startScroll(0, mScroller.getFinalY(), 0, offsetY,
					Math.abs(offsetY));
			invalidate();
		}
	}

	private NewsAlbumScrollListener scrollListener;
	private onItemClickListener itemClickListener;
	private FocusMoveListener moveFocusListener;

	/**
	 * Refreshes only the cached rows, at most six, since those are the only children of
	 * posterLayout.
	 */
	public void updateInstallStatus() {
		int size = posterLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			AppItemLayout layout = (AppItemLayout) posterLayout.getChildAt(i);
			layout.updateInstalledStatus();
		}
	}

	public void updateItemStatus() {
		int size = posterLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			AppItemLayout layout = (AppItemLayout) posterLayout.getChildAt(i);
			layout.updateStatus();
		}
	}

	/**
	 * 焦点移动监听器
	 */
	public interface FocusMoveListener {
		/**
		 * 
		 * @param pos 焦点移动的位置
		 */
		void moveFocusBorder(final int pos);
	}

	// 条目序号与视图的对应
	class MapDef {
		/**
		 * Item index in dataList currently shown by view; changed when the view is recycled.
		 */
		public int id = 0;
		public View view;

		public MapDef(int id, View view) {
			this.id = id;
			this.view = view;
		}
	}

	public interface  NewsAlbumScrollListener {
	  void ScrollEnd();
	}

	public interface onItemClickListener {
	   void onItemClick(AppStoreItemInfo data);
	}
}
