/*
 * Draws one bitmap through a matrix that holds its whole transform. place fits the bitmap once, at
 * the first draw or touch after setBitmap, provided the view has a size. onTouchEvent checks the
 * delete control, then hit-tests the press through the inverse matrix, and from then on turns
 * finger moves into matrix changes. The last* fields carry the previous event's centre, finger
 * distance and angle between calls.
 */
package com.welralio.tattoodesigns.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap the user moves with one finger and scales and turns with two. In edit mode it has a
 * frame and, at its top-left corner, a delete control. Touches outside the bitmap are left to the
 * views below.
 */
public class StickerView extends View {

	public interface StickerOperationListener {
		void onDelete();

		void onEdit(StickerView stickerView);
	}

	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private boolean placed;
	private boolean inEdit;
	private StickerOperationListener operationListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float controlRadius;
	private float lastX, lastY, lastSpan, lastAngle;
	private int lastCount;

	public StickerView(Context context) {
		super(context);
		controlRadius = 14 * context.getResources().getDisplayMetrics().density;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Cleared so the next draw fits the new bitmap afresh, replacing the old transform.
		placed = false;
		invalidate();
	}

	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		invalidate();
	}

	public void setOperationListener(StickerOperationListener listener) {
		operationListener = listener;
	}

	/** The bitmap's corners on screen: left-top, right-top, right-bottom, left-bottom. */
	private float[] corners() {
		float[] points = { 0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0,
				bitmap.getHeight() };
		matrix.mapPoints(points);
		return points;
	}

	/** A new sticker fits half the view and stands at its centre. */
	private void place() {
		// A view without a size has nothing to fit against, so placing is tried again at the next
		// draw or touch.
		if (placed || bitmap == null || getWidth() == 0)
			return;
		// The whole bitmap fits within half the view on both sides: a 400x200 bitmap in a 600x1000
		// view scales by 0.75 to 300x150, then moves to 150, 425.
		float scale = Math.min(getWidth() / 2f / bitmap.getWidth(),
				getHeight() / 2f / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
		placed = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		place();
		canvas.drawBitmap(bitmap, matrix, paint);
		if (inEdit) {
			float[] c = corners();
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(3);
			for (int i = 0; i < 8; i += 2) {
				canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
			}
			paint.setColor(Color.RED);
			canvas.drawCircle(c[0], c[1], controlRadius, paint);
			paint.setColor(Color.WHITE);
			float d = controlRadius / 2;
			canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, paint);
			canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, paint);
		}
	}

	private boolean onBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth()
				&& point[1] <= bitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return false;
		place();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			float[] c = corners();
			// The delete control is checked before the hit test because part of its circle lies
			// outside the bitmap.
			if (inEdit && Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= controlRadius) {
				if (operationListener != null)
					operationListener.onDelete();
				return true;
			}
			// Returning false on the press means no further events of this gesture arrive here.
			if (!onBitmap(event.getX(), event.getY()))
				return false;
			if (operationListener != null)
				operationListener.onEdit(this);
			lastCount = 0;
		}
		// A lifting finger no longer counts: with three down and one lifting, two are left.
		int count = action == MotionEvent.ACTION_POINTER_UP ? event.getPointerCount() - 1
				: event.getPointerCount();
		if (action == MotionEvent.ACTION_UP || count < 1) {
			return true;
		}
		// When one of the first two fingers lifts, the pair skips it: lifting index 0 uses 1 and
		// 2, and lifting index 1 uses 0 and 2.
		int second = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() < 2 ? 2 : 1;
		int first = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		float x = event.getX(first), y = event.getY(first), span = 0, angle = 0;
		count = Math.min(count, 2);
		if (count == 2) {
			float x2 = event.getX(second), y2 = event.getY(second);
			span = (float) Math.hypot(x2 - x, y2 - y);
			angle = (float) Math.toDegrees(Math.atan2(y2 - y, x2 - x));
			x = (x + x2) / 2;
			y = (y + y2) / 2;
		}
		// Only moves with an unchanged finger count change the matrix; any other event just
		// records a new baseline, so the sticker does not jump when a finger joins or leaves.
		if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
			matrix.postTranslate(x - lastX, y - lastY);
			if (count == 2 && lastSpan > 0) {
				// Scale and rotation pivot on the current centre, so the point between the fingers
				// stays under them; a span of 150 after 100 grows the sticker by 1.5.
				matrix.postScale(span / lastSpan, span / lastSpan, x, y);
				matrix.postRotate(angle - lastAngle, x, y);
			}
			invalidate();
		}
		lastX = x;
		lastY = y;
		lastSpan = span;
		lastAngle = angle;
		lastCount = count;
		return true;
	}
}
