// Stand-in for the ad service's AdSize (the ad service can't be had here).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * A banner as wide as the given width in dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The width is dropped in this stub; the library's AdSize carries it.
        return new AdSize();
    }
}
