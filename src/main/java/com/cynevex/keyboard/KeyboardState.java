/*
 * Two keyboard states, listener interfaces for state changes, and parsers that map true, or the
 * string "true" in any case, to CAPS_LOCK and anything else to DEFAULT.
 */
package com.cynevex.keyboard;

public enum KeyboardState {

    DEFAULT,
    CAPS_LOCK;


    public interface KeyboardStateDispatcher {
        public void addKeyboardStateListener(KeyboardStateListener listener);
    }

    public interface KeyboardStateListener {
        public void onKeyboardStateChanged(KeyboardState newKeyboardState);
    }


    public static KeyboardState parseKeyboardState(boolean capsLock) {
        return capsLock ? CAPS_LOCK : DEFAULT;
    }

    public static KeyboardState parseKeyboardState(String value) {
        boolean capsLock = Boolean.parseBoolean(value);
        return parseKeyboardState(capsLock);
    }

}
