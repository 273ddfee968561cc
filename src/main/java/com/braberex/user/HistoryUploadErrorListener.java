/*
 * Logs a failed history upload as a warning with only the error message, not the error object.
 * Local history is kept, and this listener makes no retry.
 */
package com.braberex.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

class HistoryUploadErrorListener implements Response.ErrorListener {
    final HistoryManager history;

    HistoryUploadErrorListener(HistoryManager history) {
        this.history = history;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.warn("history", "uploadRecordRequest err; callback : "
                + error.getMessage());
    }
}
