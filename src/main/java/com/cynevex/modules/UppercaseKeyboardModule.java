package com.cynevex.modules;

import com.cynevex.keyboard.Keyboard;
import com.cynevex.keyboard.KeyboardBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab module holding one keyboard of capital outputs, used as the SHIFT popup.
 */
public final class UppercaseKeyboardModule extends TabKeyboardModule {	
	
	public UppercaseKeyboardModule (final List<String> capsOutputs) {
        // Build and hold the uppercase group for SHIFT popup
        Keyboard popupKeyboard = KeyboardBuilder.build(capsOutputs, this);
        // Resource id 0 removes the background.
        popupKeyboard.setBackgroundResource(0); // Get rid of background image from popupKeyboard
        List<Keyboard> keyboards = new ArrayList<Keyboard>(2);
        keyboards.add(popupKeyboard);
        setKeyboards(keyboards);
        
        // The popup stays open after a key press.
        tabKeyboard.setCloseAfterKeyPress(false);
    }

    /**
     * This module has no name and returns null.
     */
    @Override public String getName() { return null; }
}
