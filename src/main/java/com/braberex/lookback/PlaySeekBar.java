/*
 * Seek bar that carries a popup showing a time label above its thumb. show and hide toggle the
 * popup. On each redraw, onDraw moves the popup to the x of secondary progress when
 * fast-forwarding, or of primary progress otherwise, which is why LookBackManager sets the bar
 * that matches the skip direction. The popup offsets are chosen from the screen density at
 * construction.
 */
package com.braberex.lookback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braberex.net.Logger;
import com.jalbebex.live.R;

public class PlaySeekBar extends SeekBar {

	private Context context;
	private View thumbView;
	private TextView timeView;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	/**
	 * Pixels subtracted from the width before progress is mapped to an x position.
	 */
	private final int edgeMargin = 25;
	private int xOffset = 0;
	private int yOffset = 0;
	private boolean fastForward = true;
	public PlaySeekBar(Context context) {
		super(context);
		initViews(context);
	}

	public PlaySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PlaySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Measures the view with no size limits to get the natural width of the popup content.
	 */
	private int measureWidth(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredWidth();
	}

	@SuppressLint("InflateParams")
	private void initViews(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		thumbView = inflater.inflate(R.layout.thumb_view, null);
		timeView = (TextView) thumbView.findViewById(R.id.tv_time_progress);
		popupWindow = new PopupWindow(thumbView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Densities of 2.8 and up use fixed pixel offsets; lower densities read the offsets from
		// dimension resources.
		if(getDisplayDensity() >= 2.8 && getDisplayDensity() < 3.5){
			xOffset = 70;
			yOffset = 90;
		}else if(getDisplayDensity() >= 3.5){
			xOffset = 80;
			yOffset = 120;
		}else{
			xOffset = getResources().getDimensionPixelSize(R.dimen.popupwindow_xoff);
			yOffset = getResources().getDimensionPixelSize(R.dimen.popupwindow_yoff);
		}
		Logger.debug("dev", "xoff : " + xOffset + " yoff : " + yOffset);
	}

	private float getDisplayDensity(){
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	
	public void show() {
		// A negative y offset lifts the popup from below the bar to yOffset pixels higher.
		popupWindow.showAsDropDown(this, 0, -yOffset);
	}

	public void hide() {
		popupWindow.dismiss();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int progress = 0;
		if (fastForward) {
			progress = this.getSecondaryProgress();
		} else {
			progress = this.getProgress();
		}
		if (popupWindow != null) {
			try {
				int seekBarWidth = getWidth() - edgeMargin;
				// 获取总进度  
				int max = this.getMax();
				// For example, a width of 1025 leaves 1000 usable pixels, and progress 30 of max
				// 100 gives x 300. A max of 0 makes this division throw, and the catch below
				// swallows it.
				int offset = seekBarWidth * progress / max;
				// Centers the popup on the thumb's x within the bar, then shifts it left by xOffset.
				popupWindow.update(this, offset - measureWidth(thumbView) / 2 - xOffset, -yOffset,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setFastForwardFlag(boolean fastForward) {
		this.fastForward = fastForward;
	}

	public void setTimeProgress(String action) {
		timeView.setText(action);
	}
}
