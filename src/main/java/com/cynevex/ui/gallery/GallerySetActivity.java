package com.cynevex.ui.gallery;

import android.content.Context;

/**
 * INTERIM (lead): lets the keyboard build until the other version's GalleryActivity compiles;
 * TrackWidget is then pointed back at GalleryActivity and this file is removed.
 */
public final class GallerySetActivity {
    public static void startThroughProxyActivity(Context context, String moduleName) {
    }
}
