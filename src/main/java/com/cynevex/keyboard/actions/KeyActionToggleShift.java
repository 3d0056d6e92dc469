/*
 * Toggles the shift state of the QwertyModule that owns the key's keyboard, while a long press
 * only logs. The cast throws ClassCastException if that module is of another type.
 */
package com.cynevex.keyboard.actions;

import com.cynevex.keyboard.Key;
import com.cynevex.modules.QwertyModule;

import znq.android.utils.logging.DebugLog;

// This is the shift key (TOGGLE-SHIFT)
public class KeyActionToggleShift implements KeyAction {

    @Override
    public void onClick(Key key) {
        DebugLog.logMethodVerbose(key);

        QwertyModule qwertyModule =
                (QwertyModule) key.getKeyboardRow().getKeyboard().getModule();
        qwertyModule.toggleKeyboardState();
    }

    @Override
    public boolean onLongClick(Key key) {
        DebugLog.logMethodVerbose(key);

        return true;
    }

}
