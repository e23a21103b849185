/*
 * When done is pressed, non-blank text is trimmed, drawn in black at 64 pixels onto a bitmap sized
 * to fit it, and saved as text.png in app storage. Only a successful save returns RESULT_OK with
 * text_path; blank text or a failed save finishes without a result.
 */
package com.welralio.tattoodesigns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pixel.women.traditional.dress.photo.R;
import com.welralio.tattoodesigns.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Takes typed text and returns it drawn in a PNG file, as the "text_path" extra. */
public class TextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		final EditText editText = (EditText) findViewById(R.id.edit_text);
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString().trim();
				if (text.length() > 0) {
					String path = saveText(text);
					if (path != null) {
						setResult(RESULT_OK, new Intent().putExtra("text_path", path));
					}
				}
				finish();
			}
		});
	}

	private String saveText(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(64);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// 8 pixels of margin on each side: text 200 wide and 75 tall gives a 216 by 91 bitmap.
		int width = (int) Math.ceil(paint.measureText(text)) + 16;
		int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 16;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// ascent is negative, so 8 - ascent sets the baseline low enough that the tallest glyph
		// starts at the top margin.
		new Canvas(bitmap).drawText(text, 8, 8 - metrics.ascent, paint);
		File file = new File(getFilesDir(), "text.png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}
}
