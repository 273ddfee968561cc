/*
 * Error callback for the app-list request queued at startup. It only logs a warning, and the app
 * list is not one of the conditions startMainIfReady waits for.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

class AppListErrorListener implements Response.ErrorListener {

    final StartupActivity activity ;

    AppListErrorListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.warn("StartupActivity", "get applist false");
    }
}
