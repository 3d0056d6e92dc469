/*
 * Types the key's output on tap and hides the keyboard on long press. A tap gives optional haptic
 * feedback and stores the key's StateOutput. It then routes this connection to the slider's
 * TextComposer, advancing the index afterwards, or to TextManager.onCharacter. The connection
 * methods always read the DEFAULT state, so no caps variant is emitted. A long press gives the
 * same feedback, then calls requestHideSelf(0) to hide the input method window.
 */
package com.cynevex.keyboard.actions;

import android.view.HapticFeedbackConstants;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.keyboard.KeyboardState;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.StateOutput;
import com.cynevex.textmanager.TextManager;
import com.cynevex.textmanager.composer.TextComposer;

import znq.android.utils.logging.DebugLog;

public class KeyActionCommaSettings implements KeyAction, CynevexConnection {

    /**
     * Null until the first tap; a long press never sets it, so reset, getText and incrementIndex
     * depend on an earlier onClick.
     */
    private StateOutput<KeyboardState> output;

    @Override
    public void onClick(Key key) {
        DebugLog.logMethodVerbose(key);

        CynevexInputMethodService sime = CynevexInputMethodService.getInstance();
        CynevexConfiguration configuration = sime.getConfiguration();
        if (configuration.isHapticFeedbackEnabled()) {
            key.getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

        output = key.getOutput();
        Director director = sime.getDirector();
        if(director.sliderOnDisplay()){
            TextComposer textComposer = director.getTextComposer();
            textComposer.onClick(this);
            incrementIndex();
        }else{
            TextManager textManager = CynevexInputMethodService.getInstance().getTextManager();
            textManager.onCharacter(this);
        }
    }

    @Override
    public boolean onLongClick(Key key) {
        DebugLog.logMethodVerbose(key);

        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();

        CynevexConfiguration configuration = sime.getConfiguration();

        if (configuration.isHapticFeedbackEnabled()) {
            key.getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

        // Flag value 0 passes no hide flags, so the request is not limited to implicitly shown
        // windows.
        sime.requestHideSelf(0);
        return true;
    }

    /** Connection */

    @Override
    public void reset() {
        output.resetOutput();
    }

    @Override
    public String getText() {
        return output.getOutput(KeyboardState.DEFAULT);
    }

    @Override
    public void incrementIndex() {
        output.incrementIndex(KeyboardState.DEFAULT);
    }
}
