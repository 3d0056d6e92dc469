package com.cynevex.keyboard;

/**
 * Receives key presses from a keyboard.
 */
public interface OnKeyboardActionListener {

    /**
     * Called when the user presses a key.
     * @param key the key
     */
    void onKey(Key key);

	
}
