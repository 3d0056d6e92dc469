package com.cynevex.keyboard.actions;

import com.cynevex.keyboard.Key;

/**
 * Punctuation action whose long click behaves like a plain click.
 *
 */
public class KeyActionPunctuationSimplified extends KeyActionDotPunctuation {

    /**
     * Gives no popup, so setPopupKeyboard is not needed for this subclass.
     */
    @Override
    public boolean onLongClick(Key key) {
        onClick(key);
        return true;
    }

}
