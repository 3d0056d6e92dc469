/*
 * Types the characters a key produces: a tap emits the key's default-state output and a long press
 * its caps-lock output. Each press stores the key's StateOutput and the chosen state in fields. It
 * then hands this object, as a CynevexConnection, either to the slider's TextComposer or to the
 * TextManager, which read the text back through getText. reset, getText and incrementIndex all
 * read mOutput, so one of the click handlers must run before any of them.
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

public class KeyActionCharacter implements KeyAction, CynevexConnection {

    protected StateOutput<KeyboardState> mOutput;
    protected KeyboardState mCurrentKeyboardState = KeyboardState.DEFAULT;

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
            // Advances the output index after the composer has read the text, so the next tap on
            // the same key yields its next entry; the long-press path never advances.
            incrementIndex();
        }else{
            TextManager textManager = sime.getTextManager();
            textManager.onCharacter(this);
        }

    }

    @Override
    public boolean onLongClick(Key key) {
        DebugLog.logMethodVerbose(key);
        mOutput = key.getOutput();

        mCurrentKeyboardState = KeyboardState.CAPS_LOCK;

        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();

        Director director = sime.getDirector();
        if(director.sliderOnDisplay()){
            TextComposer textComposer = director.getTextComposer();
            textComposer.onClick(this, true);
        }else{
            TextManager textManager = sime.getTextManager();
            textManager.onCharacter(this);
        }

        return true;
    }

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
