/*
 * Checks editor rules that outlast a single action: each text sticker and curved text keeps its
 * font, colour, size and curve and restores them to the panel when touched again; the text fit
 * search; camera photos turned upright by EXIF orientation; and gallery pictures sampled and
 * scaled. The fixed 320x470 dp mdpi screen keeps the pixel sizes in the fit cases fixed. Each test
 * starts from a fresh editor made in setUp and uses EditorTest's gesture helpers.
 */
package com.fenrotia.makecustomtshirt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.TextSticker.stickerview.AutoResizeTextView;
import com.fenrotia.makecustomtshirt.TextSticker.stickerview.TextStickerView;
import com.fenrotia.makecustomtshirt.Util.ColorSeekBar;
import com.fenrotia.makecustomtshirt.Util.CustomTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.fenrotia.makecustomtshirt.EditorTest.cell;
import static com.fenrotia.makecustomtshirt.EditorTest.click;
import static com.fenrotia.makecustomtshirt.EditorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's rules: font and colour kept per text, the text fit search, photo orientation, sampling and fit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class EditorRulesTest {
    private EditTShirtsActivity editor;

    @Before
    public void setUp() throws Exception {
        editor = EditorTest.openEditor();
    }

    /**
     * Taps the tool, types and confirms the text, and returns the last child of the design layout
     * after asserting its type.
     */
    private <T extends View> T add(int tool, String text, Class<T> type) {
        click(editor.findViewById(tool));
        EditorTest.typeAndConfirm(text);
        return EditorTest.newest(editor, type);
    }

    /**
     * Taps font cell font in the given list, then colour cell color on the given bar.
     */
    private void style(int fonts, int font, int bar, int color) {
        click(cell(editor.findViewById(fonts), font, R.id.fontcard_view));
        EditorTest.touchColor(editor.findViewById(bar), color);
    }

    private void select(View text) {
        // Down and up at the centre, a tap that selects the text.
        touch(text, MotionEvent.ACTION_DOWN, text.getWidth() / 2F, text.getHeight() / 2F);
        touch(text, MotionEvent.ACTION_UP, text.getWidth() / 2F, text.getHeight() / 2F);
    }

    /**
     * A font counts as selected when its label is white; a colour counts as selected when the
     * bar's pixel at that cell's centre equals the pixel 0.6 thumb widths above it.
     */
    private void assertPanel(int fonts, int font, int bar, int color) {
        RecyclerView list = editor.findViewById(fonts);
        for (int position : new int[]{1, 2, 3}) {
            int label = ((TextView) cell(list, position, R.id.imgfont)).getCurrentTextColor();
            assertEquals(position == font, label == Color.WHITE);
        }
        ColorSeekBar colors = editor.findViewById(bar);
        Bitmap drawn = Bitmap.createBitmap(colors.getWidth(), colors.getHeight(), Bitmap.Config.ARGB_8888);
        colors.draw(new Canvas(drawn));
        float thumb = 10 * colors.getResources().getDisplayMetrics().density;
        for (int position : new int[]{5, 12}) {
            // Same cell geometry as touchColor: 38 cells between one-thumb insets; for a 300 px
            // bar and a 10 px thumb, cell 5 gives 10 + 5.5 * 280 / 38 ≈ 50.5, cast to 50.
            int x = (int) (thumb + (position + 0.5F) * (colors.getWidth() - 2 * thumb) / 38);
            int y = colors.getHeight() / 2;
            assertEquals(position == color, drawn.getPixel(x, y) == drawn.getPixel(x, y - (int) (thumb * 0.6F)));
        }
    }

    @Test
    public void eachTextKeepsItsFontAndColourAndRestoresThemWhenTouched() {
        TextStickerView first = add(R.id.addtextimg, "One", TextStickerView.class);
        style(R.id.fontrecyclerview, 3, R.id.color_seek_bar, 5);
        TextStickerView second = add(R.id.addtextimg, "Two", TextStickerView.class);
        style(R.id.fontrecyclerview, 2, R.id.color_seek_bar, 12);
        select(first);
        assertPanel(R.id.fontrecyclerview, 3, R.id.color_seek_bar, 5);
        select(second);
        assertPanel(R.id.fontrecyclerview, 2, R.id.color_seek_bar, 12);

        SeekBar size = editor.findViewById(R.id.curve_textsize_seekbar);
        SeekBar curve = editor.findViewById(R.id.curve_seekbar);
        CustomTextView arc = add(R.id.curvetextimg, "Arc", CustomTextView.class);
        style(R.id.fontcurverecyclerview, 1, R.id.curve_color_seek_bar, 12);
        EditorTest.slide(size, 40, 150);
        EditorTest.slide(curve, 90, 120);
        int arcSize = size.getProgress();
        int arcCurve = curve.getProgress();
        add(R.id.curvetextimg, "Bow", CustomTextView.class);
        style(R.id.fontcurverecyclerview, 3, R.id.curve_color_seek_bar, 5);
        EditorTest.slide(size, 120, 150);
        EditorTest.slide(curve, 10, 120);
        // Shows that the second curved text really moved both bars, so that the later restore
        // check is meaningful.
        assertNotEquals(arcSize, size.getProgress());
        assertNotEquals(arcCurve, curve.getProgress());
        select(arc);
        assertPanel(R.id.fontcurverecyclerview, 1, R.id.curve_color_seek_bar, 12);
        assertEquals(arcSize, size.getProgress());
        assertEquals(arcCurve, curve.getProgress());
    }

    @Test
    public void textFitsAtTheLargestSizeThatFitsItsBox() {
        TextStickerView sticker = add(R.id.addtextimg, "Fit me", TextStickerView.class);
        // After a drag on the scale handle, the text must sit below its base size at the largest
        // size the tester accepts: a negative result for size and a positive one for size + 1.
        EditorTest.drag(sticker.scaleButton, 0, 0, 30, 10);
        AutoResizeTextView text = sticker.textField;
        int size = (int) text.getTextSize();
        assertTrue(size < text.baseTextSize);
        RectF box = new RectF(text.textBounds);
        assertTrue(text.sizeTester.testTextSize(size, box) < 0);
        assertTrue(text.sizeTester.testTextSize(size + 1, box) > 0);

        for (int largest : new int[]{12, 37, 99}) {
            // Over 12 to 100, a tester returning -1 while a size fits yields the largest fitting
            // size, including the lower bound 12; an exact 0 returns that size, here 50.
            assertEquals(largest, AutoResizeTextView.binarySearch(12, 100, (s, space) -> s <= largest ? -1 : 1, box));
        }
        assertEquals(50, AutoResizeTextView.binarySearch(12, 100, (s, space) -> Integer.compare(s, 50), box));
    }

    /**
     * Writes a 40x20 JPEG, red on the left 20 px and blue on the right, to the file the capture
     * intent named, stamps the EXIF orientation, answers with RESULT_OK (-1), and returns the
     * bitmap the editor prepared for cropping.
     */
    private Bitmap cameraPhoto(int orientation) throws Exception {
        Intent capture = EditorTest.openOwnImage(editor, R.id.fromcamarimg);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's last segment names the file inside the public Pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 20, 20);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        shadowOf(editor).receiveResult(capture, -1, null);
        EditorTest.cropRequested(editor);
        return EditTShirtsActivity.pendingBitmap;
    }

    private static void assertRedAt(Bitmap bitmap, int width, int height, int x, int y) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // JPEG is lossy, so red is checked with thresholds rather than exact equality.
        assertTrue(Color.red(bitmap.getPixel(x, y)) > 200 && Color.blue(bitmap.getPixel(x, y)) < 60);
    }

    @Test
    public void cameraPhotoIsTurnedUprightByItsExifOrientation() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Makes the parent of Pictures the external storage root, so Pictures lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        TestSupport.freshFileProvider();
        click(editor.findViewById(R.id.addstickerimg));
        assertRedAt(cameraPhoto(ExifInterface.ORIENTATION_NORMAL), 40, 20, 5, 10);
        // A 90-degree turn gives 20x40 with red on top, 180 puts red on the right, and 270 puts it
        // at the bottom.
        assertRedAt(cameraPhoto(ExifInterface.ORIENTATION_ROTATE_90), 20, 40, 10, 5);
        assertRedAt(cameraPhoto(ExifInterface.ORIENTATION_ROTATE_180), 40, 20, 35, 10);
        assertRedAt(cameraPhoto(ExifInterface.ORIENTATION_ROTATE_270), 20, 40, 10, 35);
    }

    @Test
    public void pickedImageIsSampledThenScaledToFitTheScreen() throws Exception {
        click(editor.findViewById(R.id.addstickerimg));
        // Each case is input width and height, then expected width and height; for example
        // 1920x960 becomes 320x160 and 500x2000 becomes 125x500, and only 100x60 keeps its own
        // size.
        int[][] cases = {{1920, 960, 320, 160}, {1200, 900, 376, 282}, {500, 2000, 125, 500},
                {600, 1000, 272, 453}, {900, 900, 272, 272}, {300, 300, 272, 272}, {100, 60, 100, 60}};
        for (int[] c : cases) {
            EditorTest.pickFromGallery(editor, c[0], c[1]);
            Bitmap picked = EditTShirtsActivity.pendingBitmap;
            assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3], picked.getWidth() + "x" + picked.getHeight());
        }
    }
}
