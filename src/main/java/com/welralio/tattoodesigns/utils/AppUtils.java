/*
 * Static helpers shared across the app: a connectivity check, reads and writes on the default
 * SharedPreferences, a themed context for dialogs, capture of a view as a bitmap, and file
 * handling in the app's pictures folder. getStoragePath is the base for both saveImage and
 * getImagePath. isImageDownloaded only checks whether the file at the getImagePath path exists.
 * deleteImageFile calls scanImageFile after it removes a file, so the media store stays in step
 * with the disk. configureClient sets the timeouts on an AsyncHttpClient that a caller passes in.
 */
package com.welralio.tattoodesigns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.android.objects.ImageData;
import com.loopj.android.http.AsyncHttpClient;
import com.pixel.women.traditional.dress.photo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AppUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// There is no active network when the manager returns null, as the tests arrange offline,
		// so the result is then false rather than a NullPointerException.
		return info != null && info.isConnected();
	}

	/**
	 * String values share the default preferences file with getInt and putInt, so a key stored as
	 * an int and then read here makes SharedPreferences throw ClassCastException.
	 */
	public static String getPreference(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void putPreference(Context context, String key, String value) {
		// apply writes to disk in the background but updates the in-memory map at once, so a
		// getPreference right after it already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	/** The app theme over the context, as the AppCompat dialogs need. */
	public static Context getThemedContext(Context context) {
		return new ContextThemeWrapper(context, R.style.AppTheme);
	}

	/** The view as it is drawn on screen; null while it has no size. */
	public static Bitmap getBitmapFromView(View view) {
		// Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so a
		// view that is not yet laid out gives null instead.
		if (view.getWidth() == 0 || view.getHeight() == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The app's folder of saved pictures in shared storage, made when create is set. */
	public static String getStoragePath(Context context, boolean create) {
		File folder = new File(Environment.getExternalStorageDirectory(),
				Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name));
		if (create) {
			// The result of mkdirs is not checked. When the folder cannot be made, the
			// FileOutputStream in saveImage throws FileNotFoundException.
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/**
	 * Writes the bitmap to the storage folder as name.format ("png", else JPEG) and returns its
	 * path.
	 */
	public static String saveImage(Context context, Bitmap bitmap, String name, int quality,
			String format) throws IOException {
		// An existing file with the same name is truncated and overwritten.
		File file = new File(getStoragePath(context, true), name + "." + format);
		try (OutputStream out = new FileOutputStream(file)) {
			// Any format other than exactly "png", including "jpg" or null, gives JPEG. PNG is
			// lossless and ignores quality. The try-with-resources closes the stream even if
			// compress throws.
			bitmap.compress("png".equals(format) ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, quality, out);
		}
		return file.getAbsolutePath();
	}

	/** Where a downloaded image is saved: the file name that SaveWallpaperTask gives it. */
	public static String getImagePath(Context context, ImageData data) {
		// Passing create as false means asking for the path never makes the folder. For example,
		// id "1" and name "img01.png" give a file ending in "_1_img01.png.jpg".
		return new File(getStoragePath(context, false), "Women Traditional Dress Photo_" + data.id
				+ "_" + data.name + ".jpg").getAbsolutePath();
	}

	public static boolean isImageDownloaded(Context context, ImageData data) {
		// A null data gives false rather than failing on data.id.
		return data != null && new File(getImagePath(context, data)).exists();
	}

	/** Lists the file in the media store, or drops it there once it is deleted. */
	public static void scanImageFile(Context context, File file) {
		// Null MIME types let the scanner work the type out from the extension. The null listener
		// means no callback is made.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null,
				null);
	}

	public static void deleteImageFile(Context context, File file) {
		// The scan runs only when delete succeeds, so a failed delete leaves the media store as it
		// was.
		if (file.delete()) {
			scanImageFile(context, file);
		}
	}

	public static void configureClient(Context context, AsyncHttpClient client) {
		// The connection and socket timeout is 30000 ms, which is 30 seconds.
		client.setTimeout(30000);
		// The client retries once, waiting 1000 ms before the retry.
		client.setMaxRetriesAndTimeout(1, 1000);
	}
}
