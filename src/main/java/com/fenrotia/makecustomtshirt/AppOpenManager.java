/*
 * Shows a full-screen app-open ad when the app process comes to the foreground. The constructor
 * registers the instance for activity callbacks, which keep currentActivity on the most recently
 * started or resumed activity. It also registers the instance as a process lifecycle observer,
 * whose ON_START runs onStart. onStart skips one showing when MainActivity.skipNextAppOpenAd is
 * set, clearing the flag, and otherwise calls showAdIfAvailable. A loaded ad counts as available
 * for four hours from loadTime; after it is dismissed or fails to show, it is dropped and a new
 * load starts.
 */
package com.fenrotia.makecustomtshirt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.fenrotia.makecustomtshirt.Activities.MainActivity;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so it is shared by all instances; it turns true once the ad is on screen and false
     * on dismissal.
     */
    private static boolean isShowingAd = false;

    /**
     * The constructor replaces this with the app_open_id string resource before any load.
     */
    private static String adUnitId = "abc";
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    private AppOpenAd appOpenAd = null;
    /**
     * Epoch milliseconds when the current ad loaded; zero until the first load.
     */
    private long loadTime = 0;
    private Activity currentActivity;


    public AppOpenManager(MyApplication application) {
        this.application = application;

        adUnitId = application.getString(R.string.app_open_id);
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Four hours is 4 × 3,600,000 = 14,400,000 ms; an ad loaded earlier than that counts as
        // unavailable.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {

                        super.onAdLoaded(ad);
                        // Storing the ad and its load time here makes isAdAvailable true for the
                        // next four hours.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        super.onAdFailedToLoad(loadAdError);

                        // A failed load is only logged; a later showAdIfAvailable call tries again
                        // through its else branch.
                        Log.d("AppOpenManager", "failed to load");
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application, adUnitId, request,
                1, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void showAdIfAvailable() {


        // isShowingAd stops a second show while an ad is already on screen.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            // An ad that cannot be shown is dropped and a new one requested.
                            appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shown over the most recently started or resumed activity; onActivityDestroyed clears
            // that reference no matter which activity is destroyed.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // Prepares an ad for the next foreground visit; loadAd returns at once if a fresh ad
            // is already held.
            loadAd();
        }


    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

    }

    @Override
    public void onActivitySaveInstanceState(
            Activity activity,
            Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // ChangeBackgroundActivity sets this before launching the camera or gallery, so returning
        // from those apps skips the ad once, and the flag is reset here.
        if (MainActivity.skipNextAppOpenAd) {
            MainActivity.skipNextAppOpenAd = false;
        } else {
            showAdIfAvailable();
            Log.d("AppOpenManager", "onStart");

        }
    }
}
