/*
 * Drives one Android WebView laid over Unity's activity, with each public method posting its work
 * to the UI thread. Init must run first: it builds the hidden web view, puts it in a full-screen
 * FrameLayout shared statically across instances, and exposes a JavaScript bridge named "Unity".
 * The button methods add close and one-day buttons in the bottom corners, and their taps send
 * CallWebViewClose or CallWebViewOneDay to the stored game object. LoadURL, EvaluateJS, SetMargins
 * and the visibility methods act on that view until Destroy removes it.
 */
package com.evtenix.webviewplugin;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin 
{
	private WebView mWebView;
	/**
	 * Static, so every instance reuses one container that is added to the activity only once.
	 */
	private static FrameLayout layout = null;	
	/**
	 * Replaced on each addCloseButton call; Destroy detaches it from layout.
	 */
	private static LinearLayout layoutClose = null;
	private static LinearLayout layoutOneday = null;
	private Button bnClose = null;			
	private Button bnOneday = null;			
	/**
	 * Name of the Unity game object that receives UnitySendMessage calls from the buttons and from
	 * JavaScript.
	 */
	private String mGameObject;
	
	/**
	 * The work runs later on the UI thread, so the view exists only once the posted runnable has
	 * run; runnables posted by the other methods queue behind it and so see the view.
	 */
	@SuppressWarnings("deprecation")
	public void Init(final String gameObject)
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				mWebView = new WebView(activity);
				// Starts hidden; SetVisibility(true) shows it.
				mWebView.setVisibility(View.GONE);
				mWebView.setFocusable(true);
				mWebView.setFocusableInTouchMode(true);
				mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// Clears history, both memory and disk cache, and the current display, so the new
				// view starts from an empty page.
				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.clearView();

				// Created only on the first Init; later calls add their web view into the existing
				// frame.
				if (layout==null) 
				{
					layout = new FrameLayout(activity);
					activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					layout.setFocusable(true);
					layout.setFocusableInTouchMode(true);
				}
				
				layout.addView(mWebView, new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));
				mWebView.setWebChromeClient(new WebChromeClient());
				// This client sends links to other hosts to an outside app; LoadURL may replace
				// it.
				mWebView.setWebViewClient(new MyWebViewClient());		
				mGameObject = gameObject;
				// Page scripts can call Unity.call(message), which reaches WebViewPluginInterface
				// and is forwarded to the game object.
				mWebView.addJavascriptInterface( new WebViewPluginInterface(mGameObject), "Unity" );

				WebSettings webSettings = mWebView.getSettings();
				webSettings.setSupportZoom(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setPluginState(PluginState.ON);
			}
		});
	}
	
	/**
	 * Requires Init to have run, since it adds to layout; each call creates a new row and button
	 * and replaces layoutClose and bnClose.
	 */
	public void addCloseButton(final String text) 
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				layoutClose = new LinearLayout(activity);
				layoutClose.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Bottom-right gravity puts the button over the lower right corner of the
				// full-screen frame.
				layoutClose.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				layout.addView(layoutClose);
				
				bnClose = new Button(activity);
				bnClose.setText(text);
				bnClose.setTextColor(Color.WHITE);				

				// Looks up the drawable named ui_bnblue in the app package; getIdentifier returns
				// 0 when none exists, and a resource ID of 0 leaves the button without a
				// background.
				int ID_Button = activity.getResources().getIdentifier("ui_bnblue", "drawable", activity.getPackageName());
				bnClose.setBackgroundResource(ID_Button);
				layoutClose.addView(bnClose, buttonParams);
				if (bnClose != null)
					bnClose.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View v) 
						{
							// Sends only the event name, with an empty payload.
							UnityPlayer.UnitySendMessage(mGameObject, "CallWebViewClose", "");
						}
					});
			}
		});
	}
	
	/**
	 * Works like addCloseButton but anchors at the bottom left and reports CallWebViewOneDay.
	 */
	public void addOneDayButton(final String text) 
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				layoutOneday = new LinearLayout(activity);
				layoutOneday.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutOneday.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				layout.addView(layoutOneday);
				
				bnOneday = new Button(activity);
				bnOneday.setText(text);
				bnOneday.setTextColor(Color.WHITE);				

				int ID_Button = activity.getResources().getIdentifier("ui_bnblue", "drawable", activity.getPackageName());
				bnOneday.setBackgroundResource(ID_Button);
				layoutOneday.addView(bnOneday, buttonParams);
				if (bnOneday != null)
					bnOneday.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View v) 
						{
							UnityPlayer.UnitySendMessage(mGameObject, "CallWebViewOneDay", "");
						}
					});
			}
		});
	}	
	
	/**
	 * Does nothing when no web view exists, so a second call has no effect.
	 */
	public void Destroy() 
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if (mWebView != null) 
				{
					layout.removeView(mWebView);
					mWebView.destroy();
					if (layoutClose != null)
						layoutClose.removeView(bnClose);
					if (layoutOneday != null)
						layoutOneday.removeView(bnOneday);
					layout.removeView(layoutClose);
					layout.removeView(layoutOneday);
					// Clearing the buttons lets SetVisibility skip them; Init must run again
					// before the other methods use mWebView.
					mWebView = null;
					bnClose = null;
					bnOneday = null;
				}
			}
		});
	}

	/**
	 * With bOpenLink true, the MyWebViewClient behaviour is kept, so links to other hosts open in
	 * an outside app; with false, the installed client cancels such navigation instead.
	 */
	public void LoadURL( final String url, final boolean bOpenLink) 
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				mWebView.loadUrl(url);
				if( bOpenLink )
				{				
					mWebView.setWebViewClient( new MyWebViewClient() );
				}
				else
				{	
					mWebView.setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							// Pages of other hosts stay out: they would get JavaScript and the bridge
							return !"www.example.com".equals(Uri.parse(url).getHost());
						}
					});
				}
			}
		});
	}
	
	/**
	 * Runs script in the current page by loading a javascript: URL, so js "f(1)" becomes
	 * "javascript:f(1)"; no result comes back to the caller.
	 */
	public void EvaluateJS(final String js) 
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				mWebView.loadUrl("javascript:" + js);
			}
		});
	}	
	
	/**
	 * The params are built on the calling thread and applied on the UI thread; the margins, in
	 * pixels, shrink the view inside the full-screen frame, so margins 0,100,0,0 leave the top 100
	 * pixels uncovered.
	 */
	public void SetMargins(int left, int top, int right, int bottom) 
	{
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);		
		params.setMargins(left, top, right, bottom );
		
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				mWebView.setLayoutParams(params);
			}
		});
	}	
	
	/**
	 * Shows or hides the web view together with whichever buttons exist; showing also moves focus
	 * to the frame and then the web view so it gets input.
	 */
	public void SetVisibility(final boolean visibility) 
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if (visibility) 
				{
					mWebView.setVisibility(View.VISIBLE);
					if(bnClose!=null)
						bnClose.setVisibility(View.VISIBLE);
					if(bnOneday!=null)
						bnOneday.setVisibility(View.VISIBLE);
					layout.requestFocus();
					mWebView.requestFocus();
				}
				else
				{
					mWebView.setVisibility(View.GONE);
					if(bnClose!=null)
						bnClose.setVisibility(View.GONE);
					if(bnOneday!=null)
						bnOneday.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Toggles only the one-day button; showing it also refocuses the web view, which needs Init to
	 * have run.
	 */
	public void SetVisibilityOneDay(final boolean visibility) 
	{		
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if (visibility) 
				{
					if(bnOneday!=null)
						bnOneday.setVisibility(View.VISIBLE);
					layout.requestFocus();
					mWebView.requestFocus();
				}
				else
				{
					if(bnOneday!=null)
						bnOneday.setVisibility(View.GONE);
				}
			}
		});
	}
}
