/*
 * Gives screens one typeface by returning whatever Fonts.getRobotoRegular supplies for the given
 * context.
 */
package com.cynevex.inputmethod.core.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.cynevex.ui.helpers.Fonts;

/**
 * The typeface of the app's screens.
 */
public final class FontUtils {

    private FontUtils() {
    }

    public static Typeface getTypeface(Context context) {
        return Fonts.getRobotoRegular(context);
    }
}
