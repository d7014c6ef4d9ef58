/*
 * Stand-in for GCMRegistrar of the GCM client library (com.google.android.gcm), which no registry
 * serves. It does the client's part for real: it checks that the device has GCM, keeps the
 * registration id in the app's preferences and sends GCM's REGISTER and UNREGISTER requests.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {

	/** The package of the GCM service on the device, where the requests go. */
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = request(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	// GCM learns from the "app" PendingIntent which application is asking.
	private static Intent request(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
