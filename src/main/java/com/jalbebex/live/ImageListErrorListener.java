/*
 * Error callback for the splash and loading image list request; it only logs the message, so
 * nothing new is cached and startup does not wait on this request.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

class ImageListErrorListener implements Response.ErrorListener {

    final StartupActivity activity ;

    ImageListErrorListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.warn("StartupActivity", "onErrorResponse-ImageList: " + error.getMessage());
    }
}
