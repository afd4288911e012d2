/*
 * Tests the shirt-type grid, the shirt list of a type, changing the shirt from the editor, and the
 * Background and Texture tabs, with all content fetched over HTTP from a local server.
 * Asynchronous loads are awaited by checking a condition while idling the main looper, tick moves
 * the looper clock so timed polls fire, and setOnline switches the network state between steps.
 * Helpers chain: types opens the grid, category taps a type and waits for its shirts, pick taps a
 * shirt and waits for the category to finish, and editor composes these to reach the editor.
 */
package com.fenrotia.makecustomtshirt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrotia.makecustomtshirt.Activities.ChangeBackgroundActivity;
import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.Activities.SelectTShirtActivity;
import com.fenrotia.makecustomtshirt.Activities.SelectTShirtCategoryActivity;
import com.fenrotia.makecustomtshirt.api.ApiClient;
import com.fenrotia.makecustomtshirt.fragments.BackgroundFragment;
import com.fenrotia.makecustomtshirt.fragments.TextureFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.fenrotia.makecustomtshirt.TestSupport.app;
import static com.fenrotia.makecustomtshirt.TestSupport.nextStarted;
import static com.fenrotia.makecustomtshirt.TestSupport.setOnline;
import static com.fenrotia.makecustomtshirt.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shirt types, the shirts of a type, changing the shirt, and the Background and Texture tabs: content from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Clears the static editor flag and goes online, so each test starts from the same state.
     */
    @Before
    public void freshProcess() {
        EditTShirtsActivity.openingShirtSelector = false;
        setOnline(true);
    }

    /**
     * Tries up to 200 times with 50 ms sleeps, about ten seconds, idling the main looper each
     * round so results posted from other threads are delivered; the final assert turns a timeout
     * into a "timed out" failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Moves the looper clock by 1.5 seconds so that delayed or repeating posts due in that time
     * run.
     */
    private static void tick() {
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    private static void tap(GridView grid, int position) {
        // Builds the item view from the adapter and clicks it, using the position as the row id
        // too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * A grid without an adapter yet counts as empty, so await can start before the first load.
     */
    private static int count(GridView grid) {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private static void assertShows(String path, Drawable drawable) throws Exception {
        assertShows(path, ((BitmapDrawable) drawable).getBitmap());
    }

    private static void assertShows(String path, Bitmap bitmap) throws Exception {
        // The expected image is fetched from the server and compared with sameAs, which needs
        // equal size and identical pixels.
        try (InputStream in = new URL("http://localhost:8089/files/" + path).openStream()) {
            assertTrue(path, BitmapFactory.decodeStream(in).sameAs(bitmap));
        }
    }

    /**
     * Sets the network state, ticks so a poll fires, waits until the grid holds loaded items, then
     * checks that offline shows the info text and hides the grid, and online the reverse.
     */
    private static void assertPolls(View page, int grid, boolean online, int loaded) throws Exception {
        setOnline(online);
        tick();
        await(() -> count(page.findViewById(grid)) == loaded);
        assertEquals(online ? View.GONE : View.VISIBLE, page.findViewById(R.id.infotext).getVisibility());
        assertEquals(online ? View.VISIBLE : View.GONE, page.findViewById(grid).getVisibility());
    }

    private static void assertTabs(FragmentActivity change, boolean online, int loaded) throws Exception {
        // Both pages share the grid id, so one check serves both tabs.
        for (Class<? extends Fragment> tab : Arrays.asList(BackgroundFragment.class, TextureFragment.class)) {
            assertPolls(page(change, tab), R.id.grid_view_image_background, online, loaded);
        }
    }

    private static SelectTShirtCategoryActivity category(Activity types, int type) throws Exception {
        tap(types.findViewById(R.id.grid_view_image_text), type);
        SelectTShirtCategoryActivity category = startNext(SelectTShirtCategoryActivity.class);
        // Waits for at least one shirt, so callers get a loaded list.
        await(() -> count(shirts(category)) > 0);
        return category;
    }

    private static GridView shirts(Activity category) {
        return category.findViewById(R.id.grid_view_image_text_selectshirtcat);
    }

    private static SelectTShirtActivity types() {
        // A fresh type grid, built without intent extras.
        return Robolectric.buildActivity(SelectTShirtActivity.class).setup().get();
    }

    private static void pick(Activity category, int position) throws Exception {
        tap(shirts(category), position);
        await(category::isFinishing);
    }

    private static EditTShirtsActivity editor() throws Exception {
        // Type 1, first shirt, then the editor that pick started.
        pick(category(types(), 1), 0);
        return startNext(EditTShirtsActivity.class);
    }

    private static ChangeBackgroundActivity changeBackground(EditTShirtsActivity editor) {
        editor.findViewById(R.id.changebgimg).performClick();
        return startNext(ChangeBackgroundActivity.class);
    }

    private static View page(FragmentActivity change, Class<? extends Fragment> type) {
        // The first attached fragment of that class; get throws if none is attached.
        return change.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    @Test
    public void shirtTypesNeedTheNetworkAndOpenTheTappedType() {
        GridView grid = types().findViewById(R.id.grid_view_image_text);
        assertEquals(10, grid.getAdapter().getCount());

        setOnline(false);
        // Offline, the tap only shows a toast; online, position 3 passes its name as catname.
        tap(grid, 3);
        assertEquals("Turn on internet to load t-shirts", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        setOnline(true);
        tap(grid, 3);
        assertEquals("Long sleeve T Shirt", nextStarted(SelectTShirtCategoryActivity.class).getStringExtra("catname"));
    }

    @Test
    public void shirtsShowInNumberOrderAndTheTappedOneIsDownloadedForTheEditor() throws Exception {
        // The server lists 1.png, 10.png, 2.png, 20261213.png; the app shows them by number, a
        // number longer than an int included.
        pick(category(types(), 1), 2);

        // In number order, position 2 of 1, 2, 10, 20261213 is 10.png, which is expected to be
        // saved as tshirt.png in imageDir.
        File saved = new File(app().getDir("imageDir", 0), "tshirt.png");
        assertShows("tshirts/collartshirt/10.png", BitmapFactory.decodeFile(saved.getPath()));
        startNext(EditTShirtsActivity.class);
        assertShows("tshirts/collartshirt/10.png", EditTShirtsActivity.shirtPreview.getDrawable());
    }

    @Test
    public void changingTheShirtFromTheEditorReplacesItsPreview() throws Exception {
        // Changing the shirt from the editor picks position 1 (2.png) of type 5; nothing new
        // starts afterwards, so the open editor's preview is what changes.
        editor().findViewById(R.id.changeshirtimg).performClick();
        pick(category(startNext(SelectTShirtActivity.class), 5), 1);

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertShows("tshirts/sporttshirt/2.png", EditTShirtsActivity.shirtPreview.getDrawable());
    }

    @Test
    public void backgroundAndTextureTabsListByNumberAndApplyTheTappedServerImage() throws Exception {
        EditTShirtsActivity editor = editor();
        String[] folders = {"background", "texture"};
        List<Class<? extends Fragment>> tabs = Arrays.asList(BackgroundFragment.class, TextureFragment.class);
        // Tab 0 is Background and tab 1 Texture; each lists five images, and position 3 is
        // expected to be 10.png.
        for (int tab = 0; tab < 2; tab++) {
            ChangeBackgroundActivity change = changeBackground(editor);
            ((TabLayout) change.findViewById(R.id.tabs)).getTabAt(tab).select();
            GridView grid = page(change, tabs.get(tab)).findViewById(R.id.grid_view_image_background);
            await(() -> count(grid) == 5);

            tap(grid, 3);
            await(change::isFinishing);
            assertShows(folders[tab] + "/10.png", EditTShirtsActivity.shirtEditLayout.getBackground());
        }
    }

    @Test
    public void pollingScreensShowTheirInfoOfflineAndLoadWhenOnline() throws Exception {
        SelectTShirtCategoryActivity category = category(types(), 0);
        View screen = category.getWindow().getDecorView();
        // Category 0 lists two shirts; offline the grid keeps them but is hidden behind the info
        // text.
        assertPolls(screen, R.id.grid_view_image_text_selectshirtcat, false, 2);
        assertPolls(screen, R.id.grid_view_image_text_selectshirtcat, true, 2);
        category.findViewById(R.id.backbtnselectshirtcat).performClick();
        nextStarted(SelectTShirtActivity.class);

        EditTShirtsActivity editor = editor();
        setOnline(false);
        ChangeBackgroundActivity change = changeBackground(editor);
        // The tabs start offline with nothing loaded, load five once online, and keep those five
        // when offline again.
        assertTabs(change, false, 0);
        assertTabs(change, true, 5);
        assertTabs(change, false, 5);
    }

    /**
     * Clears the cached retrofit field, so the next request builds a client from the new base URL.
     */
    private static void useServer(String url) {
        ApiClient.BASE_URL = url;
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
    }

    private static boolean dialogsClosed() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing());
    }

    @Test
    public void aFailedListRequestClosesItsDialogAndTheListLoadsOnceTheServerAnswers() throws Exception {
        // Kept so finally can restore the server even if an assertion fails.
        String server = ApiClient.BASE_URL;
        try {
            // Port 1 on localhost is expected to refuse connections, so list requests fail
            // quickly.
            useServer("http://localhost:1/");
            tap(types().findViewById(R.id.grid_view_image_text), 0);
            SelectTShirtCategoryActivity category = startNext(SelectTShirtCategoryActivity.class);
            tick();
            // A failed request must close its progress dialog.
            await(ContentScreensTest::dialogsClosed);
            ChangeBackgroundActivity change = changeBackground(EditorTest.openEditor());
            tick();
            await(ContentScreensTest::dialogsClosed);

            // Once the server is back, the next polls must load two shirts and five images per
            // tab.
            useServer(server);
            tick();
            await(() -> count(shirts(category)) == 2);
            await(() -> count(page(change, BackgroundFragment.class).findViewById(R.id.grid_view_image_background)) == 5);
            await(() -> count(page(change, TextureFragment.class).findViewById(R.id.grid_view_image_background)) == 5);
        } finally {
            useServer(server);
        }
    }

    @Test
    public void aShirtThatFailsToDownloadOpensNoEarlierShirt() throws Exception {
        // A first successful pick leaves a tshirt.png from an earlier download.
        pick(category(types(), 1), 2);
        nextStarted(EditTShirtsActivity.class);
        SelectTShirtCategoryActivity category = category(types(), 1);
        // Points the first entry of the private shirtUrls list at a file the server lacks, so that
        // download fails.
        ReflectionHelpers.<List<String>>getField(category, "shirtUrls").set(0, "http://localhost:8089/files/tshirts/collartshirt/99.png");

        tap(shirts(category), 0);
        await(ContentScreensTest::dialogsClosed);
        // The failed download keeps the category open and starts no editor with the earlier shirt.
        assertFalse(category.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void closedScreensStopPolling() throws Exception {
        tap(types().findViewById(R.id.grid_view_image_text), 0);
        // An ActivityController lets the test later drive the activity through pause, stop and
        // destroy.
        ActivityController<SelectTShirtCategoryActivity> category = Robolectric.buildActivity(SelectTShirtCategoryActivity.class, nextStarted(SelectTShirtCategoryActivity.class)).setup();
        await(() -> count(shirts(category.get())) == 2);
        category.get().onBackPressed();
        category.pause().stop().destroy();

        EditTShirtsActivity editor = EditorTest.openEditor();
        editor.findViewById(R.id.changebgimg).performClick();
        ActivityController<ChangeBackgroundActivity> change = Robolectric.buildActivity(ChangeBackgroundActivity.class, nextStarted(ChangeBackgroundActivity.class)).setup();
        await(() -> count(page(change.get(), TextureFragment.class).findViewById(R.id.grid_view_image_background)) == 5);
        change.get().onBackPressed();
        change.pause().stop().destroy();

        // What the framework leaves (scroll bar fades) runs out; a poller never does.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Idles in ten-second steps, at most ten times, while anything is scheduled; a poller
        // still running would keep rescheduling, so the final check fails.
        for (int i = 0; i < 10 && !main.getNextScheduledTaskTime().isZero(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
        assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
    }
}
