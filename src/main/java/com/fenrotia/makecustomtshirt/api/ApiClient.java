package com.fenrotia.makecustomtshirt.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one Retrofit for the content server; replies are read as plain strings.
 */
public class ApiClient {

    /**
     * The content server, on this machine by name.
     */
    public static String BASE_URL = "http://localhost:8089/";

    /**
     * Built on the first call and then shared. BASE_URL is read only at that time, so later
     * changes to it have no effect.
     */
    private static Retrofit retrofit;

    /**
     * Callbacks are posted to the main thread, as Retrofit does on a device; it only does so by
     * itself when it detects Android.
     */
    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
