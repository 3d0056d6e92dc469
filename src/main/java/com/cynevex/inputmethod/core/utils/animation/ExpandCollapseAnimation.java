package com.cynevex.inputmethod.core.utils.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Opens or closes a view in a LinearLayout by moving its bottom margin between minus its height
 * (closed) and 0 (open). A closed view ends hidden.
 */
public class ExpandCollapseAnimation extends Animation {

	private final View view;
	private final LinearLayout.LayoutParams params;
	private final int startMargin;
	private final int endMargin;
	private final boolean expand;

	public ExpandCollapseAnimation(View view, int duration, boolean expand) {
		this.view = view;
		this.expand = expand;
		setDuration(duration);
		params = (LinearLayout.LayoutParams) view.getLayoutParams();
		// Starts from the current margin, so a new animation continues from where the last one
		// stopped.
		startMargin = params.bottomMargin;
		// The view must already be measured. Example: a 120 px view collapses from margin 0 to
		// -120, pulling the views below up over it.
		endMargin = expand ? 0 : -view.getMeasuredHeight();
		if (expand) {
			// Made visible before the first frame so the growing margin reveals it.
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		params.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
		// Hidden only at the end of a collapse, so it keeps its space until fully closed.
		if (interpolatedTime >= 1f && !expand) {
			view.setVisibility(View.GONE);
		}
		// A margin change takes effect only after a new layout.
		view.requestLayout();
	}
}
