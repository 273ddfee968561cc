package com.jalbebex.live;

import com.android.volley.toolbox.JsonObjectRequest;
import com.braberex.data.ApiUrls;
import com.braberex.data.NetworkManager;
import com.braberex.net.Logger;

/**
 * Runs on its own thread: waits a moment, then asks for the first channel list again with the same
 * listeners as the first request.
 */
class RetryTask implements Runnable {

	final StartupActivity activity ;

	RetryTask(StartupActivity activity){
		this.activity = activity ;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		}
		catch (InterruptedException e) {
			Logger.warn("StartupActivity", "retry wait interrupted");
		}
		Logger.info("StartupActivity", "retry live list");
		JsonObjectRequest request = new JsonObjectRequest(ApiUrls.channelsUrl(), null, new LiveListSuccessListener(activity), new LiveListErrorListener(activity));
		NetworkManager.getInstance().getRequestQueue().add(request);
	}
}
