/*
 * Base activity for action-bar preference screens that reports each resume and pause to
 * EventLoggingFacility, so events sent while it is shown become session events.
 */
package com.cynevex.log;

import com.cynevex.ui.actionbar.ActionBarPreferencesActivity;

public abstract class ActionBarLoggingPreferenceActivity extends ActionBarPreferencesActivity
{
	@Override
	protected void onResume()
	{
		super.onResume();
		EventLoggingFacility.getInstance().logActivityResumed(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EventLoggingFacility.getInstance().logActivityPaused();
	}
}
