/*
 * Switches the Director to the numeric keyboard on tap. A long press does not switch keyboards; it
 * launches the preferences activity, using the input method service itself as the Context.
 */
package com.cynevex.keyboard.actions;

import android.content.Context;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.inputmethod.core.preferences.CynevexPreferencesActivity;

public class KeyActionOpenNumericKeyboard implements KeyAction {

    @Override
    public boolean onLongClick(Key key) {
        Context context = CynevexInputMethodService.getInstance();
        CynevexPreferencesActivity.launch(context);

        return true;
    }

    @Override
    public void onClick(Key key) {
        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();
        Director d = sime.getDirector();
        d.showNumericKeyboard();
    }

}
