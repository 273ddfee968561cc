/*
 * Sends named usage events to the analytics SDK. Each public method builds a small map of string
 * parameters and hands it to sendEvent, which passes it on with the same type value of 1.
 * reportBaseInfo also initializes the SDK before it reports device details.
 */
package com.braberex.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.analytics.sdk.Analytics;
import com.braberex.model.Channel;
import com.braberex.net.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
	/**
	 * Initializes the analytics SDK first, then reports the MAC address, local IP and device model
	 * as returned by AppUtils.
	 */
	public static void reportBaseInfo(Context context) {
		Analytics.init(context);//初始化分析服务
		String mac = AppUtils.getMacAddress(context);
		String ip = AppUtils.getLocalIp(context);
		String model = AppUtils.getModel();
		Map<String, String> map = new HashMap();
		map.put("mac", mac);
		map.put("ip", ip);
		map.put("model", model);
		sendEvent(context, "base_Info", map, 1);
	}
	
	public static void reportChannelPlay(Context context, Channel channel, String type) {
		// Nothing is sent for a null channel or one with an empty code. An empty type falls back
		// to "hardplayer", and two events follow: one keyed by channel code, one by channel name.
		if (channel != null && !TextUtils.isEmpty(channel.code)) {
			if (TextUtils.isEmpty(type)) {
				type = "hardplayer";
			}
			Map<String, String> map = new HashMap();
			map.put("channel_code", channel.code);
			map.put("play_type", type);
			sendEvent(context, "channel_play_time", map, 1);
			
			Map<String, String> map2 = new HashMap();
			map2.put("channel_name", channel.name);
			map2.put("play_type", type);
			sendEvent(context, "play_time", map2, 1);
		}
	}
	/**
	 * 手动事件上报
	 */
	public static void reportManuEvent(Context context,String eventtype){
		Map<String, String> map = new HashMap();
		map.put("type", eventtype);
		sendEvent(context, "manu_event", map, 1);
	}
	
	
	/**
	 * All the public reporters end here, so changing the type value or the SDK call affects every
	 * event.
	 */
	private static void sendEvent(Context context, String eventName, Map<String, String> paramMap, int type) {
		Analytics.trackEvent(context, eventName, paramMap, type);
	}
	
	/**
	 * reportPushClick, reportPush and reportPushUrl all send "push_video". Only the parameter
	 * differs: eventType onClick, eventType onPush, or urlAddr.
	 */
	public static void reportPushClick(Context context) {
		Map<String, String> map = new HashMap();
		map.put("eventType", "onClick");
		sendEvent(context, "push_video", map, 1);
	}

	public static void reportDownloadApp(Context context, String title) {
		Map<String, String> map = new HashMap();
		map.put("channel_name", title);
		sendEvent(context, "download_app", map, 1);
	}

	public static void reportPush(Context context) {
		Map<String, String> map = new HashMap();
		map.put("eventType", "onPush");
		sendEvent(context, "push_video", map, 1);
	}
	
	public static void reportPushUrl(Context context,String url) {
		Map<String, String> map = new HashMap();
		map.put("urlAddr", url);
		sendEvent(context, "push_video", map, 1);
	}
}
