package com.belravex.videoparser.util;

import android.util.Log;

/** The parser's log lines, through android.util.Log. */
public class Logger {

    /** Marks the start and end of an error report. */
    public static String tag = "******";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
