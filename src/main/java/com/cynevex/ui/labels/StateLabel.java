package com.cynevex.ui.labels;

import android.view.View;

/**
 * Holds the label view a key shows in each state.
 */
public interface StateLabel<S extends Enum<S>> {

	/**
	 * Returns the view to show in the given state.
	 */
	public View getView(S state);

	/**
	 * Setting a view for a state that already has one replaces it.
	 */
	public void setViewForState(S state, View view);

}
