package com.cynevex.ui.helpers;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing, so callers override only the events they need.
 */
public abstract class AbstractAnimationListener implements Animation.AnimationListener {

	/**
	 * All three bodies are empty, so subclasses may override any of them without calling super.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
