/*
 * Robolectric tests for the design preview screen and the My T-shirts gallery. They work on real
 * PNG files written into the app's external files folder "T Shirt Designer and Editor". design
 * writes a small red image whose file name carries a number, and preview and myTShirts build the
 * two screens. select, tap and state click grid cells and read back the tick marks, the select-all
 * icon and the delete button as a short string. The tests check the shown and shared bitmaps, the
 * confirm dialog texts, which files stay on disk and which screen is started next.
 */
package com.fenrotia.makecustomtshirt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrotia.makecustomtshirt.Activities.MainActivity;
import com.fenrotia.makecustomtshirt.Activities.MyTShirtActivity;
import com.fenrotia.makecustomtshirt.Activities.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.fenrotia.makecustomtshirt.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview of a saved design, and My T-shirts. */
@RunWith(RobolectricTestRunner.class)
public class SavedDesignsTest {

    /**
     * The number in the name sets the listing order: the gallery shows higher numbers first. The
     * image is 30x20 and red, so width 30 and pixel (15,10) identify it; PNG is lossless, so the
     * quality of 100 has no effect.
     */
    private static File design(long time) throws Exception {
        File folder = app().getExternalFilesDir("T Shirt Designer and Editor");
        folder.mkdirs();
        File file = new File(folder, "T Shirt Designer and Editor_" + time + ".png");
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The path goes in as a plain string extra named "uri", not as a Uri object.
     */
    private static PreviewActivity preview(File design) {
        Intent intent = new Intent(app(), PreviewActivity.class).putExtra("uri", design.getAbsolutePath());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /**
     * The message is compared exactly; the preview and the gallery use slightly different delete
     * texts.
     */
    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Idling runs the posted work that fills the grid, so its cells exist before the test reads
     * them.
     */
    private static MyTShirtActivity myTShirts() {
        MyTShirtActivity screen = Robolectric.buildActivity(MyTShirtActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static GridView grid(MyTShirtActivity screen) {
        return screen.findViewById(R.id.grid_view_image_mytshirt);
    }

    /**
     * Twenty milliseconds of looper time lets short delayed work posted by the click finish before
     * the screen is checked.
     */
    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static void select(MyTShirtActivity screen, int position) {
        tap(grid(screen).getChildAt(position).findViewById(R.id.selectrelativelayout));
    }

    /**
     * One character per visible cell, x when the cell's first marker child is visible, otherwise
     * o; then " all" if the select-all icon shows ic_select_all and " delete" if the delete button
     * is visible. Example: "ox delete" means two cells, the second ticked, not all selected. Only
     * laid-out children count, so indexes are child positions, not adapter positions.
     */
    private static String state(MyTShirtActivity screen) {
        StringBuilder state = new StringBuilder();
        for (int i = 0; i < grid(screen).getChildCount(); i++) {
            View mark = ((ViewGroup) grid(screen).getChildAt(i).findViewById(R.id.selectrelativelayout)).getChildAt(0);
            state.append(mark.getVisibility() == View.VISIBLE ? "x" : "o");
        }
        ImageView selectAll = screen.findViewById(R.id.selectall);
        if (shadowOf(selectAll.getDrawable()).getCreatedFromResId() == R.drawable.ic_select_all) {
            state.append(" all");
        }
        return state + (screen.findViewById(R.id.deleteallbtn).getVisibility() == View.VISIBLE ? " delete" : "");
    }

    @Test
    public void previewShowsTheDesignAndDeleteAfterConfirmOpensMyTShirts() throws Exception {
        File design = design(1000);
        PreviewActivity preview = preview(design);
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.previewimg)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(15, 10));

        preview.findViewById(R.id.deletebtn).performClick();
        confirm("Are you sure you want to delete ?");
        assertFalse(design.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        TestSupport.nextStarted(MyTShirtActivity.class);
        assertTrue(preview.isFinishing());
    }

    /**
     * Sharing finishes off the main thread, so this polls up to 200 times, 50 ms apart (about ten
     * seconds), idling the looper each time; if no intent arrives, chooser stays null and the test
     * fails on the next line.
     */
    @Test
    public void shareOpensAChooserWithTheDesign() throws Exception {
        preview(design(1000)).findViewById(R.id.sharebtn).performClick();
        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(app()).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream Uri's path is decoded directly, so it must name a readable file holding the
        // same 30-pixel red image.
        Bitmap shared = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(30, shared.getWidth());
        assertEquals(Color.RED, shared.getPixel(15, 10));
    }

    @Test
    public void previewBackShowsTheAdsNoticeThenOpensMyTShirts() throws Exception {
        PreviewActivity preview = preview(design(1000));
        preview.findViewById(R.id.back_btnpreview).performClick();
        ProgressDialog notice = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Showing ads...", shadowOf(notice).getMessage().toString());
        assertNull(shadowOf(app()).getNextStartedActivity());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(notice.isShowing());
        TestSupport.nextStarted(MyTShirtActivity.class);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void myTShirtsListsNewestNameFirstTapOpensItsPreviewAndNoneShowsTheText() throws Exception {
        assertEquals(View.VISIBLE, myTShirts().findViewById(R.id.txtnotshirt).getVisibility());

        File[] newestFirst = {design(3000), design(2000), design(1000)};
        MyTShirtActivity screen = myTShirts();
        assertEquals(View.GONE, screen.findViewById(R.id.txtnotshirt).getVisibility());
        assertEquals(3, grid(screen).getChildCount());
        for (int i = 0; i < newestFirst.length; i++) {
            grid(screen).performItemClick(grid(screen).getChildAt(i), i, i);
            assertEquals(newestFirst[i].getAbsolutePath(), TestSupport.nextStarted(PreviewActivity.class).getStringExtra("uri"));
        }
    }

    @Test
    public void deleteSelectedAfterConfirmRemovesOnlyThoseFiles() throws Exception {
        File kept = design(1000);
        File deleted = design(2000);
        TestSupport.freshFileProvider();
        MyTShirtActivity screen = myTShirts();
        select(screen, 0);
        screen.findViewById(R.id.deleteallbtn).performClick();
        confirm("Are you sure you want to delete?");

        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid(TestSupport.startNext(MyTShirtActivity.class)).getAdapter().getCount());
    }

    @Test
    public void onAScrolledListTheTickedRowIsTheOneDeleted() throws Exception {
        File[] newestFirst = new File[10];
        for (int i = 0; i < 10; i++) {
            newestFirst[i] = design(10900 - i * 100);
        }
        TestSupport.freshFileProvider();
        MyTShirtActivity screen = myTShirts();
        GridView grid = grid(screen);
        List<View> firstCells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            firstCells.add(grid.getChildAt(i));
        }
        for (int i = 0; i < 10; i++) {
            grid.scrollListBy(grid.getHeight() / 2);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(9, grid.getLastVisiblePosition());
        // Converts adapter position 9 to a child index; for example, if position 6 is first
        // visible, lastRow is 3 and the expected state is "ooox delete".
        int lastRow = 9 - grid.getFirstVisiblePosition();
        // The last row must be drawn in a recycled cell from the first screen. Only the ticked
        // item, not some other item once shown in that cell, may be deleted.
        assertTrue("the last row reuses a cell", firstCells.contains(grid.getChildAt(lastRow)));

        select(screen, lastRow);
        assertEquals("o".repeat(lastRow) + "x delete", state(screen));
        screen.findViewById(R.id.deleteallbtn).performClick();
        confirm("Are you sure you want to delete?");
        for (int i = 0; i < 10; i++) {
            // The file name is the failure message; every file except newestFirst[9] must still
            // exist.
            assertEquals(newestFirst[i].getName(), i != 9, newestFirst[i].exists());
        }
    }

    @Test
    public void backFirstClearsTheSelectionThenOpensMain() throws Exception {
        design(1000);
        MyTShirtActivity screen = myTShirts();
        select(screen, 0);
        tap(screen.findViewById(R.id.back_btnmytshirt));
        assertEquals("o", state(screen));
        assertNull(shadowOf(app()).getNextStartedActivity());

        tap(screen.findViewById(R.id.back_btnmytshirt));
        TestSupport.nextStarted(MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectionAndSelectAllToggle() throws Exception {
        design(1000);
        design(2000);
        MyTShirtActivity screen = myTShirts();
        View selectAll = screen.findViewById(R.id.selectall);
        assertEquals("oo", state(screen));
        select(screen, 1);
        assertEquals("ox delete", state(screen));
        select(screen, 0);
        assertEquals("xx all delete", state(screen));
        select(screen, 1);
        assertEquals("xo delete", state(screen));
        tap(selectAll);
        assertEquals("xx all delete", state(screen));
        tap(selectAll);
        assertEquals("oo", state(screen));
        tap(selectAll);
        assertEquals("xx all delete", state(screen));
    }
}
