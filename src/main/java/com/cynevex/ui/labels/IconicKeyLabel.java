package com.cynevex.ui.labels;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An icon centred on the key. A resource id of 0 shows no image.
 */
public class IconicKeyLabel extends ImageView implements Label {

	public IconicKeyLabel(Context context, int drawableResId) {
		super(context);
		// Id 0 is not a resource, so it is skipped and the view stays empty.
		if (drawableResId != 0) {
			setImageResource(drawableResId);
		}
		// Shrinks a large icon to fit the key but never enlarges a small one.
		setScaleType(ScaleType.CENTER_INSIDE);
		setDuplicateParentStateEnabled(true);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

}
