/*
 * Logs a successful history upload without reading the reply, so whatever the service returns has
 * no effect on local records.
 */
package com.braberex.user;

import com.android.volley.Response;
import com.braberex.net.Logger;

import org.json.JSONObject;

class HistoryUploadListener implements Response.Listener<JSONObject> {

    final HistoryManager history;

    HistoryUploadListener(HistoryManager history) {
        this.history = history;
    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.info("history", "uploadRecordRequest success ");
    }
}
