/*
 * Logs the failure message of a log request; nothing is retried.
 */
package com.braberex.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braberex.net.Logger;

final class SendLogErrorListener implements Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError err) {
		Logger.error("LogHelper", "SendLog Error, onErrorResponse : " + err.getMessage());
	}

}
