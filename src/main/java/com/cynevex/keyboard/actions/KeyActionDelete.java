/*
 * Deletes text. A tap gives optional haptic feedback, then sends the delete to the slider's
 * TextComposer when the slider is displayed, otherwise to the TextManager. A long press only
 * returns true, so holding the key deletes nothing. The connection methods do nothing and getText
 * returns null, so anything reading text from this connection must accept null.
 */
package com.cynevex.keyboard.actions;

import android.view.HapticFeedbackConstants;

import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.TextManager;
import com.cynevex.textmanager.composer.TextComposer;

public final class KeyActionDelete implements KeyAction, CynevexConnection {

    @Override
    public void onClick(Key key) {
        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();

        CynevexConfiguration configuration = sime.getConfiguration();
        if (configuration.isHapticFeedbackEnabled()) {
            key.getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

		Director director = sime.getDirector();
		// Same branch as the typing actions, so deletion goes to whichever component receives
		// characters in the current display.
		if(director.sliderOnDisplay()){
			TextComposer textComposer = director.getTextComposer();
			textComposer.onDelete();
		}else{
			TextManager textManager = CynevexInputMethodService.getInstance()
					.getTextManager();
			textManager.onDelete();			
		}

    }

    @Override
    public boolean onLongClick(Key key) {
        //Pass because it doesn't matter.
        return true;
    }

    /** Connection **/
    @Override
    public void reset() {
        //Pass because its not an output-typical Action
    }

    @Override
    public String getText() {
        //Pass because its not an output-typical Action
        return null;
    }

    @Override
    public void incrementIndex() {
        //Pass because its not an output-typical Action
    }
}
