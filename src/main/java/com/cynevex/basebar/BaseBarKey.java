/*
 * Turns a plain view into a base-bar key. Clicks and long clicks on the view go to the key action
 * set on it, if there is one. The state, label, row, type and background hooks of the key
 * interface do nothing or return null. The output map stays empty until a caller sets outputs for
 * a keyboard state.
 */
package com.cynevex.basebar;

import android.view.View;

import com.cynevex.keyboard.Key;
import com.cynevex.keyboard.KeyboardRow;
import com.cynevex.keyboard.KeyboardState;
import com.cynevex.keyboard.actions.KeyAction;
import com.cynevex.textmanager.StateOutput;
import com.cynevex.textmanager.StateOutputMap;
import com.cynevex.ui.labels.StateLabel;

public class BaseBarKey implements Key {
	protected final View mView;
	protected KeyAction mKeyAction;
	private StateOutput<KeyboardState> mOutput;

	public BaseBarKey(View view) {
		mView = view;
		// The listeners are registered once here, so an action set later through setKeyAction
		// takes effect without touching the view again.
		mView.setOnClickListener(this);
		mView.setOnLongClickListener(this);
		mOutput = new StateOutputMap<KeyboardState>(KeyboardState.class);
	}

	@Override
	public void onKeyboardStateChanged(KeyboardState keyboardState) {
	}

	@Override
	public void onClick(View v) {
		if (mKeyAction != null) {
			mKeyAction.onClick(this);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// With no action the long click reports itself as not handled and leaves the press to the
		// view's default handling.
		return (mKeyAction != null ? mKeyAction.onLongClick(this) : false);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void updateView(KeyboardState shiftState) {
	}

	@Override
	public StateLabel<KeyboardState> getLabel() {
		return null;
	}

	@Override
	public StateOutput<KeyboardState> getOutput() {
		return mOutput;
	}

	@Override
	public void setKeyAction(KeyAction keyAction) {
		mKeyAction = keyAction;
	}

	@Override
	public void setBackgroundResource(int id) {
	}

	@Override
	public KeyAction getKeyAction() {
		return mKeyAction;
	}

	@Override
	public KeyboardRow getKeyboardRow() {
		return null;
	}

	@Override
	public Type getType() {
		return null;
	}

	@Override
	public void setType(Type theType) {

	}
}
