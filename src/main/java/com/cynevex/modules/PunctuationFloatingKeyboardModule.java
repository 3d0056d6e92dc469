/*
 * A floating tab keyboard module with a single keyboard built from the punctuation popup layout
 * with background resource 0. It registers that keyboard through setKeyboards and sets it not to
 * close after a key press.
 */
package com.cynevex.modules;

import com.cynevex.ime.R;
import com.cynevex.keyboard.Keyboard;
import com.cynevex.keyboard.KeyboardBuilder;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public final class PunctuationFloatingKeyboardModule
	extends TabKeyboardModule
	implements FloatingKeyboard
{
	/**
	 * The name returned by getName, which differs from the class name.
	 */
	private static final String NAME_PUNCTUATION_KEYBOARD_MODULE = "PunctuationKeyboardModule";

	public PunctuationFloatingKeyboardModule()
	{
		Keyboard kb = KeyboardBuilder.build(
		                      R.raw.keyboard_punctuation_popup, this);
		kb.setBackgroundResource(0);
		ArrayList<Keyboard> kbList = new ArrayList<Keyboard>(2);
		kbList.add(kb);
		// The list holds only this one keyboard.
		setKeyboards(kbList, true);

		tabKeyboard.setCloseAfterKeyPress(false);
	}

	@Override
	public String getName()
	{
		return NAME_PUNCTUATION_KEYBOARD_MODULE;
	}

	@Override
	public void onOrientationChanged(PropertyChangeEvent e)
	{
		super.onOrientationChanged(e);
	}
}
