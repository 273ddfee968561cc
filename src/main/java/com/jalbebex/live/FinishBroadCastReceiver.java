package com.jalbebex.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast delivered here finishes the activity held in MainActivity.appContext; the action and extras
 * are not checked.
 */
public class FinishBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((MainActivity) MainActivity.appContext).finish();
	}

}
