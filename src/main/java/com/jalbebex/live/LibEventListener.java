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
        // Other event codes are ignored. Only 22 can reach the user, and only while
        // cyberDownloading is set.
        switch (eventCode) {
            case 11:
                Logger.debug("LiveApp", "CyberPlayer -> download percent : " + percent);
                break;
            case 12:
                Logger.warn("LiveApp", "CyberPlayer -> Download error.");
                break;
            case 20:
                Logger.info("LiveApp", "CyberPlayer -> Start Intall.");
                break;
            case 21:
                Logger.warn("LiveApp", "CyberPlayer -> Intall Error.");
                break;
            case 22:
                Logger.info("LiveApp", "CyberPlayer -> Intall Finish.");
                // The toast shows only for a download the user is waiting on; otherwise the
                // install just logs.
                if(activity.cyberDownloading){
                    AppUtils.showToast(R.string.cyber_lib_downloaded, activity.getApplicationContext());
                }
                break;
        }
    }
}
