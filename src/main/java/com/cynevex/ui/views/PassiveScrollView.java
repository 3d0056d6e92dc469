/*
 * Scroll view that never takes touch events away from its children, because interception always
 * returns false.
 */
package com.cynevex.ui.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PassiveScrollView extends ScrollView {

    public PassiveScrollView(final Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return false;
    }

}
