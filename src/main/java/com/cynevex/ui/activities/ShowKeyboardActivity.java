package com.cynevex.ui.activities;

import android.app.Activity;

import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.Director;

/**
 * Brings the user back to the keyboard from a screen started through ProxyActivity: the keyboard
 * shows the given module the next time it starts on a field. The caller finishes itself, which
 * returns to the application that was being typed in.
 */
public class ShowKeyboardActivity {

	/**
	 * Only records the module for the keyboard's next start. With no running service or no
	 * director, nothing is recorded.
	 */
	public static void startKeyboardAndFinish(Activity caller, String moduleId) {
		CynevexInputMethodService ime = CynevexInputMethodService.getInstance();
		if (ime != null) {
			Director director = ime.getDirector();
			if (director != null) {
				director.onNextStartShowModule(moduleId);
			}
		}
	}
}
