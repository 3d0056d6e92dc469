/*
 * Defines the behaviour every key action provides: onClick handles a tap and onLongClick a long
 * press returning a boolean, while Type names the kinds of key action.
 */
package com.cynevex.keyboard.actions;

import com.cynevex.keyboard.Key;

public interface KeyAction {

    public enum Type{

        OutputCharacter, OutputCharacterSimplified, ToggleShift, OutputMultipleCharacters,
        OutputPunctuation, OutputPunctuationSimplified, Space, Enter, Delete, OpenPressure,
        OpenEmoticons, OutputPunctuationOpenPressure, Settings, OpenClock, OpenTextKeyboard,
        OpenNumericKeyboard, OpenThirdKeyboard;

        /**
         * Matches a string against the constant's name ignoring case, so "space" matches Space; a
         * null argument throws NullPointerException.
         */
        public boolean compareToString(String otherString) {
            return otherString.equalsIgnoreCase(toString());
        }

    }

    void onClick(Key key);

    boolean onLongClick(Key key);

}
