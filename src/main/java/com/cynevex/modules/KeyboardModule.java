/*
 * Base for view modules that hold an ordered list of keyboards and the index of the one shown.
 * getView and getCurrentKeyboard both read the list at that index, so subclasses must add at least
 * one keyboard before either is called. The index changes by selecting an id or by cycling forward
 * and back.
 */
package com.cynevex.modules;

import android.view.View;

import com.cynevex.keyboard.Keyboard;
import com.cynevex.keyboard.KeyboardState;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import znq.android.utils.logging.DebugLog;

public abstract class KeyboardModule
	implements ViewModule, KeyboardState.KeyboardStateDispatcher
{
	
	/**
	 * Index into mKeyboards, not a keyboard id.
	 */
	protected int mCurrentKeyboard = 0; 

	protected List<Keyboard> mKeyboards;
        
	protected KeyboardModule()
	{
		DebugLog.logMethodVerbose();

		mKeyboards = new ArrayList<Keyboard>();
	}

	protected void addKeyboard(Keyboard kb) { mKeyboards.add(kb); }
        
	public List<Keyboard> getKeyboards()
	{
		return mKeyboards;
	}

	public View getView() { return mKeyboards.get(mCurrentKeyboard).getView(); }

	public Keyboard getCurrentKeyboard()
	{
		return mKeyboards.get(mCurrentKeyboard);
	}
	
	protected boolean hasKeyboard(Keyboard kb)
	{
		return mKeyboards.contains(kb);
	}

	public void onOrientationChanged(PropertyChangeEvent e) {}

	public void setCurrentKeyboard(int theKeyboard)
	{
		Keyboard kb = null;

		int i = 0;
		int position = 0;
		int id = 0;
		// Scans the whole list, so with duplicate ids the last match wins. An unknown id leaves
		// the current index unchanged.
		for (Keyboard k : mKeyboards)
		{
			id = k.getId();
			if (theKeyboard == id)
			{
				kb = k;
				position = i;
			}
			i++;
		}
		if (kb != null)
		{
			mCurrentKeyboard = position;
		}
	}
		
	public void addKeyboardStateListener(KeyboardState.KeyboardStateListener theListener) {}

	public KeyboardState getKeyboardState() { return KeyboardState.DEFAULT; }

	public void onShow()
	{
		// NOP
	}

	public void onHide()
	{
		// NOP
	}

	/**
	 * Switches to the next keyboard, wrapping around to the first one
	 */
	public void fetchNextKeyboard()
	{
		// With three keyboards, index 2 goes to 0. An empty list makes the modulo throw
		// ArithmeticException.
		mCurrentKeyboard = (mCurrentKeyboard + 1) % getKeyboards().size();
	}

	/**
	 * Switches to the previous keyboard, wrapping around to the last one
	 */
	public void fetchPreviousKeyboard()
	{
		int previousKeyboard = mCurrentKeyboard - 1;
		// Index 0 wraps to the last keyboard, size minus one.
		if (previousKeyboard < 0)
			previousKeyboard = getKeyboards().size() - 1;
		mCurrentKeyboard = previousKeyboard;
	}
	
}
