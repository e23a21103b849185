/*
 * Loads the photo named by the image_uri extra and shows it, fitted, in a CropView above a done
 * button; a drag sets the crop rectangle. CropView keeps the rectangle in bitmap pixels, mapping
 * touches back through the inverse of its fit matrix, so saveCrop can cut the bitmap directly.
 * Done sets RESULT_OK with cropp_path only when the save worked, and finishes either way.
 */
package com.welralio.tattoodesigns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pixel.women.traditional.dress.photo.R;
import com.welralio.tattoodesigns.utils.BitmapLoader;
import com.welralio.tattoodesigns.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops the photo of "image_uri": the user drags across the area to keep, and done returns the
 * cropped file as "cropp_path".
 */
public class CropActivity extends BaseActivity {

	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmap = BitmapLoader.getInstance().loadBitmap(this, getIntent().getStringExtra("image_uri"));
		// A photo that cannot be decoded leaves nothing to crop, so the screen closes at once with
		// no result.
		if (bitmap == null) {
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		cropView = new CropView(this);
		// Weight 1 with height 0 lets the crop view take all the space the button leaves.
		layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button done = new Button(this);
		done.setText(R.string.done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = saveCrop(cropView.getCropRect());
				if (path != null) {
					setResult(RESULT_OK, new Intent().putExtra("cropp_path", path));
				}
				finish();
			}
		});
		layout.addView(done);
		setContentView(layout);
	}

	/** Writes the area, in the bitmap's pixels, to a file and returns its path. */
	String saveCrop(RectF area) {
		// Truncating and clamping keep the cut inside the bitmap: an area from 10.7 to 210.2 on a
		// bitmap 200 pixels wide gives left 10 and width 190.
		int left = Math.max(0, (int) area.left), top = Math.max(0, (int) area.top);
		int width = Math.min(bitmap.getWidth(), (int) area.right) - left;
		int height = Math.min(bitmap.getHeight(), (int) area.bottom) - top;
		if (width <= 0 || height <= 0)
			return null;
		// The same file name is reused, so each crop overwrites the previous one.
		File file = new File(getFilesDir(), "crop.png");
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(bitmap, left, top, width, height)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}

	/** The photo fitted to the view, with the chosen area framed; at first the whole photo. */
	class CropView extends View {

		private Matrix toView = new Matrix();
		/**
		 * Initialised from the outer bitmap, so a CropView can only be built after onCreate has
		 * loaded it.
		 */
		private RectF crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		private float startX, startY;
		private Paint paint = new Paint();

		CropView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.YELLOW);
		}

		RectF getCropRect() {
			return crop;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// CENTER keeps the aspect ratio and centres the photo: a 1000x500 photo in a 500x500
			// view scales by 0.5 and shifts down 125.
			toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, toView, null);
			RectF frame = new RectF();
			toView.mapRect(frame, crop);
			canvas.drawRect(frame, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			Matrix toBitmap = new Matrix();
			toView.invert(toBitmap);
			float[] point = { event.getX(), event.getY() };
			toBitmap.mapPoints(point);
			// Only the press records the anchor; every later event, the lift included, stretches
			// the rectangle from the anchor to the finger.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = point[0];
				startY = point[1];
			} else {
				crop.set(Math.min(startX, point[0]), Math.min(startY, point[1]),
						Math.max(startX, point[0]), Math.max(startY, point[1]));
				// intersect clips the rectangle to the bitmap. A drag wholly outside the bitmap
				// leaves the rectangle unclipped, and saveCrop then finds its clamped width or
				// height not positive and returns null.
				crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				invalidate();
			}
			return true;
		}
	}
}
