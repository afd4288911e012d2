package com.fenrotia.makecustomtshirt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the system does between the app's screens in the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent the app last sent to start an activity, checked to name the given screen. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        // This takes the intent off the queue, unlike peekNextStartedActivity, so each start is
        // checked once.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the screen the app asked for, with the app's own intent, as the system would. */
    public static <T extends Activity> T startNext(Class<T> type) {
        // Uses the app's own intent so its extras reach the started screen.
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** Sets the networks a device reports, with the type names a device gives them. */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (String name : new String[]{"MOBILE", "WIFI"}) {
            // Only Wi-Fi connects when online; mobile always reports disconnected.
            boolean connected = online && name.equals("WIFI");
            int type = name.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            NetworkInfo info = ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
            // getTypeName returns this field, so code that tells networks apart by name sees
            // "WIFI" or "MOBILE".
            ReflectionHelpers.setField(info, "mTypeName", name);
            shadowOf(manager).setNetworkInfo(type, info);
        }
    }

    /** A device starts the app in a new process, where FileProvider has cached no folders yet. */
    public static void freshFileProvider() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
