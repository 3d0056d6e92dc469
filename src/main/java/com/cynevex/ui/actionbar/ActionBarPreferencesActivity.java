package com.cynevex.ui.actionbar;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Base of the preference screens with an action bar, like ActionBarActivity.
 */
public abstract class ActionBarPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the theme gives no action bar; the home item is then simply absent.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}
	}
}
