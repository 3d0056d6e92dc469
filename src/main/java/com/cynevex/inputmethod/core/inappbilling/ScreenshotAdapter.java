/*
 * Pager adapter that shows one ImageView per drawable resource id, building each page when the
 * pager asks for it and removing it when the pager drops it.
 */
package com.cynevex.inputmethod.core.inappbilling;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of the product's screenshots, one image each.
 */
class ScreenshotAdapter extends PagerAdapter {
    private final Context context;
    private final int[] screenshots;

    ScreenshotAdapter(Context context, int[] screenshots) {
        this.context = context;
        this.screenshots = screenshots;
    }

    @Override
    public int getCount() {
        // One page per id; an empty array gives an empty pager.
        return screenshots.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setImageResource(screenshots[position]);
        container.addView(image);
        // The view itself is the page key, which isViewFromObject compares by identity and
        // destroyItem removes from the container.
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
