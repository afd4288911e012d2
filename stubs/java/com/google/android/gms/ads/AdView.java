// Stand-in for the ad service's banner AdView (the ad service can't be had here): a plain,
// empty layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unit id and size are dropped in this stub; the library's view keeps them for its request.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * No ad ever loads, and the callers give the banner no listener to hear of it, so the view
     * stays empty.
     */
    public void loadAd(AdRequest request) {
    }
}
