/*
 * Static wrappers over android.util.Log, one per level, that pass tag and message straight
 * through; info and i both log at INFO level.
 */
package com.belravex.player.util;

import android.util.Log;

/** The player's log. */
public class PlayerLog {

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
