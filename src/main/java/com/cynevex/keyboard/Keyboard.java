package com.cynevex.keyboard;

import android.view.View;

import com.cynevex.modules.ViewModule;

/**
 * A keyboard made of rows of keys, with one view, one module and one action listener.
 */
public interface Keyboard {

	/**
	 * Returns the id of the Keyboard.
	 */
	public int getId();
	
	/**
	 * Returns the view used to render the keyboard
	 */
	public View getView();
	
	/**
	 * Returns the module of the keyboard
	 */
	public ViewModule getModule();
	
	/**
	 * Set an OnKeyboardActionListener for the keyboard
	 */
	public void setOnKeyboardActionListener(OnKeyboardActionListener listener);
	
	/**
	 * Gets the OnKeyboardActionListener of the keyboard
	 */
	public OnKeyboardActionListener getOnKeyboardActionListener();
	
	/**
	 * Set the Background resource id for the keyboard
	 */
	public void setBackgroundResource(int resId);
	
    /**
     * Adds a row to the keyboard
     */
    public void addRow(KeyboardRow row);
    
    /**
     * Removes a row from the keyboard
     */
    public void removeRow(KeyboardRow row);
	
	/**
	 * Gets a row from the given index
	 */
	public KeyboardRow getRowAt(int index);
		
}
