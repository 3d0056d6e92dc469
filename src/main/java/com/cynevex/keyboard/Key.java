package com.cynevex.keyboard;

import android.view.View;

import com.cynevex.keyboard.actions.KeyAction;
import com.cynevex.textmanager.StateOutput;
import com.cynevex.ui.labels.StateLabel;

/**
 * Clicks and long clicks are handled by the key itself. The key also listens for keyboard state
 * changes to switch its label and output.
 */
public interface Key extends KeyboardState.KeyboardStateListener, View.OnClickListener, View.OnLongClickListener {

	enum Type {
		DefaultKey,
		TabChangeKey,
		TabCloseKey
	}

	/**
	 * Returns the View associated to this Key.
	 * @return the View of this Key
	 */
	View getView();

	/**
	 * Returns the logical Type of this Key. Will be one of the available from the enumeration. 
	 * @return the Type of this Key
	 */
	Type getType();
	
	/**
	 * Sets the logical Type of this Key to specified new value
	 * @param type the new Type to set
	 */
	void setType(Type type);

	/**
	 * Returns the action assigned to this Key. This will be the command performed when the 
	 * Key is pressed.
	 * @return the KeyAction of this Key
	 */
	KeyAction getKeyAction();

	/**
	 * Sets the action of this Key to the passed KeyAction
	 * @param keyAction the new action for this Key
	 */
	void setKeyAction(KeyAction keyAction);

	public StateLabel<KeyboardState> getLabel();
	
	public StateOutput<KeyboardState> getOutput();
	
	/**
	 * The label view for the given state is shown; the parser calls this after each label it sets.
	 */
	void updateView(KeyboardState currentState);

	/**
	 * 0 is passed when no drawable could be resolved.
	 */
	void setBackgroundResource(int backgroundResourceId);
	
	KeyboardRow getKeyboardRow();

}
