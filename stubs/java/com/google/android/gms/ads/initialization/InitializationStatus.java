// Stand-in for the ad service's InitializationStatus (the ad service can't be had here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
