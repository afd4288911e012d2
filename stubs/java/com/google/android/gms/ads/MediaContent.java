// Stand-in for the ad service's MediaContent (the ad service can't be had here): the type of
// NativeAd.getMediaContent().
package com.google.android.gms.ads;

public interface MediaContent {
}
