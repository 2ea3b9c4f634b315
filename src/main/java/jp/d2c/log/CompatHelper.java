/*
 * Replaces the calling thread's StrictMode policy with one that permits network access; it must
 * run on that thread before the network calls.
 */
package jp.d2c.log;

import android.os.StrictMode;

/**
 * Lets the main thread use the network (API 11+ forbids it by default), for the sign-in calls
 * that the Twitter screens make on it.
 */
public class CompatHelper {

	public static void apply() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
	}
}
