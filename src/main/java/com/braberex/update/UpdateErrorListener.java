/*
 * Logs a failed version request. It sends no check message, so no update check or download
 * follows.
 */
package com.braberex.update;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

class UpdateErrorListener implements Response.ErrorListener {
    final UpdateManager manager;

    UpdateErrorListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.debug("UpdateManager", "get update data err.");
    }
}
