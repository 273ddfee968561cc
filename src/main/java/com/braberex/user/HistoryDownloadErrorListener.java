/*
 * Logs a failed history download under the "history" tag, with the error message and the error
 * itself. The in-memory and stored history stay unchanged.
 */
package com.braberex.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

class HistoryDownloadErrorListener implements Response.ErrorListener {
    final HistoryManager history;

    HistoryDownloadErrorListener(HistoryManager history) {
        this.history = history;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error("history", "mLoginRequest callback : "
                + error.getMessage(), error);
    }
}
