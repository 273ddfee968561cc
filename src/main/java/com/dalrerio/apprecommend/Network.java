/*
 * Static request helpers that share one AsyncHttpClient and deliver each response asynchronously
 * to the caller's handler. They fetch a fixed recommendation list, post an update check carrying
 * the installed-package list under the key applist, or GET any url.
 */
package com.dalrerio.apprecommend;

import com.braberex.net.AppUtils;
import com.jalbebex.live.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class Network {
	/**
	 * All three helpers share this one client, so its settings apply to every request made here.
	 */
	private static AsyncHttpClient http = new AsyncHttpClient();
	
	private static final String recommendAppUrl = "https://apps.example/app/list.php?position=live1";
	private static final String appUpdate = "https://apps.example/app/check.php";

	public static void get(ResponseHandlerInterface rsHandler) {
		http.get(recommendAppUrl, rsHandler);
	}
	
	@SuppressWarnings("deprecation")
	public static void getAppUpdateList(ResponseHandlerInterface rsHandler) {
		RequestParams params = new RequestParams();
		params.add("applist", AppUtils.getInstalledPkgList(MainActivity.appContext));
		http.post(appUpdate, params, rsHandler);
	}
	

	public static void getUrl(String url, ResponseHandlerInterface rsHandler,
			Object... params) {
		http.get(url, rsHandler);
	}

}
