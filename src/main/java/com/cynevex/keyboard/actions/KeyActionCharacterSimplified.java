package com.cynevex.keyboard.actions;

import com.cynevex.keyboard.KeyboardState;

/**
 * This action is used when a simplified QWERTY keyboard is shown. It in fact send an uppercase character rather than
 * the caps lock state.
 *
 */
public class KeyActionCharacterSimplified extends KeyActionCharacter{

    /**
     * Caps lock is mapped to the default output in upper case, and the state drops back to
     * DEFAULT, so only one read is affected.
     */
    @Override
    public String getText() {
        String output;

        if(mCurrentKeyboardState == KeyboardState.CAPS_LOCK) {
            // Resetting here means a later incrementIndex walks the default list, not the caps
            // lock list.
            mCurrentKeyboardState = KeyboardState.DEFAULT;
            output = mOutput.getOutput(KeyboardState.DEFAULT).toUpperCase();
        }else{
            output = super.getText();
        }

        return  output;
    }
}
