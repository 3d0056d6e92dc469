package com.cynevex.inputmethod.core.module.kiss;

/** Told of each gesture on a KissView: where it is and how long since the finger went down. */
public interface GestureListener {
	/**
	 * Every position argument describes the same gesture; ms is measured from touch down.
	 */
	void onGesture(TouchGesture gesture, TouchRegion region, VerticalHalf half, Quadrant quadrant,
			GridCell cell, float angle, long ms);
}
