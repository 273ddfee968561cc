/*
 * Runs when a playbill request fails. It calls MainActivity.loadPlaybill with null as the response
 * for the channel it was built with, so the activity still gets a loadPlaybill call for that
 * channel, and then logs the error with its exception.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.model.Channel;
import com.braberex.net.Logger;

class PlaybillErrorListener implements Response.ErrorListener {

    final MainActivity activity ;
    final Channel channel ;

    PlaybillErrorListener(MainActivity activity, Channel channel){
        this.activity = activity ;
        this.channel = channel ;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        activity.loadPlaybill(null, channel);
        Logger.exception("LiveApp", "onErrorResponse-PlaybillList : " + error.getMessage(), error);
    }
}
