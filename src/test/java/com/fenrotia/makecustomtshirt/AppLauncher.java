/*
 * Boots the app under Robolectric the way a device launcher would, follows every activity that
 * gets started until none is left, and saves the final window as a PNG. The lifecycle provider is
 * registered first. The splash activity is then built from a launcher intent. Each later start
 * request is taken from the application's shadow and built in turn, with the main looper advanced
 * between steps so that delayed posts fire.
 */
package com.fenrotia.makecustomtshirt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.fenrotia.makecustomtshirt.Activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part of launching the app as a device does. Run by
 * tools/start.sh; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Registers the process lifecycle provider under its authority before any activity is
        // created, so the process lifecycle is in place when the first activity starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.fenrotia.makecustomtshirt.lifecycle-process");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity front = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Advances the paused main looper by three seconds of clock time, so posts delayed by up
        // to that long run now.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next;
        // getNextStartedActivity consumes each recorded start once, so the loop ends when the
        // activity built last starts nothing further; front always holds that activity.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Resolves the class from the intent's explicit component; a start without a component
            // would throw here.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        System.out.println("Activity in front: " + front.getClass().getName());

        View window = front.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on the decor view having
        // been laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory, and FileOutputStream fails if
        // target does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to " + png.getAbsolutePath());
    }
}
