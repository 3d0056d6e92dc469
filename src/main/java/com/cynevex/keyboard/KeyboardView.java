/*
 * Keyboard view that hands every touch event to the service's shared FastTypingDelegate, which
 * reports finger events back through the listener methods here. It maps touch coordinates to key
 * views, presses them and shows a feedback popup per finger. It keeps each popup's slot index by
 * finger id so that a later move, cancel or long press closes the right preview.
 */
package com.cynevex.keyboard;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.actions.KeyAction;
import com.cynevex.keyboard.actions.KeyActionEnter;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.StateOutput;

import java.util.List;

public final class KeyboardView extends LinearLayout implements FastTypingDelegate.FastTypingListener {

	private static final int MAX_FINGERS = 256;
    private List<KeyboardRow> mKeyboardRows;
	/**
	 * Indexed by finger id, so ids must be below 256; holds KeyFeedbackView slot indexes, possibly
	 * NO_POPUP_INDEX.
	 */
	private int[] mKeyFeedbackForFinger = new int[MAX_FINGERS];
	private FastTypingDelegate mFastTypingDelegate;
	
	public KeyboardView(Context context, List<KeyboardRow> keyboardRows) {
        super(context);
        
        mKeyboardRows = keyboardRows;
        
        final CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
        final CynevexConfiguration configuration = sims.getConfiguration();
        // Read once here; performHapticFeedback also checks the setting on every call.
        final boolean isHapticFeedbackEnabled = configuration.isHapticFeedbackEnabled();
        
        setHapticFeedbackEnabled(isHapticFeedbackEnabled);
        
        mFastTypingDelegate = sims.getFastTypingDelegate();
        mFastTypingDelegate.register(this, this);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return mFastTypingDelegate.dispatchTouchEvent(this, event);
	}

	@Override
    public final View getKeyWithCoords(float touchX, float touchY) {		
		final View retView;
		final int totalRows = mKeyboardRows.size();
		// Rows are treated as equal in height. Example: height 400 with 4 rows gives 100, and
		// touchY 250 falls in row 2; a y above the top or past the last row yields null.
		final float rowHeight = getHeight()/totalRows;
		
		int curRow = (int) Math.floor(touchY/rowHeight);
		
		if (curRow >= 0 && curRow < totalRows) {
			final KeyboardRow row = mKeyboardRows.get(curRow);
			final Key key = row.getKeyAt(touchX);
			
			if (key != null) {
				retView = key.getView();
			} else {
				retView = null;
			}
		} else {
			retView = null;
		}
		
		return retView;
    }

	@Override
	public void onFingerDownOnKey(int fingerId, View fromView) {
		performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The cast requires every key view passed in to be a DefaultKey.DefaultKeyView.
        final DefaultKey.DefaultKeyView keyView = ((DefaultKey.DefaultKeyView) fromView);
        Key key = keyView.getKey();
        mKeyFeedbackForFinger[fingerId] = KeyFeedbackView.showAt(key, getNextKeyOutput(key));
        fromView.setPressed(true);
        fromView.invalidate();
	}
	
	@Override
	public void onFingerMovedToNewKey(int fingerId, View toView) {
		// Closes the previous key's preview before opening one for the new key.
		KeyFeedbackView.dismiss(mKeyFeedbackForFinger[fingerId]);
		final DefaultKey.DefaultKeyView keyView = ((DefaultKey.DefaultKeyView) toView);
        Key key = keyView.getKey();
        mKeyFeedbackForFinger[fingerId] = KeyFeedbackView.showAt(key, getNextKeyOutput(key));
        toView.setPressed(true);
        toView.invalidate();
	}
	
	@Override
	public void onFingerCancel(int fingerId, View fromView) {
		KeyFeedbackView.dismiss(mKeyFeedbackForFinger[fingerId]);
    	fromView.setPressed(false);
    	fromView.invalidate();
	}

	@Override
	public void onFingerPress(int fingerId, View view) {
		// No dismiss here; the preview closes on its own timer.
		view.performClick();
	}

	@Override
	public void onFingerLongPress(int fingerId, View view) {
		KeyFeedbackView.dismiss(mKeyFeedbackForFinger[fingerId]);
        view.performLongClick();
	}

    /**
     * Previews what the next press of the key produces by advancing the counter one step with
     * wrap-around. Example: outputs a, b, c with counter 2 give (2 + 1) % 3 = 0, so "a" is shown.
     * An enter action shows a fixed Unicode symbol, and a key with no default outputs shows an
     * empty string.
     */
    private String getNextKeyOutput(final Key key) {
        final KeyAction keyAction = key.getKeyAction();
        final String nextString;
        if (keyAction instanceof KeyActionEnter) {
            char[] chars = Character.toChars(0x21a9);
            nextString = String.valueOf(chars);
        } else {
	        final StateOutput<KeyboardState> stateOutput = key.getOutput();
	        final List<String> allOutputs = stateOutput.getAllOutputs(KeyboardState.DEFAULT);
	        if (allOutputs == null || allOutputs.size() == 0) {
	            nextString = "";
	        } else {
                int i = stateOutput.getCurrentCounter();
	            i = (i + 1) % allOutputs.size();
	            // if the last connection for the user is not this connection, then they will be replacing last char
	            // display that char rather than the next char
	            if (keyAction instanceof CynevexConnection) {
	                CynevexInputMethodService service = CynevexInputMethodService.getInstance();
	                if (service.getTextManager().getLastCynevexConnection() != ((CynevexConnection) keyAction)) {
	                    // Steps back one but never below 0: i 2 becomes 1, while i 0 stays 0.
	                    i = i - 1 < 0 ? 0 : i - 1;
	                }
	            }
	            nextString = allOutputs.get(i);
	        }
        }
        return nextString;
    }

    @Override
	public boolean performHapticFeedback(int feedbackConstant) {
        // Returns true when haptics are disabled, so callers treat the call as handled without any
        // vibration.
        boolean ret = true;
        CynevexInputMethodService service = CynevexInputMethodService.getInstance();
        CynevexConfiguration config = service.getConfiguration();
        if (config.isHapticFeedbackEnabled()) {
            ret = super.performHapticFeedback(feedbackConstant);
        }
        return ret;
    }
	
}
