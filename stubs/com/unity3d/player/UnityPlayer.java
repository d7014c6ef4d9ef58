/*
 * Stand-in for UnityPlayer of the Unity engine, the host program that loads this plugin: it holds
 * the game's current activity and logs each message sent to a game object (tag "UnityPlayer").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", "UnitySendMessage " + gameObject + " " + methodName + " " + message);
	}
}
