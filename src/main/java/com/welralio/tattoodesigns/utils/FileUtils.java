/*
 * Turns a Uri returned by a picker into a path on disk that the rest of the app can decode. A file
 * Uri is used directly, and a content Uri is copied into the cache folder.
 */
package com.welralio.tattoodesigns.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * The file behind a picked Uri: a file Uri's own path, or for a content Uri a copy of its
	 * data in the cache folder. Null when it cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The copy always has the same name, so each new pick overwrites the previous one. A path
		// returned earlier then holds the latest pick's data.
		File copy = new File(context.getCacheDir(), "picked_image");
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the copy.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}
}
