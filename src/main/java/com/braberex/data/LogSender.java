/*
 * Builds GET URLs under ApiUrls.baseUrl for app start, app end and live playback events and queues
 * them on a Volley RequestQueue. sendStartLog stores the queue in a static field. sendEndLog and
 * sendLiveLog reuse that queue, so sendStartLog must run before them. The device MAC comes from
 * MainActivity.appContext.
 */
package com.braberex.data;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.braberex.net.AppUtils;
import com.jalbebex.live.MainActivity;

import java.net.URLEncoder;

public class LogSender {

	private static RequestQueue requestQueue;
	
	public static void sendStartLog(RequestQueue queue) {
		requestQueue = queue;
		String url = ApiUrls.baseUrl + "start";
		url = url
				+ "?mac="
				+ AppUtils.getMacAddress(MainActivity.appContext)
				+ "&ver="
				+ encodeUrlValue(AppUtils
						.getVersionName(MainActivity.appContext));
		
		sendRequest(url);
	}

	public static void sendEndLog() {
		String url = ApiUrls.baseUrl + "end";
		url = url
				+ "?mac="
				+ AppUtils.getMacAddress(MainActivity.appContext)
				+ "&ver="
				+ encodeUrlValue(AppUtils
						.getVersionName(MainActivity.appContext));
		sendRequest(url);
	}

	public static void sendLiveLog(String channelCode, String source,
			String eventtype) {
		if (channelCode != null) {
			// Skipped entirely when channelCode is null. The channel code is URL-encoded, while
			// source and eventtype are appended as passed.
			String url = ApiUrls.baseUrl + "live";
			url = url
					+ "?mac="
					+ AppUtils.getMacAddress(MainActivity.appContext)
					+ "&ch="
					+ encodeUrlValue(channelCode)
					+ "&source="
					+ source
					+ "&eventtype="
					+ eventtype;
			sendRequest(url);
		}
	}
	
	private static void sendRequest(String url) {
		StringRequest request = new StringRequest(url,
				new SendLogSuccessListener(), new SendLogErrorListener());
		// Volley caching is turned off for these requests.
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	// Returns an empty string when the value cannot be encoded.
	private static String encodeUrlValue(String value) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
		}
		return encoded;
	}

}
