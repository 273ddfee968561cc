/*
 * Receives events from the CyberPlayer library manager, which PlayerHandler message 7 registers
 * when the library is not present. Every handled event is logged, and the install-success event
 * also shows a toast while MainActivity.cyberDownloading is true.
 */
package com.jalbebex.live;

import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.belravex.libs.OnLibEventListener;

class LibEventListener implements OnLibEventListener {

    final MainActivity activity ;

    LibEventListener(MainActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onLibEvent(int eventCode, int percent, int files) {
        // Other event codes are ignored. Only an install's success can reach the user, and only while
        // cyberDownloading is set.
        switch (eventCode) {
            // Event 11 carries the download progress in percent; the files argument is not read by
            // any case.
            case 11:
                Logger.debug("LiveApp", "CyberPlayer -> download percent : " + percent);
                break;
            case LIB_DOWNLOAD_ERROR:
                Logger.warn("LiveApp", "CyberPlayer -> Download error.");
                break;
            case LIB_INSTALL_START:
                Logger.info("LiveApp", "CyberPlayer -> Start Intall.");
                break;
            case LIB_INSTALL_ERROR:
                Logger.warn("LiveApp", "CyberPlayer -> Intall Error.");
                break;
            case LIB_INSTALL_SUCCESS:
                Logger.info("LiveApp", "CyberPlayer -> Intall Finish.");
                if(activity.cyberDownloading){
                    // Uses the application context for the toast rather than the activity itself.
                    AppUtils.showToast(R.string.cyber_lib_downloaded, activity.getApplicationContext());
                }
                break;
        }
    }
}
