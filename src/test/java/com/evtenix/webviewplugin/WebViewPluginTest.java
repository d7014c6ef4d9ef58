/*
 * Tests WebViewPlugin's overlay on a Unity activity: the layout Init adds, loading and scripting
 * the web view, margins, visibility, the close and one-day buttons and their messages, the
 * JavaScript bridge, and link handling. setUp clears the plugin's static layouts and starts a new
 * activity, so Init builds fresh views in each test. It then keeps the layout Init added as the
 * content view's last child. In that layout, child 0 is the web view and the buttons follow in the
 * order they were added, each inside its own container. Messages to Unity are read back from the
 * UnityPlayer log.
 */
package com.evtenix.webviewplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evtenix.GCM.R;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

	private Activity unity;
	private WebViewPlugin plugin;
	private FrameLayout layout;

	@Before
	public void setUp() {
		// The plugin keeps its layouts in static fields; each test starts a new game.
		for (String field : new String[] {"layout", "layoutClose", "layoutOneday"})
			ReflectionHelpers.setStaticField(WebViewPlugin.class, field, null);
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		plugin = new WebViewPlugin();
		plugin.Init("WebObj");
		ViewGroup content = unity.findViewById(android.R.id.content);
		layout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
	}

	private WebView webView() {
		return (WebView) layout.getChildAt(0);
	}

	private Button button(int index) {
		// Index 1 is the first button added and index 2 the second; each is child 0 of its
		// container.
		return (Button) ((ViewGroup) layout.getChildAt(index)).getChildAt(0);
	}

	private static List<String> sentToUnity() {
		// Each message UnitySendMessage logged, oldest first.
		return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void initLaysHiddenWebViewOverTheGame() {
		WebView webView = webView();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		assertEquals(View.GONE, webView.getVisibility());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertFalse(webView.getSettings().supportZoom());

		plugin.LoadURL("http://www.example.com/", false);
		assertEquals("http://www.example.com/", shadowOf(webView).getLastLoadedUrl());
		plugin.EvaluateJS("f()");
		// EvaluateJS loads the script as a javascript: URL.
		assertEquals("javascript:f()", shadowOf(webView).getLastLoadedUrl());
		// The arguments run left, top, right, bottom: 1 lands in leftMargin and 4 in bottomMargin.
		plugin.SetMargins(1, 2, 3, 4);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(1, params.leftMargin);
		assertEquals(4, params.bottomMargin);

		plugin.addCloseButton("Close");
		plugin.addOneDayButton("Not today");
		// Destroy is expected to detach the web view even with both buttons added.
		plugin.Destroy();
		assertNull(webView.getParent());
	}

	@Test
	public void destroyWithoutButtonsRemovesTheWebView() {
		WebView webView = webView();
		plugin.LoadURL("http://www.example.com/", false);
		plugin.Destroy();
		assertNull(webView.getParent());
	}

	@Test
	public void visibilityShowsAndHidesWebViewAndButtons() {
		plugin.addCloseButton("Close");
		plugin.addOneDayButton("Not today");
		plugin.SetVisibility(true);
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(View.VISIBLE, button(1).getVisibility());
		// Only the one-day button hides; the close button stays visible.
		plugin.SetVisibilityOneDay(false);
		assertEquals(View.GONE, button(2).getVisibility());
		assertEquals(View.VISIBLE, button(1).getVisibility());

		// SetVisibility(false) hides the web view and the close button together.
		plugin.SetVisibility(false);
		assertEquals(View.GONE, webView().getVisibility());
		assertEquals(View.GONE, button(1).getVisibility());
	}

	@Test
	public void buttonsSendTheirMessagesToTheGameObject() {
		plugin.addCloseButton("Close");
		plugin.addOneDayButton("Not today");
		assertEquals("Close", button(1).getText().toString());
		assertEquals("Not today", button(2).getText().toString());
		assertEquals(R.drawable.ui_bnblue, shadowOf(button(1).getBackground()).getCreatedFromResId());

		button(1).performClick();
		button(2).performClick();
		// Each button sends its own method to the object named in Init, with an empty message.
		assertEquals(List.of("UnitySendMessage WebObj CallWebViewClose ", "UnitySendMessage WebObj CallWebViewOneDay "),
				sentToUnity());
	}

	@Test
	public void pageCallReachesTheGameObject() throws Exception {
		// From Android 4.2 on, a page sees only the methods marked as JavaScript interface.
		assertTrue(WebViewPluginInterface.class.getMethod("call", String.class).isAnnotationPresent(JavascriptInterface.class));
		((WebViewPluginInterface) shadowOf(webView()).getJavascriptInterface("Unity")).call("hello");
		assertEquals(List.of("UnitySendMessage WebObj CallFromJS hello"), sentToUnity());
	}

	@Test
	public void openLinkSendsOtherHostsOutside() {
		plugin.LoadURL("http://www.example.com/", true);
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// A link on the same host stays in the web view and starts nothing.
		assertFalse(client.shouldOverrideUrlLoading(webView(), "http://www.example.com/x"));
		assertNull(shadowOf(unity).getNextStartedActivity());
		// A link to another host is taken over and opened outside the app by an ACTION_VIEW
		// intent.
		assertTrue(client.shouldOverrideUrlLoading(webView(), "http://other.org/y"));
		Intent view = shadowOf(unity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://other.org/y", view.getDataString());

		// With link opening off, pages of other hosts (they would get the bridge) are not loaded.
		plugin.LoadURL("http://www.example.com/", false);
		// Read again after this LoadURL, because the test checks the flag given to the latest
		// call.
		client = shadowOf(webView()).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(webView(), "http://www.example.com/x"));
		assertTrue(client.shouldOverrideUrlLoading(webView(), "http://other.org/y"));
		assertNull(shadowOf(unity).getNextStartedActivity());
	}
}
