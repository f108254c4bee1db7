/*
 * Static wrappers over android.util.Log, one per level. debug takes any object, and error logs the
 * throwable's string as the message along with its stack trace.
 */
package com.ixredor.smartaudioguide.c;

import android.util.Log;

/**
 * Logs through android.util.Log, one method a level.
 */
public class AppLog {

	public static void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void debug(String tag, Object message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}

}
