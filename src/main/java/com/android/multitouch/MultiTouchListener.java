/*
 * Turns touch events into translation, scale and rotation of the touched view. onTouch hands each
 * event to the callback, maps a copy into parent coordinates, and takes the centre of up to two
 * active fingers. With two fingers it also takes their distance and angle, then applies the change
 * since the previous event. The last* fields carry that previous state between calls, and
 * lastCount lets a change apply only when the same number of fingers took part both times.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves its view with one finger, and scales and turns it with two. Each event is first passed
 * to the callback. Positions are taken in the parent's coordinates, so the view's own transform
 * does not feed back into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {

	private TouchCallback callback;
	private float lastX, lastY, lastSpan, lastAngle;
	private int lastCount;

	public MultiTouchListener(TouchCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (callback != null) {
			callback.onTouch(view, event);
		}
		// A copy is transformed, so the event the caller passed in is left as it was; the copy is
		// recycled once its coordinates have been read.
		MotionEvent parentEvent = MotionEvent.obtain(event);
		parentEvent.transform(view.getMatrix());
		int count = parentEvent.getPointerCount();
		int action = parentEvent.getActionMasked();
		// A finger that goes up is left out of the gesture from this event on.
		int up = action == MotionEvent.ACTION_POINTER_UP ? parentEvent.getActionIndex() : -1;
		float x = 0, y = 0;
		float[] px = new float[2], py = new float[2];
		int used = 0;
		for (int i = 0; i < count; i++) {
			if (i == up)
				continue;
			if (used < 2) {
				px[used] = parentEvent.getX(i);
				py[used] = parentEvent.getY(i);
				x += px[used];
				y += py[used];
			}
			used++;
		}
		used = Math.min(used, 2);
		parentEvent.recycle();
		// Ending the gesture resets lastCount to 0, so nothing carries over to the next one.
		if (used == 0 || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastCount = 0;
			return true;
		}
		x /= used;
		y /= used;
		float span = 0, angle = 0;
		if (used == 2) {
			span = (float) Math.hypot(px[1] - px[0], py[1] - py[0]);
			angle = (float) Math.toDegrees(Math.atan2(py[1] - py[0], px[1] - px[0]));
		}
		// A change in finger count only records a new baseline; lifting one of two fingers would
		// otherwise make the centre jump by half their distance.
		if (action == MotionEvent.ACTION_MOVE && used == lastCount) {
			view.setTranslationX(view.getTranslationX() + x - lastX);
			view.setTranslationY(view.getTranslationY() + y - lastY);
			if (used == 2 && lastSpan > 0) {
				// Scale multiplies by the ratio of spans: a span of 300 after 200 turns scale 1.0
				// into 1.5.
				float scale = view.getScaleX() * span / lastSpan;
				view.setScaleX(scale);
				view.setScaleY(scale);
				view.setRotation(view.getRotation() + angle - lastAngle);
			}
		}
		lastX = x;
		lastY = y;
		lastSpan = span;
		lastAngle = angle;
		lastCount = used;
		return true;
	}
}
