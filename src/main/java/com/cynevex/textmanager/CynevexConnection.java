package com.cynevex.textmanager;

/**
 * 
 * All the Cynevex are invoked with this interface when they are clicked.
 * This acts like a connection between a Cynevex (client) and the text manager (server).
 * 
 */
public interface CynevexConnection {

	/**
	 * Returns the output of the current selected output
	 * @return The text to manage by the text manager
	 */
	public String getText();

	/**
	 * This method call is useful when the current Cynevex has more than
	 * one {@link StateOutput}.
	 * 
	 * After invoking this method the next call to {@link #getText()}
	 * will produce the text of the next state.
	 * 
	 */
	public void incrementIndex();

	/**
	 * Resets all the {@link StateOutput} to its initial state,
	 * a subsequent call to {@link #getText()} will return the first output
	 * and not the current one.
	 */
	public void reset();

}
