/*
 * Progress bar that treats the progress value as a transfer speed in KB/s and draws that speed as
 * white centered text over the bar.
 */
package com.braberex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.text.DecimalFormat;

public class LoadingProgressBar extends ProgressBar{

	private Paint paint;
	private String speedText;
	
	public LoadingProgressBar(Context context) {
		super(context);
		initPaint();
	}
	
	public LoadingProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);
		initPaint();
	}
	
	public LoadingProgressBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}
	
	private void setText(int speed){
		// Values of 1024 and up are shown in MB/s with two decimals, so 1536 becomes 1.50MB/s,
		// while 800 stays 800KB/s.
		if (speed >= 1024) {
			DecimalFormat df = new DecimalFormat("0.00");
			speedText = df.format(speed / 1024.0) + "MB/s";
		}else{
			speedText = String.valueOf(speed) + "KB/s"; 
		}
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect rect = new Rect();
		paint.getTextBounds(speedText, 0, speedText.length(), rect);
		// Subtracting the center of the text bounds from the view center centers the glyphs both
		// ways. The bounds are measured from the baseline that drawText uses for y.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(speedText, x, y, paint);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		// Every progress value also becomes the label text, so callers should pass the speed in
		// KB/s here.
		setText(progress);
		super.setProgress(progress);
	}
}
