/*
 * Passes a non-empty playbill response to MainActivity.loadPlaybill for the channel the listener
 * was built with. A null or empty response only logs a warning; unlike the error listener, it
 * never calls loadPlaybill with null.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.braberex.model.Channel;
import com.braberex.net.Logger;

import org.json.JSONObject;

class PlaybillSuccessListener implements Response.Listener<JSONObject> {

    final MainActivity activity ;
    final Channel channel ;

    PlaybillSuccessListener(MainActivity activity, Channel channel){
        this.activity = activity ;
        this.channel = channel ;
    }


    @Override
    public void onResponse(JSONObject response) {

        // length() counts top-level keys, so a {} response is treated as empty.
        if(response != null && response.length() != 0){

            activity.loadPlaybill(response, channel);
        }
        else{
            Logger.warn("LiveApp", "get playbill is empty");
        }

    }
}
