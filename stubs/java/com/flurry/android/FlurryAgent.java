/*
 * Stand-in for the analytics service's agent: it logs what it is given and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started for " + apiKey);
	}

	public static void a() {
		Log.i(TAG, "a");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}

	/**
	 * Here timed only marks the log line; no timer starts, unlike the real agent.
	 */
	public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, "event " + event + " " + parameters + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String event) {
		Log.i(TAG, "end of timed event " + event);
	}
}
