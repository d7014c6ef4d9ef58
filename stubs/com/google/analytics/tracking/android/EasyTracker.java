/*
 * Stand-in for EasyTracker of the Google Analytics v2 SDK, an analytics service that can't be
 * had here: it logs what it would send (tag "EasyTracker").
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	static final String TAG = "EasyTracker";

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void setContext(Context context) {
		Log.i(TAG, "setContext " + context.getClass().getName());
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}
}
