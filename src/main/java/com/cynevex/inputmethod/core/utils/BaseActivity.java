package com.cynevex.inputmethod.core.utils;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of the screens that show an ActionBarSherlock action bar.
 */
public class BaseActivity extends SherlockActivity {
}
