/*
 * Drives the change-background screen reached from the editor: a colour picked on its third tab,
 * and a gallery picture that goes through the crop screen before becoming the editor background.
 * Helpers build four-colour test pictures, simulate the gallery pick result, and hand the crop
 * screen's result back to the change-background screen by hand through receiveResult. Assertions
 * read the background from the static EditTShirtsActivity.shirtEditLayout, which each test expects
 * the editor it opened to have set.
 */
package com.fenrotia.makecustomtshirt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.fenrotia.makecustomtshirt.Activities.ChangeBackgroundActivity;
import com.fenrotia.makecustomtshirt.Activities.CropBackgroundActivity;
import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.google.android.material.tabs.TabLayout;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static com.fenrotia.makecustomtshirt.EditorTest.touch;
import static com.fenrotia.makecustomtshirt.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The change-background screen's Color tab and custom background from the gallery, and the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCropTest {

    /**
     * Authority used both when registering FileProvider in a test and when asking it for a content
     * Uri; the two must match.
     */
    static final String PROVIDER = "com.fenrotia.makecustomtshirt.provider";

    /**
     * Fills a bitmap in reading order: colors[0] top left, [1] top right, [2] bottom left, [3]
     * bottom right.
     */
    static Bitmap quadrants(int width, int height, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer division maps each coordinate to 0 or 1; for 60x40, pixel (45, 10) gives
                // row 10*2/40 = 0 and column 45*2/60 = 1, so index 0*2 + 1 = 1.
                bitmap.setPixel(x, y, colors[y * 2 / height * 2 + x * 2 / width]);
            }
        }
        return bitmap;
    }

    /**
     * Creates missing parent directories, and writes lossless PNG so exact pixel colours survive
     * the round trip.
     */
    static void save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Opens a fresh editor, taps its change-background button and builds the activity that tap
     * requested.
     */
    private ChangeBackgroundActivity openChangeBackground() throws Exception {
        EditorTest.openEditor().findViewById(R.id.changebgimg).performClick();
        return TestSupport.startNext(ChangeBackgroundActivity.class);
    }

    /**
     * Writes the picture into the app cache so it can be passed on as a file Uri.
     */
    private CropBackgroundActivity pickFromGallery(ChangeBackgroundActivity screen, Bitmap picture) throws Exception {
        File file = new File(app().getCacheDir(), "picked.png");
        save(picture, file);
        return pickFromGallery(screen, Uri.fromFile(file));
    }

    /**
     * Taps custom background, then the gallery choice in the dialog that appears, checks that the
     * pick targets external images, and answers with RESULT_OK and the chosen Uri, which is
     * expected to start the crop screen.
     */
    private CropBackgroundActivity pickFromGallery(ChangeBackgroundActivity screen, Uri picked) throws Exception {
        screen.findViewById(R.id.custombgimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fromgallaryimg).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return TestSupport.startNext(CropBackgroundActivity.class);
    }

    /**
     * The crop screen must already be finishing; its code and data are delivered under its own
     * intent, as the answer to that request.
     */
    private static void returnFromCrop(ChangeBackgroundActivity screen, CropBackgroundActivity crop) {
        assertTrue(crop.isFinishing());
        shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void colorTabPickedColourBecomesTheEditorBackground() throws Exception {
        ChangeBackgroundActivity screen = openChangeBackground();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idles so the selected Color page is laid out before it is touched.
        ShadowLooper.idleMainLooper();
        View picker = screen.findViewById(R.id.colorPicker);
        // Touches the picker's left edge at its full height, a point the test expects to yield
        // red.
        touch(picker, MotionEvent.ACTION_DOWN, 0, picker.getHeight());
        touch(picker, MotionEvent.ACTION_UP, 0, picker.getHeight());

        assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.pickedColor).getBackground()).getColor());
        screen.findViewById(R.id.okgetbtn).performClick();
        assertEquals(Color.RED, ((ColorDrawable) EditTShirtsActivity.shirtEditLayout.getBackground()).getColor());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void galleryPictureCroppedSquareAndRotatedBecomesTheEditorBackground() throws Exception {
        ChangeBackgroundActivity screen = openChangeBackground();
        // A 60x40 picture with red on top and blue below.
        CropBackgroundActivity crop = pickFromGallery(screen, quadrants(60, 40, Color.RED, Color.RED, Color.BLUE, Color.BLUE));
        // One quarter turn before done; the 40x40 result with blue at left and red at right is the
        // square of a clockwise turn, which moves the red top to the right side.
        crop.findViewById(R.id.rotate_iv).performClick();
        crop.findViewById(R.id.done_iv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        returnFromCrop(screen, crop);

        Bitmap background = ((BitmapDrawable) EditTShirtsActivity.shirtEditLayout.getBackground()).getBitmap();
        assertEquals(40, background.getWidth());
        assertEquals(40, background.getHeight());
        assertEquals(Color.BLUE, background.getPixel(5, 20));
        assertEquals(Color.RED, background.getPixel(35, 20));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void galleryContentThatHasNoFilePathStillReachesTheCropScreen() throws Exception {
        // The file is shared through FileProvider, so the picked content Uri carries no plain file
        // path.
        File file = new File(app().getExternalFilesDir(null), "shared.png");
        save(quadrants(40, 40, Color.RED, Color.RED, Color.BLUE, Color.BLUE), file);
        TestSupport.freshFileProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = PROVIDER;
        info.grantUriPermissions = true;
        // Registers FileProvider with URI grants, so getUriForFile and the crop screen can resolve
        // the content Uri.
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        CropBackgroundActivity crop = pickFromGallery(openChangeBackground(), FileProvider.getUriForFile(app(), PROVIDER, file));
        Bitmap shown = ((CropImageView) crop.findViewById(R.id.crop_image_view)).getCroppedImage();
        // Red above blue shows that the picture arrived upright.
        assertEquals(Color.RED, shown.getPixel(20, 5));
        assertEquals(Color.BLUE, shown.getPixel(20, 35));
    }

    @Test
    public void backOnTheCropScreenCancelsAndLeavesTheEditorAsItWas() throws Exception {
        ChangeBackgroundActivity screen = openChangeBackground();
        // Kept so that object identity can be compared after the cancel.
        Drawable before = EditTShirtsActivity.shirtEditLayout.getBackground();
        CropBackgroundActivity crop = pickFromGallery(screen, quadrants(40, 40, Color.RED, Color.RED, Color.BLUE, Color.BLUE));
        crop.findViewById(R.id.back_iv).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        returnFromCrop(screen, crop);

        assertSame(before, EditTShirtsActivity.shirtEditLayout.getBackground());
        // A cancel leaves the change-background screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rotateTurnsAQuarterPerTapAndFourTapsRestoreThePicture() throws Exception {
        CropBackgroundActivity crop = pickFromGallery(openChangeBackground(), quadrants(40, 40, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW));
        CropImageView view = crop.findViewById(R.id.crop_image_view);
        // Colours a corner shows under clockwise quarter turns: top left goes red, blue, yellow,
        // green; top right trails one step, at (taps + 3) % 4, so it is green at 0 taps and red
        // after 1.
        int[] cornerTurns = {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN};
        // Taps run 0 to 5, so steps 4 and 5 check that four turns restore the picture and the
        // cycle carries on.
        for (int taps = 0; taps <= 5; taps++) {
            Bitmap shown = view.getCroppedImage();
            assertEquals("top left after " + taps, cornerTurns[taps % 4], shown.getPixel(2, 2));
            assertEquals("top right after " + taps, cornerTurns[(taps + 3) % 4], shown.getPixel(37, 2));
            crop.findViewById(R.id.rotate_iv).performClick();
        }
    }
}
