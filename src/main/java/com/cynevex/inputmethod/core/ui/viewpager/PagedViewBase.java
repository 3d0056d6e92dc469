package com.cynevex.inputmethod.core.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Base of the pagers of the keyboard's views. */
public class PagedViewBase extends ViewPager {

	public PagedViewBase(Context context) {
		super(context);
	}

	/**
	 * Lets the pager be inflated from layout XML.
	 */
	public PagedViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
