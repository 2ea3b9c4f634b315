/*
 * Stand-in for the outside logging library's logger (a.a.b_2), which can't be had: hands each
 * message on to android.util.Log under its tag.
 */
package a.a;

import android.util.Log;

public class b_2 {

	private final String tag;

	b_2(String tag) {
		this.tag = tag;
	}

	/** INFO enabled. */
	public boolean a() {
		return Log.isLoggable(tag, Log.INFO);
	}

	/** DEBUG enabled. */
	public boolean d() {
		return Log.isLoggable(tag, Log.DEBUG);
	}

	/** Logs at INFO. */
	public void a(String message) {
		Log.i(tag, message);
	}

	/** Logs at DEBUG, with the exception. */
	public void a(String message, Throwable e) {
		Log.d(tag, message, e);
	}
}
