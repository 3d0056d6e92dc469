/*
 * Types the key's default output on tap much like the character action, but outside the slider it
 * goes through TextManager.onForgettingClick instead of onCharacter. A long press is delegated to
 * a KeyActionOpenModule built from the module name.
 */
package com.cynevex.keyboard.actions;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.keyboard.KeyboardState;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.StateOutput;
import com.cynevex.textmanager.TextManager;
import com.cynevex.textmanager.composer.TextComposer;

import znq.android.utils.logging.DebugLog;

/**
 * This action will output the characters on the key and open the module described by the
 * constructor's parameter
 *
 */
public class KeyActionClickedOpenModule implements KeyAction, CynevexConnection {

    /**
     * Used only for its long-press behaviour; its own click handling and output fields are never
     * touched here.
     */
    private KeyActionOpenModule openModule;

    private StateOutput<KeyboardState> mOutput;
    private KeyboardState mCurrentKeyboardState = KeyboardState.DEFAULT;

    public KeyActionClickedOpenModule(String modulename) {
        openModule = new KeyActionOpenModule(modulename);
    }

    @Override
    public void onClick(Key key) {
        DebugLog.logMethodVerbose(key);

        mOutput = key.getOutput();
        mCurrentKeyboardState = KeyboardState.DEFAULT;

        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();

        Director director = sime.getDirector();
        if(director.sliderOnDisplay()){
            TextComposer textComposer = director.getTextComposer();
            textComposer.onClick(this, true);
            // Moves to the key's next output once the composer has consumed this one; getText and
            // reset need a prior onClick, because mOutput starts out null.
            incrementIndex();
        }else{
            TextManager textManager = sime.getTextManager();
            textManager.onForgettingClick(this);
        }
    }

    @Override
    public boolean onLongClick(Key key) {
        return openModule.onLongClick(key);
    }

    /** Connection */

    @Override
    public void reset() {
        mOutput.resetOutput();
    }

    @Override
    public String getText() {
        return mOutput.getOutput(mCurrentKeyboardState);
    }

    @Override
    public void incrementIndex() {
        mOutput.incrementIndex(mCurrentKeyboardState);
    }
}
