/*
 * Holds a list of output strings for each enum state, with one counter shared by all states that
 * picks which entry getOutput returns. incrementIndex advances the counter and wraps it to zero at
 * the end of the given state's list, and resetOutput also sets it back to zero.
 */
package com.cynevex.textmanager;

import java.util.EnumMap;
import java.util.List;

import znq.android.utils.logging.DebugLog;

/**
 * Example usage:
 * 
 * StateOutputMap<Smiley> state = new StateOutputMap<Smiley>(Smiley.class);
 * state.setOutputForState(Smiley.F, Arrays.asList(
 * 		":*", ")", ":)", "=)", "[If the face was closer to the brain]"
 * ));
 * 
 * 
 */
public class StateOutputMap<S extends Enum<S>> implements StateOutput<S> {

	/**
	 * What output to show?
	 */
	private int counter = 0;

	/**
	 * The outputs of each state
	 */
	protected EnumMap<S, List<String>> outputs;

	public StateOutputMap(Class<S> stateEnumType) {
		outputs = new EnumMap<S, List<String>>(stateEnumType);
	}


	public String getOutput(S state) {
		List<String> stateOutputs = outputs.get(state);

		String stateString;
		// A state with no list or an empty list yields "#" instead of an output.
		if (stateOutputs == null || stateOutputs.size() <= 0) {			
			DebugLog.e("No output available");
			stateString = "#";
		}
		else {
			stateString = stateOutputs.get(counter);
		}

		return stateString;
	}

	public void setOutputForState(S state, List<String> output) {
		outputs.put(state, output);
	}

	public void resetOutput() {
		counter = 0;
	}

	public boolean hasMultipleOutputs(S state) {
		return outputs.get(state).size() > 1;
	}
	
	public List<String> getAllOutputs(S state) {
		return outputs.get(state);
	}
	
	public void incrementIndex(S state) {
		List<String> stateOutputs = outputs.get(state);
		counter++;
		// With three outputs the counter runs 0, 1, 2 and then back to 0.
		if (counter >= stateOutputs.size()) {
			resetOutput();
		}
	}


	public int getCurrentCounter() {
		return counter;
	}

}
