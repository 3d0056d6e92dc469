/*
 * Shows the module named at construction and logs a navigation event. A long press runs exactly
 * the same code, and neither gesture types any text.
 */
package com.cynevex.keyboard.actions;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.log.EventLoggingFacility;

/**
 * This action will open the module described by the constructor's parameter.
 *
 */
public class KeyActionOpenOnlyModule implements KeyAction {

    private String mModuleName;

    public KeyActionOpenOnlyModule(String name) {
        mModuleName = name;
    }

    @Override
    public boolean onLongClick(Key key) {
        onClick(key);

        return true;
    }

    @Override
    public void onClick(Key key) {
        CynevexInputMethodService sime = CynevexInputMethodService.getInstance();
        Director d = sime.getDirector();
        d.showModule(mModuleName);
        EventLoggingFacility ef = EventLoggingFacility.getInstance();
        // With module name emoji the logged event is keyboard_emoji, unlike the long_click_ prefix
        // that KeyActionOpenModule logs.
        ef.logNavigation("keyboard_"+mModuleName);
    }
}
