/*
 * Serves a fixed list of views to a ViewPager. Each view is its own page object: it is added on
 * instantiate and removed on destroy.
 */
package com.cynevex.ui.views.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of views, one page each.
 */
public class SimplePagerAdapter extends PagerAdapter {

	/**
	 * Page n is views.get(n). The list is held as passed in, so its size at each getCount call is
	 * the page count.
	 */
	private final List<View> views;

	public SimplePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matching uses identity because instantiateItem returns the view itself.
		return view == object;
	}
}
