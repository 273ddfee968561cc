/*
 * Relays install and download events from the player library manager into the log. On a successful
 * install it also shows a toast, but only when PlayingActivity has flagged that it started the
 * download itself.
 */
package com.braberex.videopush;

import com.jalbebex.live.R;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.belravex.libs.OnLibEventListener;

class LibEventCallback implements OnLibEventListener {
	
	
	LibEventCallback(PlayingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onLibEvent(int eventCode, int percent, int files) {
		switch (eventCode) {
		case LIB_INSTALL_START:
			Logger.info("PushPlaying", "CyberPlayer -> Start Intall.");
			break;

		case LIB_INSTALL_ERROR:
			Logger.error("PushPlaying", "CyberPlayer -> Intall Error.");
			break;

		case LIB_INSTALL_SUCCESS:
			Logger.info("PushPlaying", "CyberPlayer -> Intall Finish.");

			// libDownloading is set only by switchPlayerType when it begins an online fetch, so an
			// install triggered any other way finishes with no toast.
			if (activity.libDownloading) {
				AppUtils.showToast(R.string.cyber_lib_downloaded,
						activity.getApplicationContext());
			}
			break;

		case 11:
			Logger.debug("PushPlaying", "CyberPlayer -> download percent : " + percent);
			break;

		case LIB_DOWNLOAD_ERROR:
			Logger.error("PushPlaying", "CyberPlayer -> Download error.");
			break;
		}
	}
	
	final private PlayingActivity activity;

}
