/*
 * Runs when the second channel-list request fails. It logs the error and still marks that list as
 * loaded, so startup can open the main screen with only the first list; this listener starts no
 * retry.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

class LiveList2ErrorListener implements Response.ErrorListener {

    final StartupActivity activity ;

    LiveList2ErrorListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.exception("StartupActivity", "onErrorResponse-LiveList2 : " + error.getMessage(), error);
        // The flag must be set before startMainIfReady, which checks it along with the other
        // three.
        activity.liveList2Loaded = true ;
        activity.startMainIfReady();
    }
}
