/*
 * Sets up the base bar's fixed keys and lets a fast-typing delegate route touches to them. After
 * inflation, views found by id are wrapped in base-bar keys with their actions and outputs. The
 * horizontal span from the comma key's left edge to the full stop key's right edge is recorded in
 * a posted task and on every layout. Touch events go to the delegate first, and only those it
 * declines reach normal dispatch. getKeyWithCoords and the finger callbacks make up the listener
 * the delegate is registered with. The space key's icon, background and description switch between
 * a QWERTY look and a pod look.
 */
package com.cynevex.basebar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.FastTypingDelegate;
import com.cynevex.keyboard.KeyboardState;
import com.cynevex.keyboard.actions.KeyActionCommaSettings;
import com.cynevex.keyboard.actions.KeyActionDelete;
import com.cynevex.keyboard.actions.KeyActionDotPunctuation;
import com.cynevex.keyboard.actions.KeyActionEnter;
import com.cynevex.keyboard.actions.KeyActionOpenPod;
import com.cynevex.keyboard.actions.KeyActionSpace;
import com.cynevex.modules.PunctuationFloatingKeyboardModule;

import java.util.ArrayList;
import java.util.List;

public final class KeyboardBar extends LinearLayout implements FastTypingDelegate.FastTypingListener {

	/**
	 * Space key in the keyboard bar
	 */
	private BaseBarKey mSpaceKey;

	private BaseBarKey mDeleteKey;

	private BaseBarKey mReturnKey;

	private BaseBarKey mFullstopKey;

	private BaseBarKey mCommaKey;

	private BaseBarKey mGreetingPodKey;

	/**
	 * Left and right x limits of the fast-typing area, taken from the comma and full stop hit
	 * rectangles. Any x outside them gets no key.
	 */
	private int mFastTypingRight;

	private int mFastTypingLeft;

	/**
	 * Scratch rectangle shared by onLayout and getKeyWithCoords. Each getHitRect call overwrites
	 * it, so it holds nothing meaningful between calls.
	 */
	private final Rect hitRect = new Rect();

	private final Context context;

	private FastTypingDelegate mFastTypingDelegate;

	private ImageView spaceKeyView;

	public KeyboardBar(Context context, AttributeSet attributes) {
		super(context, attributes);
		this.context = context;
		// The input method service must already exist when the bar is inflated, because its
		// delegate is fetched here without a null check.
		mFastTypingDelegate = CynevexInputMethodService.getInstance().getFastTypingDelegate();
		mFastTypingDelegate.register(this, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View v = findViewById(R.id.left);
		mGreetingPodKey = new BaseBarKey(v);
		setupPredefinedPodKey(context, mGreetingPodKey, "Greeting");
		mReturnKey = new BaseBarKey(findViewById(R.id.key_return));
		mReturnKey.setKeyAction(new KeyActionEnter());
		mCommaKey = new BaseBarKey(findViewById(R.id.key_comma));
		List<String> commaOutput = new ArrayList<String>(1);
		commaOutput.add(",");
		mCommaKey.getOutput().setOutputForState(KeyboardState.DEFAULT, commaOutput);
		mCommaKey.setKeyAction(new KeyActionCommaSettings());
		spaceKeyView = (ImageView) findViewById(R.id.key_space);
		mSpaceKey = new BaseBarKey(spaceKeyView);
		mSpaceKey.setKeyAction(new KeyActionSpace(this));
		mFullstopKey = new BaseBarKey(findViewById(R.id.key_fullstop));
		List<String> fullstopOutput = new ArrayList<String>(1);
		fullstopOutput.add(".");
		mFullstopKey.getOutput().setOutputForState(KeyboardState.DEFAULT, fullstopOutput);
		KeyActionDotPunctuation fullstopAction = new KeyActionDotPunctuation();
		fullstopAction.setPopupKeyboard(new PunctuationFloatingKeyboardModule());
		mFullstopKey.setKeyAction(fullstopAction);
		mDeleteKey = new DeleteKey(findViewById(R.id.key_delete));
		mDeleteKey.setKeyAction(new KeyActionDelete());

		// Posting runs the measurement on a later pass of the message queue. onLayout repeats it
		// on each layout.
		post(new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				mCommaKey.getView().getHitRect(r);
				mFastTypingLeft = r.left;
				mFullstopKey.getView().getHitRect(r);
				mFastTypingRight = r.right;
			}
		});
		CynevexInputMethodService.getInstance().getFastTypingDelegate().register(this, this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Rect hitRect = this.hitRect;
		mCommaKey.getView().getHitRect(hitRect);
		mFastTypingLeft = hitRect.left;
		mFullstopKey.getView().getHitRect(hitRect);
		mFastTypingRight = hitRect.right;
	}

	/**
	 * Assigns the given key an action that opens the pod with the given name.
	 */
	private void setupPredefinedPodKey(Context context, BaseBarKey thePodKey, String thePodName) {
		thePodKey.setKeyAction(new KeyActionOpenPod(thePodName));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A true result from the delegate means it used the event, so the normal view dispatch is
		// skipped.
		return mFastTypingDelegate.dispatchTouchEvent(this, ev) ? true : super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns the view (key) of the keyboard bar at the given coordinates, or
	 * null if there is none.
	 */
	@Override
	public final View getKeyWithCoords(float x, float y) {
		if (x < mFastTypingLeft || mFastTypingRight < x) {
			return null;
		} else {
			/*
			 * Perform a binary search of the view that contains the hit
			 * coordinates
			 */
			Rect hitRect = this.hitRect;
			boolean found = false;
			View v;
			int min = 0;
			int max = getChildCount() - 1;
			// The search assumes children sit left to right in index order with hit rectangles
			// that don't overlap. Example with five children and x inside child 3: min 0, max 4,
			// mid 2; x is right of it, so min becomes 3; mid is 3 and the key is found. An x that
			// falls in a gap ends with min past max and returns null.
			do {
				int mid = (min + max) / 2;
				v = getChildAt(mid);
				v.getHitRect(hitRect);
				if (x < hitRect.left) {
					max = mid - 1;
				} else if (x > hitRect.right) {
					min = mid + 1;
				} else {
					found = true;
				}
			} while (!found && min <= max);
			return (found ? v : null);
		}
	}

	@Override
	public void onFingerDownOnKey(int fingerId, View key) {
		key.setPressed(true);
		key.invalidate();
	}

	@Override
	public void onFingerMovedToNewKey(int fingerId, View newKey) {
		newKey.setPressed(true);
		newKey.invalidate();
	}

	@Override
	public void onFingerCancel(int fingerId, View key) {
		key.setPressed(false);
		key.invalidate();
	}

	/**
	 * performClick reaches the base-bar key's click listener, which forwards to the key's action.
	 * The long-press callback does the same for long clicks.
	 */
	@Override
	public void onFingerPress(int fingerId, View key) {
		key.performClick();
	}

	@Override
	public void onFingerLongPress(int fingerId, View key) {
		key.performLongClick();
	}

	public void showQwertySpace() {
		spaceKeyView.setImageResource(R.drawable.bs_key_icon_space);
		spaceKeyView.setBackgroundResource(R.drawable.bs_key_background_spacebar);
		spaceKeyView.setContentDescription(context.getString(R.string.accessibility_basebar_space));
	}

	public void showPodSpace() {
		spaceKeyView.setImageResource(R.drawable.bs_key_icon_space_pods);
		spaceKeyView.setBackgroundResource(R.drawable.bs_key_background_spacebar_pods);
		spaceKeyView.setContentDescription(context.getString(R.string.accessibility_basebar_space_pod));
	}
}
