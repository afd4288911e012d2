/*
 * Starts the Mobile Ads SDK when the app process is created, with a completion listener that does
 * nothing, then creates the AppOpenManager. The manager is not stored; its constructor registers
 * it with the application and the process lifecycle, which keep it reachable.
 */
package com.fenrotia.makecustomtshirt;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();


        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });



        new AppOpenManager(this);


    }


}
