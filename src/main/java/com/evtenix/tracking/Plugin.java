/*
 * Static entry points that drive Google Analytics EasyTracker for Unity's current activity.
 * _googleTracking binds the tracker to that activity and, when the launching intent carries a URI,
 * sets the campaign from its path; the Start and Stop calls report the activity's start and stop.
 */
package com.evtenix.tracking;

import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.player.UnityPlayer;

public final class Plugin {

	public static void _googleTracking() {
		Intent intent = UnityPlayer.currentActivity.getIntent();
		Uri uri = intent.getData();
		EasyTracker.getInstance().setContext(UnityPlayer.currentActivity);
		if (intent.getData() != null)
			EasyTracker.getTracker().setCampaign(uri.getPath());
	}
	
	public static void _googleTracking_Start() {
		EasyTracker.getInstance().activityStart(UnityPlayer.currentActivity);
	}
	
	public static void _googleTracking_Stop() {
		EasyTracker.getInstance().activityStop(UnityPlayer.currentActivity);
	}
}
