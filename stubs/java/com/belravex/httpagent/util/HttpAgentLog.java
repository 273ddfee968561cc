/*
 * Stand-in (with HttpAgentManager) for the streaming HTTP agent's log.
 */
package com.belravex.httpagent.util;

import android.util.Log;

public class HttpAgentLog {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
