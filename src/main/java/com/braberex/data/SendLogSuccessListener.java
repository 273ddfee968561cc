/*
 * Receives successful log responses and ignores their body.
 */
package com.braberex.data;

import com.android.volley.Response;

final class SendLogSuccessListener implements Response.Listener<String> {

	@Override
	public void onResponse(String response) {

	}

}
