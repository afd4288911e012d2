/*
 * Robolectric tests drive the main screen the way a user would. Each test passes through the
 * splash screen and takes the MainActivity it starts. It then clicks menu items, presses back,
 * answers dialogs and feeds permission results. Finally it checks the intents the app started and
 * the "apprater" preferences. The helpers below wrap the popup menu, the back dialog and the store
 * check, so each test reads as a list of user steps. MainActivity keeps static flags that belong
 * to no single activity instance, so the @After method clears them.
 */
package com.fenrotia.makecustomtshirt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.fenrotia.makecustomtshirt.Activities.ChangeBackgroundActivity;
import com.fenrotia.makecustomtshirt.Activities.MainActivity;
import com.fenrotia.makecustomtshirt.Activities.PrivacyPolicyActivity;
import com.fenrotia.makecustomtshirt.Activities.SelectTShirtActivity;
import com.fenrotia.makecustomtshirt.Activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.fenrotia.makecustomtshirt.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, back presses, the T-shirt permission request and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Expected in two places: at the end of the share text and as the data of the rating intent.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.fenrotia.makecustomtshirt";
    /**
     * Order matters: assertArrayEquals compares element by element, and in the result arrays below
     * index 0 is the camera result and index 1 the storage result.
     */
    private static final String[] PERMISSIONS = {CAMERA, WRITE_EXTERNAL_STORAGE};

    /**
     * These flags are static, so without this reset an exit or ad skip set by one test would still
     * hold in the next.
     */
    @After
    public void resetStatics() {
        MainActivity.exitConfirmed = false;
        MainActivity.skipNextAppOpenAd = false;
    }

    /**
     * Going through the splash screen, not building MainActivity directly, follows the real start
     * path; three seconds of looper time lets the splash screen's delayed work start the next
     * screen.
     */
    private static MainActivity launch() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return TestSupport.startNext(MainActivity.class);
    }

    /**
     * Opens the popup from the menu view, clicks one item in its content view and requires the
     * popup to have closed itself.
     */
    private static void menu(MainActivity main, int item) {
        main.findViewById(R.id.menu).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * Every back press must show a dialog; which one (rate or exit) depends on the stored rating
     * state and on earlier presses in the same launch.
     */
    private static Dialog back(MainActivity main) {
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Whichever button is clicked, the dialog must dismiss itself.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Takes the next started intent off the queue, so call it once per store launch; a second call
     * sees a later intent or null.
     */
    private static void assertStoreOpened() {
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    /**
     * Under Robolectric a permission request shows up as a started activity with this action.
     */
    private static void assertPermissionPrompt() {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences rater() {
        return app().getSharedPreferences("apprater", 0);
    }

    /**
     * ProcessLifecycleOwner dispatches its stop event after a delay, so a second of looper time is
     * needed before the app counts as backgrounded.
     */
    private static void background(ActivityController<?> screen) {
        screen.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void menuSharesTheAppRatesItAndShowsThePrivacyPolicy() throws Exception {
        MainActivity main = launch();
        menu(main, R.id.share_app);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app().getString(R.string.app_name)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        menu(main, R.id.rate_app);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, rate.findViewById(R.id.rate_later_txt).getVisibility());
        click(rate, R.id.rate_rate_txt);
        assertStoreOpened();

        menu(main, R.id.privacy_app);
        PrivacyPolicyActivity policy = TestSupport.startNext(PrivacyPolicyActivity.class);
        WebView page = policy.findViewById(R.id.webView_privacy);
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(page).getLastLoadedUrl());
        // The shadow WebView only records the URL, so opening the asset proves the file really
        // ships; open throws if it is missing.
        app().getAssets().open("privacypolicy.html").close();
        policy.findViewById(R.id.backbtn).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backOffersRatingThenExitWhoseYesClosesTheApp() {
        MainActivity main = launch();
        click(back(main), R.id.rate_rate_txt);
        assertStoreOpened();
        assertEquals(1, rater().getInt("show_never", 0));
        assertTrue(rater().getBoolean("shownever", false));

        click(back(main), R.id.no);
        assertFalse(main.isFinishing());
        click(back(main), R.id.yes);
        assertTrue(main.isFinishing());
        assertTrue(MainActivity.exitConfirmed);
        // Even after a confirmed exit, a fresh splash launch must still lead to the main screen.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestSupport.nextStarted(MainActivity.class);
    }

    @Test
    public void rateDialogShowsUntilRatedFromItAndOnlyOnTheFirstBackOfALaunch() {
        MainActivity main = launch();
        click(back(main), R.id.rate_later_txt);
        assertFalse(rater().contains("shownever"));
        // The second back of the same launch already skips the rate dialog.
        assertNotNull(back(main).findViewById(R.id.yes));

        main = launch();
        menu(main, R.id.rate_app);
        click(ShadowDialog.getLatestDialog(), R.id.rate_rate_txt);
        assertStoreOpened();
        assertFalse(rater().contains("shownever"));
        click(back(main), R.id.rate_rate_txt);
        assertStoreOpened();

        assertNotNull(back(launch()).findViewById(R.id.yes));
        assertEquals(1, rater().getInt("show_never", 0));
    }

    @Test
    public void selectTShirtAsksForCameraAndStorageThenOpensTheShirtTypes() {
        MainActivity main = launch();
        main.findViewById(R.id.selectTshirtimg).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(55, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertPermissionPrompt();

        // Granting on the shadow app makes the second click find both permissions held, so it
        // opens the screen without asking again.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        main.onRequestPermissionsResult(55, PERMISSIONS, new int[]{0, 0});
        TestSupport.nextStarted(SelectTShirtActivity.class);
        main.findViewById(R.id.selectTshirtimg).performClick();
        TestSupport.nextStarted(SelectTShirtActivity.class);
    }

    @Test
    public void deniedPermissionToastsOrOffersTheAppSettings() {
        MainActivity main = launch();
        main.findViewById(R.id.selectTshirtimg).performClick();
        assertPermissionPrompt();
        for (int[] results : new int[][]{{-1, -1}, {0, -1}}) {
            String denied = results[0] == 0 ? WRITE_EXTERNAL_STORAGE : CAMERA;
            // While a rationale may be shown, a denial only produces a toast.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(denied, true);
            main.onRequestPermissionsResult(55, PERMISSIONS, results);
            assertEquals(results[0] == 0 ? "Storage Permission Denied" : "Camara Permission Denied", ShadowToast.getTextOfLatestToast());

            // Without a rationale, the permission counts as permanently refused, so a warning
            // dialog offers the app's settings page for this package.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(denied, false);
            main.onRequestPermissionsResult(55, PERMISSIONS, results);
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Warning!!!", ((TextView) warning.findViewById(R.id.alertTitle)).getText().toString());
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the work posted by the button click run before the started intent is read.
            ShadowLooper.idleMainLooper();
            Intent settings = shadowOf(app()).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:com.fenrotia.makecustomtshirt", settings.getDataString());
        }
    }

    @Test
    public void failedNativeAdLeavesThePlaceholderText() {
        MainActivity main = launch();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nativeexit).getVisibility());
    }

    @Test
    public void pickingAPictureSkipsTheNextAppOpenAdOnly() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.fenrotia.makecustomtshirt.lifecycle-process");
        ActivityController<ChangeBackgroundActivity> screen = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup();
        screen.get().findViewById(R.id.custombgimg).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.fromgallaryimg);
        assertEquals(Intent.ACTION_PICK, shadowOf(app()).getNextStartedActivity().getAction());

        // Leaving for the gallery picker must set the flag, and coming back must clear it, so only
        // the one app-open ad after picking is skipped.
        background(screen);
        assertTrue(MainActivity.skipNextAppOpenAd);
        screen.restart().resume();
        assertFalse(MainActivity.skipNextAppOpenAd);
        // Goes to the background again now that the flag is cleared, as on a later trip away from
        // the app.
        background(screen);
    }
}
