package com.cynevex.inputmethod.core.module;

import com.cynevex.module.Module;

/**
 * A module of the store that can be bought and unlocked.
 */
public class KeyboardModule extends ModuleEntry {

    /**
     * Adds nothing to ModuleEntry; info and value come from there.
     */
    public KeyboardModule(Module info) {
        super(info);
    }
}
