/*
 * Hands GCM service callbacks to GCMActive: pushes with the RECEIVE action become notifications
 * through showGCM, errors are logged, and registration IDs are kept.
 */
package com.cyledor.uc_hh.uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtenix.GCM.GCMActive;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService 
{
	private static final String TAG = "Unity";

	public GCMIntentService() 
	{
		// GCMActive._SENDER_ID is read once, at construction, so it holds the registGCM value only
		// if that call happened first.
		super(GCMActive._SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		if ( intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") )
		{
			showMessage(context, intent);
		}
	}

	@Override
	protected void onError(Context context, String msg) 
	{
        Log.w(TAG, "onError!! " + msg );
	}

	@Override
	protected void onRegistered(Context context, String regID) 
	{
		// Null or empty IDs are not stored; the previous _RegID stays.
		if ( regID != null && regID.length() > 0 )
        {
			Log.w(TAG, "onRegistered!! " + regID );
			GCMActive._RegID = regID;
        }
	}

	@Override
	protected void onUnregistered(Context context, String regID) 
	{
		
	}
	
	@SuppressLint("NewApi")
	private void showMessage(Context context, Intent intent ) 
	{
		GCMActive.showGCM(context, intent);
	}

}
