/*
 * Compound view that inflates the channel tips layout and shows a channel name together with the
 * current HH:mm time. The time is stamped only when setChannelName runs, not on a timer, so it
 * shows the moment of the last call. Tablets get the tips layout and other devices the single tips
 * text, chosen once at construction.
 */
package com.braberex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.jalbebex.live.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelTipsView extends RelativeLayout {

	private TextView channelNameView;
	private TextView timeView;
	private RelativeLayout tipsLayout;
	private TextView tipsView;
	
	public ChannelTipsView(Context context) {
		// Passing null attributes lets both constructors share the same inflation and view lookup.
		this(context, null);
	}
	
	public ChannelTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.channel_tips_view, this, true);
		channelNameView = (TextView)findViewById(R.id.tv_channel_name);
		timeView = (TextView)findViewById(R.id.tv_time);
		tipsLayout = (RelativeLayout) findViewById(R.id.rl_tips);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		updateTipsVisibility(context);
	}
	
	private void updateTime(){
		// HH is the 24-hour clock, so 2:05 pm shows as 14:05. SimpleDateFormat formats in the
		// device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		long time = System.currentTimeMillis();
		Date currentTime = new Date(time);
		String timeText = formatter.format(currentTime);
		Logger.debug("ChannelTipsView", "currentTime : " + timeText);
		timeView.setText(timeText);
	}
	
	private void updateTipsVisibility(Context context){
		if (AppUtils.isTablet(context)) {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.GONE);
		}else{
			tipsLayout.setVisibility(View.GONE);
			tipsView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setChannelName(String channelName){
		Logger.debug("ChannelTipsView", "channelName : " + channelName);
		channelNameView.setText(channelName);
		updateTime();
	}
}
