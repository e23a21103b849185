/*
 * Decodes an image file in two passes through a single shared instance. The first pass reads only
 * the dimensions. The second pass decodes at the largest power-of-two reduction that still leaves
 * the long side at least as large as the screen's longer side.
 */
package com.welralio.tattoodesigns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a photo file, sampled down to about the screen's size. */
public class BitmapLoader {

	private static BitmapLoader instance;

	public static BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

	public Bitmap loadBitmap(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context));
		options.inSampleSize = 1;
		// Suppose the long side is 4000 and max is 1920. Since 4000/2=2000 ≥ 1920, the sample size
		// becomes 2. Then 4000/4=1000 fails the test, so the decode comes out at 2000. An
		// unreadable file leaves the outputs at -1, the loop does not run, and the final decode
		// returns null.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
