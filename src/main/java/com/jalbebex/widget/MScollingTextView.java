package com.jalbebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose marquee runs while setFocus(true), whatever has the real focus.
 */
public class MScollingTextView extends TextView {

	private boolean focus;

	public MScollingTextView(Context context) {
		super(context);
	}

	public MScollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MScollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
		// Selection starts or stops the marquee at once.
		setSelected(focus);
	}

	@Override
	public boolean isFocused() {
		return focus;
	}
}
