/*
 * Holds constants that are matched between a request and its result callback.
 */
package com.welralio.tattoodesigns.utils;

public class Constants {
	/** Request code of the storage permission request. */
	public static final int PERMISSION_REQUEST_CODE = 101;
}
