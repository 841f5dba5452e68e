/*
 * Routes a view's touches through a GestureDetector that reports back to this object, so a
 * qualifying fling returns whatever left() or right() returns, which is false unless a subclass
 * overrides it.
 */
package com.tortetec.album;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on a view into left() (towards the left) or right(), which subclasses
 * override.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private static final int SWIPE_MIN_DISTANCE = 100;
	private final GestureDetector gestureDetector;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
	}

	public boolean left() {
		return false;
	}

	public boolean right() {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = e2.getX() - e1.getX();
		// A fling needs at least 100 px of sideways travel, and more than its vertical travel: dx
		// -150 with dy 40 calls left(), while dx 120 with dy 130 is dropped.
		if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		return dx < 0 ? left() : right();
	}
}
