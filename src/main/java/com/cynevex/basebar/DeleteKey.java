/*
 * Replaces the click handling it inherits with raw touch handling, so that holding the key repeats
 * deletion. Pressing marks the view as pressed, and releasing fires the action once. After the
 * threshold has passed since the finger went down, the action also fires on every second move
 * event.
 */
package com.cynevex.basebar;

import android.view.MotionEvent;
import android.view.View;

import com.cynevex.keyboard.Key;

public class DeleteKey extends BaseBarKey implements Key, View.OnTouchListener {
	/** Time after which quick delete is activated. Measured in MilliSeconds */
	private final static long QUICK_DELETE_THRESHOLD = 500L;
	/**
	 * Dictates how many clicks are skipped between two quick delete actions to
	 * speed up delete execution.
	 */
	private final static int QUICK_DELETE_DECELERATION_FACTOR = 2;
	private long mEventCounter = 0;

	public DeleteKey(View view) {
		super(view);
		mView.setClickable(false);
		mView.setOnClickListener(null);
		mView.setOnLongClickListener(null);
		mView.setLongClickable(false);
		mView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed;
		boolean isWithinButton = isEventWithinView(event, v);
		// Only a touch inside the parent but outside the button is passed on. Touches on the
		// button, or outside the parent altogether, are handled here.
		boolean isWithinParentView = isEventWithinView(event, (View) v.getParent());

		if (isWithinParentView && !isWithinButton) {
			consumed = false;
		} else {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				mView.setPressed(true);
			} else if (action == MotionEvent.ACTION_MOVE) {
				mEventCounter++;
				// Example: while held, move events count 1, 2, 3 and 4. Before 500 ms since the
				// down event nothing fires, though the counter still rises. After 500 ms the
				// action fires on counts 2 and 4.
				if ((event.getEventTime() - event.getDownTime()) > QUICK_DELETE_THRESHOLD
						&& (mEventCounter % QUICK_DELETE_DECELERATION_FACTOR) == 0) {

					mKeyAction.onClick(this);
				}
			} else if (action == MotionEvent.ACTION_UP) {
				// The counter is reset on release so the next press starts counting afresh. The
				// action then fires once more, even if quick deletes already ran.
				mEventCounter = 0;
				mKeyAction.onClick(this);
				mView.setPressed(false);

			}
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen position plus its measured size,
	 * and counts the edges as inside.
	 */
	private boolean isEventWithinView(MotionEvent event, View v) {
		final float x = event.getRawX();
		final float y = event.getRawY();
		final int[] location = new int[2];
		v.getLocationOnScreen(location);
		final float vxmin = location[0];
		final float vxmax = vxmin + v.getMeasuredWidth();
		final float vymin = location[1];
		final float vymax = vymin + v.getMeasuredHeight();
		return x >= vxmin && x <= vxmax && y >= vymin && y <= vymax;
	}
}
