package com.cynevex.ui.labels;

import android.view.View;

import java.util.EnumMap;

/**
 * Keeps one label view per state. A state without its own view shows the view of the first state
 * that has one, so keys that only set a DEFAULT label keep it in every state.
 */
public class StateLabelMap<S extends Enum<S>> implements StateLabel<S> {

	/**
	 * The labels of each state
	 */
	protected EnumMap<S, View> labels;

	public StateLabelMap(Class<S> stateEnumType) {
		labels = new EnumMap<S, View>(stateEnumType);
	}

	public View getView(S state) {
		View view = labels.get(state);
		if (view == null) {
			// EnumMap iterates in declaration order, so the fallback is the view of the earliest
			// declared state that has one. The result is null when no state has a view.
			for (View v : labels.values()) {
				if (v != null) {
					view = v;
					break;
				}
			}
		}
		return view;
	}

	public void setViewForState(S state, View view) {
		labels.put(state, view);
	}

}
