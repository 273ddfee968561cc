/*
 * Handles the main channel list. An empty JSON object is treated like a failure (toast plus
 * retryLoad); otherwise the list is parsed into ChannelManager with second argument 0,
 * liveListLoaded is set and startMainIfReady is tried.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.braberex.model.ChannelManager;
import com.braberex.net.AppUtils;

import org.json.JSONObject;

class LiveListSuccessListener implements Response.Listener<JSONObject> {

    final StartupActivity activity ;

    LiveListSuccessListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onResponse(JSONObject response) {
        // length() counts top-level keys, so only {} triggers a retry; an object with any key at
        // all is passed on to parseGroups.
        if (response.length() == 0) {
            AppUtils.showToast(R.string.retry, activity.getApplicationContext()) ;
            activity.retryLoad();
        }
        else {

            ChannelManager.getInstance().parseGroups(response, 0) ;
            activity.liveListLoaded = true ;
            activity.startMainIfReady();
        }
    }
}
