/*
 * Of the three animation callbacks, only the end one acts. It scrolls the activity's list to the
 * row position captured at construction, so the scroll starts only after the row has finished
 * opening.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.animation.Animation;

/** Brings the expanded row into view once it is open. */
class AnimationEndListener implements Animation.AnimationListener {

	private final ListTrackSiinesActivity activity;
	private final int position;

	AnimationEndListener(ListTrackSiinesActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.getListView().smoothScrollToPosition(position);
	}
}
