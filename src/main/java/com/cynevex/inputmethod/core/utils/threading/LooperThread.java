package com.cynevex.inputmethod.core.utils.threading;

import android.os.HandlerThread;

/**
 * A named thread with a looper for background work; it runs once started.
 */
public class LooperThread extends HandlerThread {

    /**
     * The name labels the thread. Call start() before using its looper.
     */
    public LooperThread(String name) {
        super(name);
    }
}
