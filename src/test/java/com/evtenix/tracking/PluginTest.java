/*
 * Tests the tracking plugin by the lines EasyTracker logs, compared in order. Each test first
 * starts a Unity activity, with or without launch data.
 */
package com.evtenix.tracking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	private static final String UNITY = UnityPlayerActivity.class.getName();

	private static List<String> tracked() {
		// Only the messages, oldest first, so the lists compare by order.
		return ShadowLog.getLogsForTag("EasyTracker").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void trackingSetsCampaignFromLaunchData() {
		// The campaign is expected to be the launch URI's path, here /spring-sale.
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open/spring-sale"));
		Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
		Plugin._googleTracking();
		Plugin._googleTracking_Start();
		Plugin._googleTracking_Stop();
		assertEquals(List.of("setContext " + UNITY, "setCampaign /spring-sale", "activityStart " + UNITY, "activityStop " + UNITY),
				tracked());
	}

	@Test
	public void launchWithoutDataSetsNoCampaign() {
		// Without launch data, only setContext is logged.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		Plugin._googleTracking();
		assertEquals(List.of("setContext " + UNITY), tracked());
	}
}
