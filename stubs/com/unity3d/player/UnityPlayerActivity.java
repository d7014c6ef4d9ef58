/*
 * Stand-in for UnityPlayerActivity of the Unity engine, the game's launch activity: it only makes
 * itself UnityPlayer.currentActivity, where the plugin finds it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
