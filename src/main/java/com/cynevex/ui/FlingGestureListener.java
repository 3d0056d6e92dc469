package com.cynevex.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into a move to one side. The axis that travelled further is the fling's axis: a
 * fling counts when it travels at least the minimum length along that axis and at most the maximum
 * opposite length across it. Left or up is a negative travel, right or down a positive one.
 */
public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Told of the flings that count.
	 */
	public interface OnFlingMovement {

		public void onFlingLeftOrUp();

		public void onFlingRightOrDown();
	}

	private int mMinGestureLength;

	/**
	 * Integer.MAX_VALUE until set, so any travel across the fling's axis is accepted.
	 */
	private int mMaxOppositeGestureLength = Integer.MAX_VALUE;

	private OnFlingMovement mOnFlingMovement;

	public FlingGestureListener() {
		super();
	}

	public void setMinGestureLength(int minGestureLength) {
		mMinGestureLength = minGestureLength;
	}

	public int getMinGestureLength() {
		return mMinGestureLength;
	}

	public void setMaxOppositeGestureLength(int maxOppositeGestureLength) {
		mMaxOppositeGestureLength = maxOppositeGestureLength;
	}

	public void setOnFlingMovement(OnFlingMovement onFlingMovement) {
		mOnFlingMovement = onFlingMovement;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A null event or no listener leaves the fling unconsumed and nobody is told.
		if (e1 == null || e2 == null || mOnFlingMovement == null) {
			return false;
		}
		// Velocities play no part: only the distance between the first and the last event counts.
		final float dx = e2.getX() - e1.getX();
		final float dy = e2.getY() - e1.getY();
		// A tie goes to horizontal: dx 30 and dy -30 count as a fling to the right.
		final boolean horizontal = Math.abs(dx) >= Math.abs(dy);
		final float along = horizontal ? dx : dy;
		final float across = horizontal ? dy : dx;
		// With a minimum of 100 and a maximum of 50, dx -120 with dy 40 is a left fling, but dy 60
		// rejects it.
		if (Math.abs(along) < mMinGestureLength || Math.abs(across) > mMaxOppositeGestureLength) {
			return false;
		}
		if (along < 0) {
			mOnFlingMovement.onFlingLeftOrUp();
		} else {
			mOnFlingMovement.onFlingRightOrDown();
		}
		return true;
	}

}
