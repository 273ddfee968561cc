/*
 * Stand-in for the third-party analytics SDK (com.analytics.sdk.Analytics) that EventReporter and
 * MainActivity's session calls report to. Not the vendor's code: it keeps in memory what it is
 * told (the events with their parameters, and whether a session is running) and sends nothing.
 */
package com.analytics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {

	public static final class Event {
		public final String name;
		public final Map<String, String> params;
		public final int type;

		Event(String name, Map<String, String> params, int type) {
			this.name = name;
			this.params = params;
			this.type = type;
		}
	}

	private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());
	private static boolean sessionActive;

	/** Nothing to set up: the events are kept in memory. */
	public static void init(Context context) {
	}

	public static void trackEvent(Context context, String event, Map<String, String> params, int type) {
		Log.d("Analytics", event + " " + params);
		EVENTS.add(new Event(event, params == null ? null : new HashMap<String, String>(params), type));
	}

	/** The activity went to the background: the session pauses. */
	public static void onPause(Context context) {
		sessionActive = false;
	}

	/** The activity came back: the session runs. */
	public static void onResume(Context context) {
		sessionActive = true;
	}

	public static List<Event> getEvents() {
		return new ArrayList<Event>(EVENTS);
	}

	public static boolean isSessionActive() {
		return sessionActive;
	}
}
