/*
 * Writes each screen view or event to the log through Logger, an event as one line with category,
 * action and label separated by slashes; the context is not used.
 */
package com.welralio.tattoodesigns.analytics;

import android.content.Context;

import com.welralio.tattoodesigns.utils.Logger;

/**
 * Stand-in for the analytics service, which is not part of this build: screens and events are
 * only written to the log.
 */
public class Analytics {

	public static void trackScreen(Context context, String screen) {
		Logger.log("Analytics", "screen: " + screen);
	}

	public static void trackEvent(Context context, String category, String action, String label) {
		Logger.log("Analytics", "event: " + category + " / " + action + " / " + label);
	}
}
