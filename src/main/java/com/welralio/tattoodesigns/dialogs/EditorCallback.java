/*
 * Lets EditorDialog hand work back to its host: a request for a colour, and the finished bitmap.
 */
package com.welralio.tattoodesigns.dialogs;

import android.graphics.Bitmap;

public interface EditorCallback {
	/** The edited sticker, when the user is done. */
	void onResult(Bitmap bitmap);

	/** The user asks for a colour; the answer comes back through EditorDialog.setColor. */
	void onColorPick();
}
