/*
 * Gives the pixel size for a dp value by passing it to Utils.getPixelsFromDip with the caller's
 * context.
 */
package com.cynevex.inputmethod.core.utils;

import android.content.Context;

import znq.android.utils.Utils;

/**
 * Display unit conversions.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Utils.getPixelsFromDip(context, dp);
    }
}
