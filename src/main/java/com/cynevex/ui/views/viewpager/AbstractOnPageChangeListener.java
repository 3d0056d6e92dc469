package com.cynevex.ui.views.viewpager;

import android.support.v4.view.ViewPager;

/**
 * Page change listener whose methods do nothing; subclasses override the ones they need.
 */
public abstract class AbstractOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
}
