/*
 * Splits one key between two delegates: a tap types punctuation through a KeyActionDotPunctuation,
 * and a long press opens the named module through a KeyActionOpenModule. The punctuation delegate
 * is never given a popup keyboard.
 */
package com.cynevex.keyboard.actions;

import com.cynevex.keyboard.Key;

public class KeyActionPunctuationOpenModule implements KeyAction {

    private KeyActionOpenModule openModule;
    private KeyActionDotPunctuation punctuation;

    public KeyActionPunctuationOpenModule(String modulename) {
        openModule = new KeyActionOpenModule(modulename);
        punctuation = new KeyActionDotPunctuation();
    }

    @Override
    public void onClick(Key key) {
       punctuation.onClick(key);
    }

    @Override
    public boolean onLongClick(Key key) {
        return openModule.onLongClick(key);
    }
}
