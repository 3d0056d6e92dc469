package com.cynevex.inputmethod.core.module;

import com.cynevex.module.Module;

import java.util.List;

/**
 * A module of the store as an entry of the purchase catalogue.
 */
public class ModuleEntry {
    private final Module info;

    public ModuleEntry(Module info) {
        this.info = info;
    }

    public Module getInfo() {
        return info;
    }

    /**
     * What the module holds: the number of its tracks.
     */
    public int getValue() {
        List<Long> tracks = info.getTracks();
        // No track list counts as 0, like an empty one.
        return tracks == null ? 0 : tracks.size();
    }
}
