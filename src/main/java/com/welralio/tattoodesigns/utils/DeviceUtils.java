/*
 * Device-facing helpers: opening the app's store listing, reading the screen size in pixels (which
 * BitmapLoader uses to choose a sample size), and sharing an image file through a FileProvider
 * content Uri together with a text extra.
 */
package com.welralio.tattoodesigns.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class DeviceUtils {

	/** Opens the app's store page, in the store app where there is one, else in the browser. */
	public static void rateApp(Context context) {
		String id = context.getPackageName();
		try {
			// Only a store app handles the market scheme. When none is installed, startActivity
			// throws ActivityNotFoundException and the web page is opened instead. A failure of
			// that second start is not caught.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}

	public static int getScreenWidth(Context context) {
		// The values come from the current display metrics, so width and height swap when the
		// orientation changes.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Offers the image file, with a line of text, to a share chooser. */
	public static void shareImage(Context context, String path, String text) {
		// The authority must match a provider declared in the manifest as the package name plus
		// ".fileprovider". FileProvider throws IllegalArgumentException for a path outside its
		// configured roots.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
				new File(path));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The read grant lets the receiving app open the content Uri without holding a storage
		// permission of its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A null title leaves the chooser with the system's default title.
		context.startActivity(Intent.createChooser(intent, null));
	}
}
