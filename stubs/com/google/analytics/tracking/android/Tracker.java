/*
 * Stand-in for Tracker of the Google Analytics v2 SDK, an analytics service that can't be had
 * here: it logs what it would send (tag "EasyTracker").
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void setCampaign(String campaign) {
		Log.i(EasyTracker.TAG, "setCampaign " + campaign);
	}
}
