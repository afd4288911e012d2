// Stand-in for the ad service's LoadAdError (the ad service can't be had here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /**
     * The one answer every load gets here. Code 3: no ad to show.
     */
    public LoadAdError() {
        super(3, "com.google.android.gms.ads", "No ad: the ad service is a stand-in");
    }
}
