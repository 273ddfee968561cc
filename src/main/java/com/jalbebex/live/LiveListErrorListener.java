/*
 * Runs when the main channel-list request fails. It logs the error, shows a retry toast and calls
 * retryLoad, which starts a RetryTask on a new thread. liveListLoaded stays false, so the main
 * screen cannot open until a later load succeeds.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;

class LiveListErrorListener implements Response.ErrorListener {

    final StartupActivity activity ;

    LiveListErrorListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.exception("StartupActivity", "onErrorResponse-LiveList : " + error.getMessage(), error);
        AppUtils.showToast(R.string.retry, activity.getApplicationContext()) ;
        activity.retryLoad();
    }
}
