package com.evriza.capptain.android.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows the activity the agent was last told about and tells listeners when it changes.
 */
public final class CapptainActivityManager {

	/** Told when the agent starts an activity. */
	public interface Listener {
		void onCurrentActivityChanged(WeakReference<Activity> currentActivity, String className);
	}

	/**
	 * The listener list has no locking, so add, remove and set must all be called from one thread.
	 */
	private static final CapptainActivityManager instance = new CapptainActivityManager();

	private final List<Listener> listeners = new ArrayList<Listener>();

	/**
	 * Starts out empty, so get() returns null until an activity starts.
	 */
	private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	public static CapptainActivityManager getInstance() {
		return instance;
	}

	private CapptainActivityManager() {
	}

	public void addCurrentActivityListener(Listener listener) {
		// Adding the same listener a second time has no effect.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeCurrentActivityListener(Listener listener) {
		listeners.remove(listener);
	}

	/** Set by the agent when an activity starts, null when it ends. */
	void setCurrentActivity(Activity activity) {
		// Held weakly so that a finished activity can still be garbage-collected.
		currentActivity = new WeakReference<Activity>(activity);
		// Ending an activity (null) updates the reference but notifies no listener.
		if (activity != null) {
			String className = activity.getClass().getName();
			// A copy, since a listener may remove itself while being told.
			for (Listener listener : new ArrayList<Listener>(listeners)) {
				listener.onCurrentActivityChanged(currentActivity, className);
			}
		}
	}
}
