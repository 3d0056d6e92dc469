/*
 * Keyboard module whose view comes from a TabKeyboardContainer built over a supplied keyboard
 * list; setKeyboards must run before getView or setOnCloseKeyListener, because both dereference
 * tabKeyboard.
 */
package com.cynevex.modules;

import android.view.View;

import com.cynevex.keyboard.Keyboard;
import com.cynevex.keyboard.TabKeyboardContainer;

import java.util.List;

public abstract class TabKeyboardModule extends KeyboardModule {
	
	protected TabKeyboardContainer tabKeyboard;

	public final void setKeyboards (final List<Keyboard> kbList) {
		setKeyboards(kbList,false);
	}
	
	public final void setKeyboards (final List<Keyboard> kbList, final boolean fillWidth) {
		// The list reference is stored as given, and every call builds a new container that
		// replaces the previous one.
		mKeyboards = kbList;
		tabKeyboard = new TabKeyboardContainer(this, fillWidth);		
	}
	
	@Override public final View getView () { return tabKeyboard.getView(); }

	public final void setOnCloseKeyListener (TabKeyboardContainer.OnCloseKeyListener listener) {
		tabKeyboard.setOnCloseKeyListener(listener);
	}
}
