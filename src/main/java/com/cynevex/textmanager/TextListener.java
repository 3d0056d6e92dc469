package com.cynevex.textmanager;

/**
 * Notified when the text changes; carries no details, so listeners read the state themselves.
 */
public interface TextListener {

	/**
	 * Called when the text changes.
	 */
	public void onText();
	
}
