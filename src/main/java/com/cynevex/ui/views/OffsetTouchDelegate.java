package com.cynevex.ui.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

import znq.android.utils.logging.DebugLog;

/**
 * Delegate MotionEvent to a View, with offsets.
 */
public class OffsetTouchDelegate extends TouchDelegate {

	private final float mOffsetX;
	private final float mOffsetY;
	/**
	 * The bounds in local coordinates for the delegate.
	 */
	private Rect mBounds;

	/**
	 * Bounds used to filter the touch events.
	 */
	private Rect mSlopBounds;

	/**
	 * The view that receives the delegated touch event.
	 */
	private View mDelegateView;

	/**
	 * The scaled touch slop of the delegate view's context.
	 */
	private int mSlop;

	/**
	 * True if the delegate had been targeted on a down event.
	 */
	private boolean mDelegateTargeted;

	/**
	 * Initialize a new TouchDelegate.
	 * 
	 * @param bounds
	 *            The bounds in local coordinates for the delegate
	 * @param delegateView
	 *            The view that receives the delegated touch event
	 * @param offsetX
	 *            X offset coordinates for the receiving view
	 * @param offsetY
	 *            Y offset coordinates for the receiving view
	 */
	public OffsetTouchDelegate(Rect bounds, View delegateView, float offsetX, float offsetY) {
		super(bounds, delegateView);
		mOffsetX = offsetX;
		mOffsetY = offsetY;

		// mSlopBounds is the bounds grown by the touch slop on every side; with a slop of 8 px, a
		// 100x40 rect becomes 116x56.
		mBounds = bounds;
		mSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
		mSlopBounds = new Rect(bounds);
		mSlopBounds.inset(-mSlop, -mSlop);
		mDelegateView = delegateView;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are truncated to ints to match Rect.contains; 10.9 becomes 10.
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean sendToDelegate = false;
		boolean handled = false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			{
				// Only a DOWN inside mBounds starts a gesture; a MOVE or UP whose DOWN was outside
				// never reaches the delegate.
				if(mBounds.contains(x, y)) {
					mDelegateTargeted = true;
					sendToDelegate = true;
				}
			} break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				// UP and CANCEL forward the end of a targeted gesture and then clear the flag, so
				// the next gesture starts fresh.
				sendToDelegate = mDelegateTargeted;
				mDelegateTargeted = false;
			} break;

			case MotionEvent.ACTION_MOVE:
			default:
			{
				sendToDelegate = mDelegateTargeted;
			} break;
		}

		if (sendToDelegate) {
			DebugLog.d("Delegating motion event");
			// This shifts the caller's event in place, so its coordinates stay offset after the
			// dispatch as well.
			event.offsetLocation(mOffsetX, mOffsetY);
			handled = mDelegateView.dispatchTouchEvent(event);
		}
		
		return handled;
	}
	
}
