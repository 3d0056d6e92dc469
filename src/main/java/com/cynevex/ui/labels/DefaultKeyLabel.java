/*
 * Builds a key's single caption: white, centred and one line high, with its text size taken from a
 * dimension resource.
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
 * A one-line caption centred on the key, filling it.
 */
public class DefaultKeyLabel extends TextView implements Label {

	public DefaultKeyLabel(Context context, String text) {
		super(context);
		setText(text);
		setMaxLines(1);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// getDimension returns pixels, so the unit here is PX. Under the default SP unit, that
		// pixel value would be scaled a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.default_key_label_textSize));
		// The caption takes its pressed and other states from the key view, so state-dependent
		// drawables follow the key.
		setDuplicateParentStateEnabled(true);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

}
