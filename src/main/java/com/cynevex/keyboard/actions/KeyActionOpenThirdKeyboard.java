/*
 * Switches the Director to the third keyboard; a long press runs onClick and returns true, so both
 * gestures behave identically.
 */
package com.cynevex.keyboard.actions;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;

public class KeyActionOpenThirdKeyboard implements KeyAction {

    @Override
    public boolean onLongClick(Key key) {
        onClick(key);

        return true;
    }

    @Override
    public void onClick(Key key) {
        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();
        Director d = sime.getDirector();
        d.showThirdKeyboard();
    }
}
