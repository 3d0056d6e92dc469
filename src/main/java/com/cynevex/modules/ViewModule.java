package com.cynevex.modules;

import android.view.View;

import java.beans.PropertyChangeEvent;

/* Displays a GUI component */
public interface ViewModule extends Module {
	/**
	 * Returns the view for this module.
	 */
	public View getView (); // Returns GUI component that represents this module
	public String getName ();
	public void onOrientationChanged (PropertyChangeEvent propertyChangeEvent);
}
