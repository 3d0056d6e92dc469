/*
 * Sends an enter to the TextManager on tap. A long press logs and then performs the same tap.
 * Unlike most actions here, it checks neither the slider nor the haptic setting.
 */
package com.cynevex.keyboard.actions;

import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.textmanager.TextManager;

import znq.android.utils.logging.DebugLog;

public class KeyActionEnter implements KeyAction {

    @Override
    public void onClick(Key key) {
        DebugLog.logMethodVerbose(key);

        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();

        TextManager textManager = sime.getTextManager();
        textManager.onEnter();
    }

    @Override
    public boolean onLongClick(Key key) {
        DebugLog.logMethodVerbose(key);

        onClick(key);
        return true;
    }
}
