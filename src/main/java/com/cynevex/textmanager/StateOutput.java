package com.cynevex.textmanager;

import java.util.List;

/**
 * Utility that stores all the outputs in a particular Cynevex
 * 
 */
public interface StateOutput<S extends Enum<S>> {

	/**
	 * Returns the output currently selected by the shared counter for the given state.
	 */
	public String getOutput(S state);

	public void setOutputForState(S state, List<String> output);

	public void resetOutput();
	
	public boolean hasMultipleOutputs(S state);
	
	public List<String> getAllOutputs(S state);
	
	/**
	 * Advances the shared counter; it wraps past the last output of the given state.
	 */
	public void incrementIndex(S state);
	
	public int getCurrentCounter();

}
