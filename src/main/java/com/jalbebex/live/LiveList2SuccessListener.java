/*
 * Parses the second channel list into ChannelManager with second argument 1 (the first list uses
 * 0). It then marks the list as loaded and lets startMainIfReady open the main screen if the other
 * conditions hold.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.braberex.model.ChannelManager;

import org.json.JSONObject;

class LiveList2SuccessListener implements Response.Listener<JSONObject> {

    final StartupActivity activity ;

    LiveList2SuccessListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onResponse(JSONObject response) {

        ChannelManager.getInstance().parseGroups(response, 1) ;
        activity.liveList2Loaded = true ;
        activity.startMainIfReady();
    }
}
