package com.cynevex.keyboard.actions;

import android.view.HapticFeedbackConstants;

import com.cynevex.basebar.KeyboardBar;
import com.cynevex.ime.Director;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.Key;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.modules.QwertyModule;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.TextManager;

import znq.android.utils.logging.DebugLog;

/**
 * The action will do 3 behaviors. First it will make a space or commit the text with a space according to
 * the current shown module. When the active module is not the qwerty keyboard and a click is issued then the qwerty
 * keyboard will be shown. When the slider is shown then the slider will be dismissed.
 */
public final class KeyActionSpace implements KeyAction, CynevexConnection {

    /**
     * Told to show the space bar state whenever the keyboard comes back from another module or the
     * slider.
     */
    private final KeyboardBar keyboardBar;

    // TODO pass only what is needed
    public KeyActionSpace(KeyboardBar keyboardBar) {
        this.keyboardBar = keyboardBar;
    }

    @Override
    public final void onClick(Key key) {

        CynevexInputMethodService sime =
                CynevexInputMethodService.getInstance();

        CynevexConfiguration configuration = sime.getConfiguration();
        if (configuration.isHapticFeedbackEnabled()) {
            key.getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

		TextManager textManager = sime.getTextManager();
		Director director = sime.getDirector();
		
		// Read before dismiss, since dismissing clears the slider state that the check below
		// needs.
		boolean sliderWasOnDisplay = director.sliderOnDisplay();
		if(sliderWasOnDisplay){
			director.dismiss();
		}

		// true only when the qwerty keyboard was already shown without a slider
		boolean shouldSkipModuleShowing =
				director.getViewModule() instanceof QwertyModule && !sliderWasOnDisplay;
		// The space bar state changes and a back_to_keys event is logged only when the view
		// actually returns to the keyboard.
		if(!shouldSkipModuleShowing){
			keyboardBar.showQwertySpace();
			EventLoggingFacility.getInstance().logNavigation("back_to_keys");
		}
			
		// Called on every press, even when the qwerty keyboard is already shown.
		director.showModule(QwertyModule.class);
		// The flag tells the text manager whether the press was a plain space on the keyboard
		// already in view.
		textManager.onSpace(shouldSkipModuleShowing);
    }

    @Override
    public boolean onLongClick(Key key) {
        DebugLog.logMethodVerbose(key);

        onClick(key);
        return true;
    }

    /** Connection **/
    @Override
    public void reset() {
        //Pass
    }

    /**
     * Returns null because space types through textManager.onSpace, not through this connection.
     */
    @Override
    public String getText() {
        //Pass because space key does not have an output-typical action
        return null;
    }

    @Override
    public void incrementIndex() {
        //Pass because space key does not have an output-typical action
    }

}
