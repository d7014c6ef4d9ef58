/*
 * Bridge object exposed to page JavaScript. Each call(message) is logged and passed unchanged to
 * the game object's CallFromJS method.
 */
package com.evtenix.webviewplugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

class WebViewPluginInterface {
	private String mGameObject;
	public WebViewPluginInterface(String gameObject) {

		Log.v("Unity", "WebViewPluginInterface - " + gameObject);

		mGameObject  = gameObject;
	}
	
	@JavascriptInterface
	public void call(String message) {

		Log.v("Unity", "WebViewPluginInterface message - " + message);

		UnityPlayer.UnitySendMessage(mGameObject,"CallFromJS", message);
	}
}
