/*
 * Tests the GCM side of the plugin: GCMActive's registration calls, and the package-specific
 * GCMIntentService classes that handle GCM's answers and pushes. deliver plays Android starting a
 * service with GCM's intent and runs its loopers, and installGcm makes GCM look present.
 * Afterwards the tests check the stored id, GCMActive's static fields, the notification with id 1,
 * started services and activities, and Unity log lines. setUp clears the static fields first, so
 * that values from one test do not carry into the next.
 */
package com.evtenix.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// registGCM and the services write these statics. PopupActivity.isActive is reset so that
		// no test sees a popup left open by an earlier one.
		GCMActive._SENDER_ID = "";
		GCMActive._RegID = "";
		PopupActivity.isActive = false;
	}

	/** Android starts the service with GCM's intent; its worker thread and then the main looper run. */
	static void deliver(Class<? extends Service> service, Intent intent) {
		// startCommand hands the intent to the IntentService, which queues it for its worker
		// thread.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		// Idling every looper runs onHandleIntent on the worker. The main looper is idled last, so
		// that work the handler posted back to the main thread also runs before deliver returns.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void installGcm(Application app) {
		// The GCM registrar checks only that this package exists. An empty PackageInfo under that
		// name is enough for registGCM to send its REGISTER request.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
	}

	private static Intent registration(String extra, String value) {
		// A REGISTRATION answer is read by its extra. registration_id stores an id, even an empty
		// one. unregistered clears the stored id. Anything else becomes an error, reported with
		// the error extra.
		return new Intent(REGISTRATION).putExtra(extra, value);
	}

	private static Intent push(String title, String message) {
		return new Intent(RECEIVE).putExtra("title", title).putExtra("message", message).putExtra("ticker", "tick");
	}

	private Notification posted() {
		// Reads notification id 1, the id the push services post under; it is null when none has
		// been posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void registGCMAsksGcmOnlyWithoutStoredId() {
		installGcm(app);
		// No id is stored yet, so registGCM sends GCM a REGISTER request addressed to the gsf
		// package, with the sender id in the sender extra.
		GCMActive.registGCM("1234", app);
		Intent request = shadowApp.getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals("1234", request.getStringExtra("sender"));

		deliver(com.cyledor.coco_hh.GCMIntentService.class, registration("registration_id", "id-1"));
		// id-1 is now in the preferences, so a second call must start no service.
		GCMActive.registGCM("1234", app);
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void registGCMWithoutGcmStopsAfterStoringSender() {
		// Without installGcm the device check fails. The test expects the sender to be kept and no
		// request to be sent.
		GCMActive.registGCM("1234", app);
		assertNull(shadowApp.getNextStartedService());
		assertEquals("1234", GCMActive._SENDER_ID);
	}

	@Test
	public void registrationAnswerReachesEachKindOfService() {
		deliver(com.cyledor.hh.mi.GCMIntentService.class, registration("registration_id", "id-1"));
		assertEquals("id-1", GCMActive._RegID);
		assertEquals("id-1", GCMActive.GetRegID(app));

		// An empty registration_id is still a registration answer, but _RegID is expected to keep
		// id-1.
		deliver(com.cyledor.uc_hh.uc.GCMIntentService.class, registration("registration_id", ""));
		assertEquals("id-1", GCMActive._RegID);

		// This service is expected to store id-2 where GetRegID reads it and to log onRegistered,
		// yet leave _RegID at id-1.
		deliver(com.evtenix.hh.GCMIntentService.class, registration("registration_id", "id-2"));
		assertEquals("id-2", GCMActive.GetRegID(app));
		assertEquals("id-1", GCMActive._RegID);
		assertLogged("onRegistered!! id-2");

		// With neither registration_id nor unregistered, the answer is an error, logged with its
		// error extra.
		deliver(com.evtenix.globalHH.GCMIntentService.class, registration("error", "SERVICE_NOT_AVAILABLE"));
		assertLogged("onError!! SERVICE_NOT_AVAILABLE");
	}

	@Test
	public void unregisterDropsStoredId() {
		// With no id stored, GetRegID gives an empty string. With a null context, the test expects
		// the text GCMregisterException instead.
		assertEquals("", GCMActive.GetRegID(app));
		assertEquals("GCMregisterException", GCMActive.GetRegID(null));
		deliver(com.cyledor.p91_hh.jy.GCMIntentService.class, registration("registration_id", "id-1"));

		// UnRegistGCM only sends GCM an UNREGISTER request. The stored id goes only when the
		// unregistered answer comes back and the service clears it to an empty string.
		GCMActive.UnRegistGCM(app);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowApp.getNextStartedService().getAction());
		deliver(com.cyledor.p91_hh.jy.GCMIntentService.class, registration("unregistered", app.getPackageName()));
		assertEquals("", GCMActive.GetRegID(app));
	}

	@Test
	public void pushPostsNotificationThatOpensTheGame() {
		// An intent of any other action is neither a registration answer nor a push, so no
		// notification is posted.
		deliver(com.cyledor.baidu_hh.duoku.GCMIntentService.class, new Intent("com.example.OTHER").putExtras(push("T", "M")));
		assertNull(posted());

		deliver(com.cyledor.baidu_hh.duoku.GCMIntentService.class, push("Sale", "Half price"));
		Notification notification = posted();
		assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Half price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("tick", notification.tickerText.toString());
		// Tapping the notification opens the Unity activity. Without usePopup, no activity is
		// started right away.
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void pushWithImageShowsDownloadedPicture() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("res/drawable/app_icon.png"));
		// Port 0 lets the system pick a free port, read back below from getAddress. The only path
		// served is /pic.png, which returns the app icon.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			deliver(com.cyledor.p360_hh.qihu.GCMIntentService.class, push("Sale", "Look").putExtra("image", base + "/pic.png"));
			assertEquals(Notification.BigPictureStyle.class.getName(), posted().extras.getString(Notification.EXTRA_TEMPLATE));
			assertNotNull(posted().extras.getParcelable(Notification.EXTRA_PICTURE));

			// No context matches /missing.png, so the server answers 404. The test expects a plain
			// notification carrying this push's text and no big picture.
			deliver(com.cyledor.p360_hh.qihu.GCMIntentService.class, push("Sale", "Gone").putExtra("image", base + "/missing.png"));
			assertNull(posted().extras.getString(Notification.EXTRA_TEMPLATE));
			assertEquals("Gone", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void pushWithPopupOpensItOrReplacesItsMessage() {
		// usePopup with an empty value is still expected to start the popup.
		deliver(com.cyledor.wandoujia_hh.wdj.GCMIntentService.class, push("Sale", "First").putExtra("usePopup", ""));
		Intent started = shadowApp.getNextStartedActivity();
		assertEquals(PopupActivity.class.getName(), started.getComponent().getClassName());
		// The popup is built from the started intent, so it is actually open when the second push
		// arrives.
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started).setup().get();

		// With the popup open, a second push starts no new activity. It replaces the message and
		// keeps the first title.
		deliver(com.cyledor.wandoujia_hh.wdj.GCMIntentService.class, push("Other", "Second").putExtra("usePopup", "1"));
		assertNull(shadowApp.getNextStartedActivity());
		assertEquals("Sale", ((TextView) popup.findViewById(R.id.gcm_popup_title)).getText().toString());
		assertEquals("Second", ((TextView) popup.findViewById(R.id.gcm_popup_message)).getText().toString());
	}

	private static void assertLogged(String message) {
		// Matches the whole message under the Unity tag against any log line written so far in
		// this test.
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> message.equals(log.msg)));
	}
}
