package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer, the host program that loads this plug-in. Unity is not
 * rebuilt: this holds the activity Unity runs in and writes each message sent to the game to the
 * Android log under the tag "Unity", as "object.method: text", so a run prints it and a test
 * reads it.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	/**
	 * Logs only, while Unity itself delivers the message to the named object's method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
