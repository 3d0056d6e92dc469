package com.cynevex.keyboard.actions;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.log.EventLoggingFacility;

/**
 * This action acts like a character typing action on click and opens the named module on long click.
 *
 */
public class KeyActionOpenModule extends KeyActionCharacter implements KeyAction {
    /**
     * Module name passed to showModule and used in the navigation log event.
     */
    private String mModuleName;

    public KeyActionOpenModule(String name) {
        mModuleName = name;
    }

    /**
     * A click is inherited from KeyActionCharacter; only the long press changes.
     */
    @Override
    public boolean onLongClick(Key key) {
        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();

        Director d = sime.getDirector();
        d.showModule(mModuleName);
        EventLoggingFacility ef = EventLoggingFacility.getInstance();
        // Logged as "long_click_" plus the module name, e.g. "long_click_maps".
        ef.logNavigation("long_click_"+mModuleName);

        return true;
    }
}
