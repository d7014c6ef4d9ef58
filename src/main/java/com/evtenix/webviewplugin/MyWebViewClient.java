package com.evtenix.webviewplugin;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Log.v("Unity", "shouldOverrideUrlLoading - " + url);
		String mHost = "www.example.com";
		
		// Links to other hosts (or without a host) are opened outside the web view
		if(mHost.equals(Uri.parse(url).getHost()) == false) {
			Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			UnityPlayer.currentActivity.startActivity(mIntent);
		}
		else 
			return false;
		return true;
	}
}
