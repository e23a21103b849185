/*
 * Dialog around one sticker bitmap: source keeps the original, and result holds the shown version,
 * which starts as the same bitmap. setColor always draws from source, so recolouring twice does
 * not stack tints. Done closes the dialog before handing result to the callback.
 */
package com.welralio.tattoodesigns.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pixel.women.traditional.dress.photo.R;

/**
 * Shows a sticker before it is added: the colour control asks the callback for a colour,
 * setColor recolours the sticker with it, and done hands the result to the callback.
 */
public class EditorDialog extends Dialog {

	private Bitmap source;
	private Bitmap result;
	private ImageView imageView;

	public EditorDialog(Activity activity, Bitmap bitmap, final EditorCallback callback) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_editor);
		source = bitmap;
		result = bitmap;
		imageView = (ImageView) findViewById(R.id.img_editor);
		imageView.setImageBitmap(result);
		findViewById(R.id.btn_color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onColorPick();
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callback.onResult(result);
			}
		});
	}

	/** Paints the colour over the sticker's own pixels; its transparent parts stay clear. */
	public void setColor(int color) {
		// A new bitmap each time leaves source untouched and gives the Canvas a mutable target.
		result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_ATOP keeps each pixel's alpha and replaces its colour, so a half-transparent edge
		// stays half-transparent in the new colour.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		imageView.setImageBitmap(result);
	}
}
