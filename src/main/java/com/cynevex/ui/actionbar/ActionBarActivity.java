package com.cynevex.ui.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens with an action bar: the platform's action bar with its title and the home
 * item, which reaches onOptionsItemSelected as android.R.id.home.
 */
public abstract class ActionBarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the window's theme has no action bar, so screens without one still start.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}
	}
}
