/*
 * Shows a module's keyboards one at a time in a ViewFlipper, next to a narrow column of control
 * keys, all inside a horizontal LinearLayout returned by getView. The constructor moves each
 * keyboard's view out of any earlier parent into the flipper and makes this container their key
 * listener. A separate control keyboard gets a close key and, when there are several keyboards, a
 * change key labelled with the current position. The change key cycles the flipper and relabels
 * itself, while the close key calls the registered OnCloseKeyListener.
 */
package com.cynevex.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.modules.KeyboardModule;
import com.cynevex.modules.ViewModule;
import com.cynevex.ui.labels.DefaultKeyLabel;

import java.util.List;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

/**
 * This class is for when we have a virtual tab keyboard, and we need to switch between those tabs.
 * 
 * The keyboard container is tied together with a module.  
 * 
 * This class uses a ViewFlipper to store the Keyboards.
 * 
 * After pressing a key with at most one output, the tab keyboard asks to be closed,
 * unless closing after a key press has been turned off.
 */
public final class TabKeyboardContainer implements OnKeyboardActionListener {

	/** The label to use to show they are switching keyboards. */
	private static final String CHANGE_KEY_LABEL = "%1s/%2s"; 
	
	/**
	 * Holds the control keyboard's view in a column one ninth of the screen wide.
	 */
	private FrameLayout mControlKeyboard;
	private LinearLayout mViewContainer;
	private ViewFlipper mKeyboardFlipper;
	/**
	 * Index into both the module's keyboard list and the flipper's children, which match because
	 * they are added in the same order.
	 */
	protected int mCurrentKeyboard = 0;
	private KeyboardModule mModule;
	
	private OnCloseKeyListener mOnCloseKeyListener;
	
	private boolean mCloseAfterKeyPress;
	/**
	 * Only assigned when the module has more than one keyboard; otherwise it stays null.
	 */
	private DefaultKey mChangeKeyboardKey;
	

	/**
	 * Called by the close key, and by onKey after keys with at most one output.
	 */
	public static interface OnCloseKeyListener {
		void onCloseRequested();
	}
	
	public TabKeyboardContainer(KeyboardModule module) {
		this(module, false);
	}
	
	public TabKeyboardContainer(KeyboardModule module, boolean fillWidth) {
		
		final Context context = CynevexInputMethodService.getInstance();
		
		mModule = module;
		mCloseAfterKeyPress = true;
		
		mViewContainer = new LinearLayout(context);
		mViewContainer.setOrientation(LinearLayout.HORIZONTAL);
		mViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		));
		
		final int flipperMeasuredWidth;
		// With fillWidth the flipper takes the remaining width. Otherwise it is sized to the first
		// keyboard's first row: on a 720px screen with 8 keys, that is 8 × 80 = 640px.
		if(fillWidth) {
			flipperMeasuredWidth = ViewGroup.LayoutParams.FILL_PARENT;
		} else {
			final int keysInRow = getKeyCountInRow();
			final int keyWidth = getKeyWidth(9);
			flipperMeasuredWidth = keysInRow * keyWidth;
		}
		
		mKeyboardFlipper = new ViewFlipper(context);
		final ViewGroup.LayoutParams flipperParams =
			new ViewGroup.LayoutParams(
				flipperMeasuredWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);
			
		mKeyboardFlipper.setLayoutParams(flipperParams);

		mViewContainer.addView(mKeyboardFlipper);
		
		for(Keyboard kb : mModule.getKeyboards()) {
			View v = kb.getView();
			// Android refuses to add a view that already has a parent, so a keyboard view kept
			// from an earlier container is detached first.
			ViewParent parent = v.getParent();
			if(parent != null && parent instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) parent;
				g.removeView(v);
			}
			mKeyboardFlipper.addView(v);
            kb.setOnKeyboardActionListener(this);
		}

		// The control keys (close, and change when there are several keyboards) sit one key wide
		// at the left, so a flipper filling the width takes the rest.
		mControlKeyboard = new FrameLayout(context);
		mControlKeyboard.setLayoutParams(new LinearLayout.LayoutParams(getKeyWidth(9), ViewGroup.LayoutParams.WRAP_CONTENT));
		// The change key is only built when there is more than one keyboard to cycle through.
		mControlKeyboard.addView(buildControlKeyboard(mModule.getKeyboards().size() > 1).getView());
		mViewContainer.addView(mControlKeyboard, 0);
	}
	
	public void setCloseAfterKeyPress(boolean b) {
		mCloseAfterKeyPress = b;
	}
	
	/**
	 * Uses integer division, so 720 / 9 gives 80 and any remainder is dropped.
	 */
	private int getKeyWidth(int keysPerRow){
		final Context context = CynevexInputMethodService.getInstance();
		
		final int sw = Utils.getScreenWidth(context);
		return (sw / keysPerRow);
	}
	
	private int getKeyCountInRow() {
		// Needs at least one keyboard; a missing first row gives a count of 0, which makes the
		// flipper zero wide.
		final Keyboard kb = mModule.getKeyboards().get(0);
		final KeyboardRow row = kb.getRowAt(0);
		int i = 0;
		if(row != null) {
			DebugLog.v("Total Keys in row:" + row.getTotalKeys());
			i = row.getTotalKeys();
		} 
		return i;
	}
	
	public void showNextKeyboard() {
		// Wraps to the start: with 3 keyboards, index 2 becomes 0.
		mCurrentKeyboard = (mCurrentKeyboard + 1) % mModule.getKeyboards().size();
		mKeyboardFlipper.setDisplayedChild(mCurrentKeyboard);
		setChangeKeyboardKeyLabel();
	}
	
	public OnCloseKeyListener getOnCloseKeyListener() {
		return mOnCloseKeyListener;
	}

	public void setOnCloseKeyListener(OnCloseKeyListener mOnCloseKeyListener) {
		this.mOnCloseKeyListener = mOnCloseKeyListener;
	}

	public View getView() {
		return mViewContainer;
	}

	public ViewModule getModule() {
		return mModule;
	}
	
	private Keyboard buildControlKeyboard(boolean withChangeControlKey) {
		final Keyboard tmpKeyboard = new DefaultKeyboard(mModule);

		if(withChangeControlKey) {
			addChangeControlKey(tmpKeyboard);
		}
		addCloseControlKey(tmpKeyboard);

		// Control keys get their own listener that dispatches by key type, so they never reach the
		// output-count rule in onKey.
		tmpKeyboard.setOnKeyboardActionListener(new OnKeyboardActionListener() {
			@Override
			public void onKey(Key theKey) {
				final Key.Type keyType = theKey.getType();
				if(keyType == Key.Type.TabCloseKey) {
					if(mOnCloseKeyListener != null) {
						mOnCloseKeyListener.onCloseRequested(); 
					}
				} else if (keyType == Key.Type.TabChangeKey) {
					showNextKeyboard();
				} else {
					DebugLog.e("Unknown control key: " + theKey);
				}
			}
		});

		return tmpKeyboard;
	}
	
	/**
	 * The change key gets its own one-key row, added before the close key's row.
	 */
	private void addChangeControlKey(Keyboard theKeyboard) {
		
		final KeyboardRow tmpRow = new KeyboardRow(theKeyboard);
		tmpRow.setTotalKeys(1);
		
		mChangeKeyboardKey = new DefaultKey(tmpRow);
		mChangeKeyboardKey.setType(Key.Type.TabChangeKey);
		mChangeKeyboardKey.setBackgroundResource(R.drawable.cm_key_generic);
		
		tmpRow.addKey(mChangeKeyboardKey);
		
		// Gives the key its initial label, for example "1/ 3" with three keyboards.
		setChangeKeyboardKeyLabel();
		
		theKeyboard.addRow(tmpRow);
	}
	
	private void setChangeKeyboardKeyLabel() {
		final Context context = CynevexInputMethodService.getInstance();
		
		final String label = 
			getChangeControlLabel();
				
		mChangeKeyboardKey.getLabel().setViewForState(
			KeyboardState.DEFAULT, 
			new DefaultKeyLabel(context, label));
		mChangeKeyboardKey.updateView(KeyboardState.DEFAULT);
	}

	private void addCloseControlKey(Keyboard theKeyboard) {
		final Context context = CynevexInputMethodService.getInstance();
		
		final KeyboardRow tmpRow = new KeyboardRow(theKeyboard);
		tmpRow.setTotalKeys(1);
		
		final DefaultKey tmpKey = new DefaultKey(tmpRow);
		tmpKey.setType(Key.Type.TabCloseKey);
		tmpKey.setBackgroundResource(R.drawable.cm_key_generic);
		
		tmpKey.getLabel().setViewForState(
				KeyboardState.DEFAULT, new DefaultKeyLabel(context, "x"));
			
		tmpKey.updateView(KeyboardState.DEFAULT);
		
		tmpRow.addKey(tmpKey);
		
		theKeyboard.addRow(tmpRow);
	}

	/**
	 * In CHANGE_KEY_LABEL the digits are minimum widths, not argument positions. For the second of
	 * three keyboards this gives "2/ 3", because the total is padded to two characters.
	 */
	private String getChangeControlLabel() {
		final String label = String.format(
			CHANGE_KEY_LABEL,
			(mCurrentKeyboard + 1),
			mModule.getKeyboards().size());
		return label;
	}
	
	@Override
	public void onKey(Key theKey) {
		// Closing only happens when it is enabled and a listener is set. Keys with several
		// default-state outputs keep the tab open so one of those outputs can still be chosen.
		if(mCloseAfterKeyPress && (mOnCloseKeyListener != null)) {
			final List<String> outputs = 
				theKey.getOutput().getAllOutputs(KeyboardState.DEFAULT);
			if(outputs.size() <= 1) {
				mOnCloseKeyListener.onCloseRequested();
			}
		}
	}

}
