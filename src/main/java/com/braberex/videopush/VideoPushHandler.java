/*
 * Message handler that calls openPlaying for message 1, casting msg.obj to a String; any other
 * message code is ignored.
 */
package com.braberex.videopush;

import android.os.Handler;
import android.os.Message;

class VideoPushHandler extends Handler{
	
	final VideoPushActivity activity;
	
	VideoPushHandler(VideoPushActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.openPlaying((String)msg.obj);
			break;
		}
		super.handleMessage(msg);
	}
}
