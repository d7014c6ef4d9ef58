/*
 * Receives Google Cloud Messaging callbacks and hands each incoming push intent to
 * GCMActive.showGCM, which handles its display. Errors and non-empty registration IDs are only
 * written to the log under the "Unity" tag, and unregistration does nothing.
 */
package com.evtenix.globalHH;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtenix.GCM.GCMActive;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "Unity";
	
	public GCMIntentService() {
		// The base service is registered for the sender ID held in GCMActive, so registration and
		// messages go through that sender.
		super(GCMActive._SENDER_ID);
	}
	@Override
	protected void onMessage(Context context, Intent intent) {
			// Only the RECEIVE action is forwarded; intents with any other action are ignored.
			if ( intent.getAction().equals( "com.google.android.c2dm.intent.RECEIVE" ) )
			{
			    showMessage(context, intent);
			}
    }

	@Override
	protected void onError(Context context, String errorId) {
		Log.w(TAG, "onError!! " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
        // Null or empty IDs are skipped, so only a real ID is logged.
        if(registrationId != null && registrationId.length() > 0)
        {
        	Log.w(TAG, "onRegistered!! " + registrationId);
        }
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}
	@SuppressLint("NewApi")
	private void showMessage(Context context,Intent data) {
		GCMActive.showGCM(context,data);
    }
	
}
