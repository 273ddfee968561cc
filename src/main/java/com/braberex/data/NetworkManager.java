package com.braberex.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, shared by every caller.
 */
public class NetworkManager {

	private static NetworkManager instance;
	private RequestQueue requestQueue;

	private NetworkManager() {
	}

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * Makes the queue on the first call; later calls keep it.
	 */
	public synchronized void init(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
