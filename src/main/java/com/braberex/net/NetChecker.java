package com.braberex.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity and reports each new state: 1 connected (not mobile), 0 mobile, -1 none.
 */
public class NetChecker {

	public interface NetCheckCallback {
		void onResult(int state);
	}

	private BroadcastReceiver receiver;
	private NetCheckCallback callback;
	private Integer lastState;

	public void start(Context context, NetCheckCallback callback) {
		this.callback = callback;
		if (receiver == null) {
			receiver = new ConnectivityReceiver();
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void stop(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * The user accepted the mobile network: nothing more is reported.
	 */
	public void onConfirmed(Context context) {
		stop(context);
	}

	@SuppressWarnings("deprecation")
	private static int checkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isAvailable()) {
			return -1;
		}
		return netInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
	}

	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = checkState(context);
			Logger.debug("NetChecker", "net state : " + state);
			if (receiver == this && (lastState == null || lastState != state)) {
				lastState = state;
				callback.onResult(state);
			}
		}
	}
}
