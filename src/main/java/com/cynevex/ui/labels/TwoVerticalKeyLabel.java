/*
 * Stacks two one-line white captions vertically in a layout that fills the key. Both share one
 * text size, and each gets half of the height.
 */
package com.cynevex.ui.labels;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevex.ime.R;

/**
 * Two captions on the key, one above the other.
 */
public class TwoVerticalKeyLabel extends LinearLayout implements Label {

	public TwoVerticalKeyLabel(Context context, String top, String bottom) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setDuplicateParentStateEnabled(true);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Read once in pixels and applied to both captions with the PX unit.
		final float textSize = context.getResources().getDimension(R.dimen.two_vertical_key_textSize);
		for (String text : new String[] { top, bottom }) {
			TextView textView = new TextView(context);
			textView.setText(text);
			textView.setMaxLines(1);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// A height of 0 with weight 1.0 on each child splits the height equally. On an 80 px
			// key, each caption gets 40 px.
			addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		}
	}

}
