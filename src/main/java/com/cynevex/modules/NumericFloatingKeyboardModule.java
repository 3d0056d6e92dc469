/*
 * A floating tab keyboard module with a single keyboard built from the numeric layout with
 * background resource 0. It registers that keyboard through setKeyboards, sets it not to close
 * after a key press, and reports its name as NumericFloatingKeyboardModule.
 */
package com.cynevex.modules;

import com.cynevex.ime.R;
import com.cynevex.keyboard.Keyboard;
import com.cynevex.keyboard.KeyboardBuilder;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public final class NumericFloatingKeyboardModule
	extends TabKeyboardModule
	implements FloatingKeyboard
{
	private static final String KEYBOARD_NAME = "NumericFloatingKeyboardModule";

	public NumericFloatingKeyboardModule()
	{
		Keyboard qwerty = KeyboardBuilder.build(R.raw.keyboard_numeric, this);
		qwerty.setBackgroundResource(0);
		ArrayList<Keyboard> kbList = new ArrayList<Keyboard>(2);
		kbList.add(qwerty);
		// The list holds only this one keyboard.
		setKeyboards(kbList, true);

		tabKeyboard.setCloseAfterKeyPress(false);
	}

	@Override
  public String getName()
  {
	  return KEYBOARD_NAME;
	}

	@Override
	public void onOrientationChanged(PropertyChangeEvent e)
	{
		super.onOrientationChanged(e);
	}
}
