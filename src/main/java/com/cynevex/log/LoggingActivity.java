/*
 * Plain Activity base that tells EventLoggingFacility when it resumes and pauses, making events
 * meanwhile session events.
 */
package com.cynevex.log;

import android.app.Activity;

public abstract class LoggingActivity extends Activity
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
