package com.braberex.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

public class FileDownloader {

	private static AsyncHttpClient http = new AsyncHttpClient();

	/**
	 * Fetches url into the handler's file; the handler gets start, progress and the outcome.
	 */
	public static void download(String url, FileAsyncHttpResponseHandler handler) {
		http.get(url, handler);
	}
}
