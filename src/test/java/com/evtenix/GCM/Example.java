/*
 * Drives the whole plugin once under Robolectric and prints each result: a Unity activity starts,
 * registers with GCM, gets an id and a push with a popup, opens and closes the web view, and calls
 * tracking. The plugin's entry points are reached only by reflection through call, by class and
 * method name, the way Unity reaches them; static methods get a null target. PushTest's installGcm
 * and deliver supply the device side. Results are read back from Robolectric's shadows and from
 * the log tags that UnityPlayer and EasyTracker write. The steps depend on their order:
 * registration needs the activity from step 1, and step 3 reads the request that step 2 started.
 */
package com.evtenix.GCM;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity and GCM's server around the plugin, with Robolectric as Android, and prints
 * what comes back. Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/** As Unity's AndroidJavaClass.CallStatic and AndroidJavaObject.Call: a method found by its name. */
	private static Object call(Object target, String className, String method, Object... args) throws Exception {
		// Takes the first public method, inherited ones included, whose name and argument count
		// match. Argument types are not checked, so with two overloads of equal count the one
		// taken depends on the order getMethods returns. Boxed arguments such as true are unboxed
		// by invoke.
		for (Method m : Class.forName(className).getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
				return m.invoke(target, args);
		throw new NoSuchMethodException(className + "." + method);
	}

	private static void print(String what, Object value) {
		System.out.println("[example] " + what + ": " + value);
	}

	/**
	 * Returns the newest message under the tag. With no entry for the tag the index is -1, and the
	 * call throws.
	 */
	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String active = "com.evtenix.GCM.GCMActive";

		// 1. The game starts.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume, so onCreate makes this activity
		// UnityPlayer.currentActivity, where the plugin finds it.
		Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
		print("Unity activity", UnityPlayer.currentActivity.getClass().getName());

		// 2. A device with GCM; the game registers.
		PushTest.installGcm(app);
		// This needs installGcm first: without the GCM package, registGCM keeps the sender and
		// sends no request.
		call(null, active, "registGCM", "123456789", unity);

		// 3. GCM answers the REGISTER request with a new id.
		Intent request = shadowOf(app).getNextStartedService();
		print("GCM got", request.getAction() + " from sender " + request.getStringExtra("sender"));
		// Built from the sender and the clock, for example APA91-123456789-1b2c3d, so each run
		// gets a fresh id.
		String id = "APA91-" + request.getStringExtra("sender") + "-" + Long.toHexString(System.nanoTime());
		PushTest.deliver(com.cyledor.coco_hh.GCMIntentService.class,
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
		print("GetRegID", call(null, active, "GetRegID", unity));
		print("_RegID", Class.forName(active).getField("_RegID").get(null));

		// 4. GCM delivers a push with a popup.
		PushTest.deliver(com.cyledor.coco_hh.GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "Spring sale").putExtra("message", "Gems at half price").putExtra("ticker", "Sale!")
				.putExtra("usePopup", "1"));
		// Id 1 is the id the push service posts under; getNotification gives null if nothing was
		// posted.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		print("notification 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " (ticker " + notification.tickerText + ")");
		// Robolectric only records the popup's intent. Building an activity from it is what runs
		// the popup and fills its views.
		Activity popup = Robolectric.buildActivity(PopupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		print("popup", ((TextView) popup.findViewById(R.id.gcm_popup_title)).getText() + " / "
				+ ((TextView) popup.findViewById(R.id.gcm_popup_message)).getText());

		// 5. The web view over the game, closed by its button.
		String plugin = "com.evtenix.webviewplugin.WebViewPlugin";
		Object webViewPlugin = Class.forName(plugin).getConstructor().newInstance();
		call(webViewPlugin, plugin, "Init", "WebObj");
		call(webViewPlugin, plugin, "addCloseButton", "Close");
		call(webViewPlugin, plugin, "LoadURL", "http://www.example.com/news", true);
		call(webViewPlugin, plugin, "SetVisibility", true);
		ViewGroup content = unity.findViewById(android.R.id.content);
		// Init adds the plugin's layout as the content view's last child. In it, child 0 is the
		// web view and child 1 holds the close button.
		ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		print("web view loaded", shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
		((ViewGroup) layout.getChildAt(1)).getChildAt(0).performClick();
		// The close button's click goes through UnityPlayer.UnitySendMessage, which logs under the
		// tag UnityPlayer.
		print("Unity got", lastLog("UnityPlayer"));

		// 6. Tracking.
		String tracking = "com.evtenix.tracking.Plugin";
		call(null, tracking, "_googleTracking");
		print("tracker got", lastLog("EasyTracker"));
		call(null, tracking, "_googleTracking_Start");
		print("tracker got", lastLog("EasyTracker"));
	}
}
