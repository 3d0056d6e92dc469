/*
 * Image view that refreshes its content description right before each accessibility event. It
 * picks the hello or goodbye string from the current pod behaviour state, so the announced text
 * follows that state.
 */
package com.cynevex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cynevex.ime.Director;
import com.cynevex.ime.R;

public class GreetingsImageView extends ImageView {
	public GreetingsImageView(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);

	}

	public GreetingsImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public GreetingsImageView(Context context) {
		super(context);
	}

	@Override
	public void sendAccessibilityEvent(int eventType) {
		if(Director.PodBehaviourManager.greetingsWillShowHello()) {
			setContentDescription(this.getContext().getString(R.string.accessibility_basebar_show_hello));
			
		} else {
			setContentDescription(this.getContext().getString(R.string.accessibility_basebar_show_goodbye));
		}
		
		// The description is set before delegating, so the event that is sent carries the updated
		// text.
		super.sendAccessibilityEvent(eventType);
	}
	
}
