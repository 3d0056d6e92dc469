package com.cynevex.inputmethod.core.utils;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Base of the list screens that show an ActionBarSherlock action bar.
 */
public class BaseListActivity extends SherlockListActivity {
}
