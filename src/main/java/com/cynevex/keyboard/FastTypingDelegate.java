package com.cynevex.keyboard;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;

import znq.android.utils.logging.DebugLog;

/**
 * Delegate class encapsulating logic for enabling "fast-typing" mode. The owner of an instance
 * of this class can register any number of "fast-typable" views
 *
 */
public final class FastTypingDelegate {
	
	/**
	 * Pointer ids index the per-finger arrays directly, so an id of 256 or more would go out of
	 * bounds.
	 */
	private static final int MAX_FINGERS = 256; 
	private static final long LONG_CLICK_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	
	private boolean fastMode;
	private final Handler handler = new Handler();
	private final HashMap<View, FastTypingListener> registeredViews =
			new HashMap<View, FastTypingListener>();
	
	// Per-finger data, indexed by pointer id
	private final View[] keyUnderFinger = new View[MAX_FINGERS];
	private final FastTypingListener listenerForFinger[] = new FastTypingListener[MAX_FINGERS];
	private final Runnable[] longClickRunnables = new Runnable[MAX_FINGERS];
	private final boolean[] longClickWaiting = new boolean[MAX_FINGERS];

	// Reused for hit-rect calculations
	private final Rect tempRect = new Rect();
	
	/**
	 * A view can have only one listener; registering it again replaces the earlier one.
	 */
	public void register(View view, FastTypingListener listener) {
		registeredViews.put(view, listener);
	}
	
	public void unregister(View view) {
		registeredViews.remove(view);
	}
	
	/**
	 * The {@link View}'s onTouch(View, MotionEvent), onTouchEvent(MotionEvent) and
	 * dispatchTouchEvent can delegate here to enable fast-typing mode.
	 * @param v The View to send key events along with the MotionEvents
	 * @param ev The MotionEvent to analyze
	 * @return Whether event should be consumed or not. If false, dispatchTouchEvent() of super
	 * class should be called.
	 */
	public boolean dispatchTouchEvent(View v, MotionEvent ev) {
		// Fast mode is decided only on the first down. Every later event in the gesture is
		// forwarded only if that first finger landed on a key.
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			fastMode = findAndDispatch(v, ev);
		} else if (fastMode) {
			findAndDispatch(v, ev);
        }
		// Consume this event only if we are already on fast-typing mode.
        return fastMode;
	}

	/**
	 * This method should go through registered views until finds a {@link FastTypingListener}
	 * interested in the touch event. Coordinates outside of the view are passed on to its parent.
	 * @param view the view to find listener in
	 * @param x the x coordinate of the touch event
	 * @param y the y coordinate of the touch event
	 * @return The listener found, with the coordinates relative to its view, or null
	 */
	protected ListenerWithCoordinates findListenerOf(final View view, final float x, final float y) {
		// The hit rect taken here is not used before it is overwritten in the child loop. The
		// bounds check uses local coordinates instead.
		final Rect frame = tempRect;
		view.getHitRect(frame);
		// This check is to see if we are in this view's bounds
		if (0 <= x && x < view.getWidth() && 0 <= y && y < view.getHeight()) {
			if (registeredViews.containsKey(view))
				return new ListenerWithCoordinates(registeredViews.get(view), x, y);
			else if (view instanceof ViewGroup) {
				final ViewGroup vg = (ViewGroup) view;
				final float scrolledXFloat = x + view.getScrollX();
				final float scrolledYFloat = y + view.getScrollY();
				final int scrolledXInt = (int) scrolledXFloat;
				final int scrolledYInt = (int) scrolledYFloat;
				// Calls recursively for each child to find the corresponding view for the coords expressed
				final int count = vg.getChildCount();
				// Children are scanned from last to first, so the topmost child wins where
				// children overlap.
				for (int i = count - 1; i >= 0; i--) {
					final View child = vg.getChildAt(i);
					// Invisible children are still searched while they have a running animation.
					if ((child.getVisibility() != View.VISIBLE && child.getAnimation() == null))
						continue;
					child.getHitRect(frame);
					if (frame.contains(scrolledXInt, scrolledYInt)) {
						final float xc = scrolledXFloat - child.getLeft();
						final float yc = scrolledYFloat - child.getTop();
						final ListenerWithCoordinates coordinates = findListenerOf(child, xc, yc);
						if (coordinates != null) {
							return coordinates;
						}
					}
				}
			}
		} else {
			// Points outside this view are converted into the parent's coordinates and searched
			// again from there. For example, x=-10 with left=50 and parent scrollX=0 gives a
			// parent x of 40.
			final ViewParent parent = view.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				final ViewGroup parentView = (ViewGroup) parent;
				final float parentXf = x - parentView.getScrollX() + view.getLeft();
				final float parentYf = y - parentView.getScrollY() + view.getTop();
				return findListenerOf(parentView, parentXf, parentYf);
			}
		}
		return null;
	}

	/**
	 * This method should find a corresponding {@link FastTypingListener} using
	 * findListenerOf(View, float, float), and dispatch the touch event to it with
	 * coordinates translated to its view.
	 * @param v the {@link View} to check the coordinates of the event against
	 * @param ev the {@link MotionEvent} to dispatch
	 *
	 * @return for a down event, whether a key was found under the finger; true otherwise
	 */
	protected boolean findAndDispatch(View v, MotionEvent ev) {
        // Masked action is needed so that pointer-down and pointer-up events for secondary fingers
        // are recognised.
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                final int pointerId = ev.getPointerId(0);

                final ListenerWithCoordinates res = findListenerOf(v, x, y);

                if (res != null) {
					return onFingerDown(res.fastTypingListener, pointerId, res.x, res.y);
                }
				return false;
            }

            case MotionEvent.ACTION_MOVE: {
                // Every pointer is rechecked on each move. A finger that leaves all registered
                // views is cancelled.
                for (int i = 0; i < ev.getPointerCount(); ++i) {
                    final float x = ev.getX(i);
                    final float y = ev.getY(i);
                    final int pointerId = ev.getPointerId(i);

                    final ListenerWithCoordinates res = findListenerOf(v, x, y);

                    if (res == null) {
                        onFingerCancel(pointerId);
                    } else {
						onFingerMove(res.fastTypingListener, pointerId, res.x, res.y);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // On the final up only one pointer remains, so index 0 is the finger being lifted.
                final int pointerId = ev.getPointerId(0);

				onFingerUp(pointerId);
                
                break;
            }
            
            case MotionEvent.ACTION_POINTER_DOWN: {
            	final int pointerIndex = ev.getActionIndex();

                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                final int pointerId = ev.getPointerId(pointerIndex);
                
                final ListenerWithCoordinates res = findListenerOf(v, x, y);

                if (res != null) {
					onFingerDown(res.fastTypingListener, pointerId, res.x, res.y);
                }
            	
            	break;
            }
            
            case MotionEvent.ACTION_POINTER_UP: {
            	final int pointerIndex = ev.getActionIndex();
            	final int pointerId = ev.getPointerId(pointerIndex);

                onFingerUp(pointerId);
            	
            	break;
            }

            case MotionEvent.ACTION_CANCEL: {
            	DebugLog.d("ACTION_CANCEL!");
                // Every pointer in the event is cancelled.
                for (int i = 0; i < ev.getPointerCount(); ++i) {
                    onFingerCancel(ev.getPointerId(i));
                }
                break;
            }

            default:
            	DebugLog.d("UNKNOWN EVENT!");
                break;
        }
        return true;
    }

	/**
	 * Called from {@link FastTypingDelegate#findAndDispatch(View, MotionEvent)} when a finger has
	 *  been pressed inside of a {@link FastTypingListener} view.
	 * @return true if a key is found. if true FastTypingDelegate will cancel the finger when it moves out
	 *  of the listener view area.
	 */
	protected boolean onFingerDown(FastTypingListener listener, int fingerId, float x, float y) {
		DebugLog.logMethodVerbose(fingerId, x, y);

		final View key = listener.getKeyWithCoords(x, y);
		// The finger's entries are overwritten even when no key is found, which clears the
		// previous state for this pointer id.
		keyUnderFinger[fingerId] = key;
		listenerForFinger[fingerId] = listener;
		if (key != null) {
			listener.onFingerDownOnKey(fingerId, key);

			// Key found triggers a long click callback that will execute a long-press after some time
			delayLongClick(fingerId);
			return true;
		}
		return false;
	}

	
	/**
	 * Posts a delayed runnable in the Handler of this class to perform a long click
	 */
	
	private void delayLongClick(final int fingerId) {
		// One runnable is kept per finger and reused. Removing it before posting restarts the
		// timer instead of queueing a second long press.
		if (longClickRunnables[fingerId] == null)
			longClickRunnables[fingerId] = new Runnable() {
				@Override public void run() {
					onFingerLongPress(fingerId);
				}
			};

		handler.removeCallbacks(longClickRunnables[fingerId]);
		longClickWaiting[fingerId] = true;
		handler.postDelayed(longClickRunnables[fingerId], LONG_CLICK_TIMEOUT);
	}

	/**
	 * Called from {@link FastTypingDelegate#findAndDispatch(View, MotionEvent)} when a finger has
	 * moved to a {@link FastTypingListener} view.
	 */
	protected void onFingerMove(FastTypingListener listener, int fingerId, float x, float y) {
		DebugLog.logMethodVerbose(fingerId, x, y);

		// Delegate this event to the view, and restart the long click timer
		final View oldKey = keyUnderFinger[fingerId];
		final View newKey = listener.getKeyWithCoords(x, y);

		// Key changes are handled only while a long click is still pending. After a press or long
		// press has fired, the finger no longer switches keys.
		if(newKey != oldKey && longClickWaiting[fingerId]) {

			// Before changing the key we cancel the old key
			if (oldKey != null) {
				// The cancel goes to the listener that owned the old key, which may be a different
				// listener when the finger has moved across views.
				listenerForFinger[fingerId].onFingerCancel(fingerId, oldKey);
			}
			if (newKey != null) {
				listener.onFingerMovedToNewKey(fingerId, newKey);
			}

			delayLongClick(fingerId);
		}

		keyUnderFinger[fingerId] = newKey;
		listenerForFinger[fingerId] = listener;
	}

	/**
	 * Called from {@link FastTypingDelegate#findAndDispatch(View, MotionEvent)} when a finger has
	 * moved from a {@link FastTypingListener} view to a non {@link FastTypingListener} view.
	 */
	protected void onFingerCancel(int fingerId) {
		DebugLog.logMethodVerbose(fingerId);

		// The long-press timer is stopped first, so it cannot fire for a key that has already been
		// cancelled.
		if (longClickWaiting[fingerId])
			cancelLongClick(fingerId);
		
		if (keyUnderFinger[fingerId] != null) {
			listenerForFinger[fingerId].onFingerCancel(fingerId, keyUnderFinger[fingerId]);
			keyUnderFinger[fingerId] = null;
			listenerForFinger[fingerId] = null;
		}
	}

	public void onFingerUp(int fingerId) {
		DebugLog.logMethodVerbose(fingerId);

		final View key = keyUnderFinger[fingerId];
		// An up with nothing pending does nothing. A long press that already fired does not also
		// produce a short press.
		if (key != null && longClickWaiting[fingerId]) {

			// If we have a long click waiting to be called (longClickWaiting[fingerIndex] = true)
			// then the short click (onWhatever.onFingerPress()) gets dispatched.
			cancelLongClick(fingerId); // No long click after a onWhatever.onFingerPress()
			// The key is told to cancel its pressed state before the press is delivered. The same
			// order is used for long press.
			listenerForFinger[fingerId].onFingerCancel(fingerId, key);
			listenerForFinger[fingerId].onFingerPress(fingerId, key);

			keyUnderFinger[fingerId] = null;
			listenerForFinger[fingerId] = null;
		}
	}
	
	public void cancelLongClick(int fingerId) {
		handler.removeCallbacks(longClickRunnables[fingerId]);
		longClickWaiting[fingerId] = false;
	}

	/**
	 * Called from the runnable posted by {@link FastTypingDelegate#delayLongClick(int)} when
	 * a {@link FastTypingListener} view finger has been pressed for a time longer than the
	 * Android system's long press timeout.
	 */
	public void onFingerLongPress(int fingerId) {
		// The waiting flag is cleared first, so a later up or move treats this finger as already
		// handled.
		cancelLongClick(fingerId);

		DebugLog.logMethodVerbose(fingerId);

		final View key = keyUnderFinger[fingerId];

		if (key != null) {
			// Delegate this event to the listener
			listenerForFinger[fingerId].onFingerCancel(fingerId, key);
			listenerForFinger[fingerId].onFingerLongPress(fingerId, key);
			keyUnderFinger[fingerId] = null;
			listenerForFinger[fingerId] = null;
		}
	}

	/**
	 * Cancels every finger that currently has a listener assigned.
	 */
	protected void dispatchCancelAll() {
		// This relies on listenerForFinger being cleared whenever a finger ends, so only live
		// fingers are cancelled.
		for (int i = 0; i < MAX_FINGERS; i++) {
			final FastTypingListener listener = listenerForFinger[i];
			if (listener != null) {
				onFingerCancel(i);
			}
		}
	}

	/**
	 * The interface that a {@link FastTypingListener}that wishes to receive events
	 * from a {@link FastTypingDelegate}
	 */
	public interface FastTypingListener {

		/**
		 * This will be used by the delegate to get an object associated with the
		 * given coordinates of the event. This class is responsible for interpreting,
		 * "consuming", and notifying the view (associated to coordinates) of the event.
		 *
		 * @param x coordinate of touch event in the listener's view
		 * @param y coordinate of touch event in the listener's view
		 * @return a key-like object of the listener
		 */
		public View getKeyWithCoords(float x, float y);

		/**
		 * When a finger has been placed down in a view
		 */
		public void onFingerDownOnKey(int fingerId, View key);
		
		public void onFingerMovedToNewKey(int fingerId, View key);

		public void onFingerCancel(int fingerId, View key);
		
		public void onFingerPress(int fingerId, View key);

		public void onFingerLongPress(int fingerId, View key);
	}
	
	private static class ListenerWithCoordinates {
		FastTypingListener fastTypingListener;
		
		float x;
		float y;
		
		public ListenerWithCoordinates(FastTypingListener fastTypingListener, float x, float y) {
			this.fastTypingListener = fastTypingListener;
			this.x = x;
			this.y = y; 
		}
	}

}
