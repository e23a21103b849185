/*
 * A thin wrapper over android.util.Log. Exceptions always go under one fixed tag, while log takes
 * its tag from the caller.
 */
package com.welralio.tattoodesigns.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

	private static final String TAG = "TattooDesigns";

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void logException(Exception e) {
		// String.valueOf turns a null message into the text "null"; the stack trace follows it.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void logWarning(Exception e) {
		Log.w(TAG, String.valueOf(e.getMessage()), e);
	}

	/** where names the screen or task that failed. */
	public static void logError(Context context, String where, Exception e) {
		// where is prefixed to the message, for example "Dashboard: " followed by the exception's
		// message.
		Log.e(TAG, where + ": " + e.getMessage(), e);
	}
}
