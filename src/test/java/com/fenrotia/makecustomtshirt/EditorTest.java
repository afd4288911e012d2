/*
 * Tests the t-shirt editor's stickers and logos, text stickers, curved text, saving and back
 * navigation, and supplies static helpers that the other test classes reuse. openEditor writes a
 * red 40x40 tshirt.png into imageDir, the place where a picked shirt is saved, before building the
 * editor. Gesture helpers dispatch made-up MotionEvents or clicks and then advance the main looper
 * by 100 ms so posted work runs. cell, newest and typeAndConfirm find views made by adapters, the
 * design layout and dialogs. openOwnImage, pickFromGallery and cropRequested walk the own-image
 * flow up to the crop request, which callers then complete by hand.
 */
package com.fenrotia.makecustomtshirt;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrotia.makecustomtshirt.Activities.CropBackgroundActivity;
import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.Activities.MainActivity;
import com.fenrotia.makecustomtshirt.Activities.PreviewActivity;
import com.fenrotia.makecustomtshirt.TextSticker.stickerview.TextStickerView;
import com.fenrotia.makecustomtshirt.Util.ColorSeekBar;
import com.fenrotia.makecustomtshirt.Util.CustomTextView;
import com.fenrotia.makecustomtshirt.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static com.fenrotia.makecustomtshirt.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's stickers and logos, text, curved text, save and back. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * A fresh editor is built for each test in setUp.
     */
    private EditTShirtsActivity editor;
    /**
     * The layout that holds every placed sticker and text, and that is saved as the design.
     */
    private RelativeLayout design;

    /**
     * Writes a solid PNG and returns the same File so calls can be nested; the parent directory
     * must already exist.
     */
    static File png(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static EditTShirtsActivity openEditor() throws Exception {
        // getDir creates imageDir when it is missing, so the shirt file can always be written.
        png(new File(new ContextWrapper(app()).getDir("imageDir", Context.MODE_PRIVATE), "tshirt.png"), 40, 40, Color.RED);
        return Robolectric.buildActivity(EditTShirtsActivity.class, new Intent(app(), EditTShirtsActivity.class)).setup().get();
    }

    static void idle() {
        // A 100 ms advance lets runnables and short delays posted by a gesture run before the next
        // step.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Coordinates are relative to the view; the event is recycled once dispatched.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * A drag is exactly three events, with a single MOVE that jumps straight to the end point.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static View cell(RecyclerView list, int position, int id) {
        // Idles first so the list is laid out and bound; an unbound position returns null here and
        // throws.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void touchColor(ColorSeekBar bar, int position) {
        // The bar is treated as 38 equal cells between one-thumb (10 dp) insets; with a 300 px bar
        // at density 1, cell 2's centre is 10 + 2.5 * 280 / 38 ≈ 28.4.
        float thumb = 10 * bar.getResources().getDisplayMetrics().density;
        touch(bar, MotionEvent.ACTION_DOWN, thumb + (position + 0.5F) * (bar.getWidth() - 2 * thumb) / 38, bar.getHeight() / 2F);
    }

    static void slide(View bar, int progress, int max) {
        // progress / max of the track between the paddings; with padding 16 on each side, width
        // 300 and 75 of 150, x = 16 + 75 * 268 / 150 = 150. Start and end are the same point, so
        // the drag acts as a press there.
        float x = bar.getPaddingLeft() + progress * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) max;
        drag(bar, x, bar.getHeight() / 2F, x, bar.getHeight() / 2F);
    }

    static Dialog typeAndConfirm(String text) {
        // Works on the dialog shown most recently, and returns it so callers can check whether it
        // stayed open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtaddtxt)).setText(text);
        click(dialog.findViewById(R.id.okbtn));
        return dialog;
    }

    static <T extends View> T newest(EditTShirtsActivity editor, Class<T> type) {
        ViewGroup design = editor.findViewById(R.id.relativeshirtedit);
        // The newest placed item is the design layout's last child.
        View child = design.getChildAt(design.getChildCount() - 1);
        assertTrue(type.isInstance(child));
        return type.cast(child);
    }

    static Intent openOwnImage(EditTShirtsActivity editor, int source) {
        // Position 0 of the asset row is the own-image card; source picks camera or gallery in its
        // dialog, and the returned intent is the one started for a result.
        click(cell(editor.findViewById(R.id.showassetsrecycler), 0, R.id.selectimgstickercard));
        click(ShadowDialog.getLatestDialog().findViewById(source));
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    static Intent cropRequested(EditTShirtsActivity editor) {
        // The next start for a result must be the crop screen.
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CropBackgroundActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    static Intent pickFromGallery(EditTShirtsActivity editor, int width, int height) throws Exception {
        Intent pick = openOwnImage(editor, R.id.fromgallaryimg);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File image = png(new File(editor.getCacheDir(), "pick.png"), width, height, Color.BLUE);
        // -1 is RESULT_OK; the picked file is a blue PNG of the requested size in the cache.
        shadowOf(editor).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(image)));
        return cropRequested(editor);
    }

    @Before
    public void setUp() throws Exception {
        editor = openEditor();
        design = editor.findViewById(R.id.relativeshirtedit);
    }

    @Test
    public void stickersAndLogosArePlacedMovedResizedRotatedDuplicatedAndDeleted() {
        click(editor.findViewById(R.id.addlogoimg));
        RecyclerView row = editor.findViewById(R.id.showassetsrecycler);
        // 61 logo items, and 92 sticker items once the sticker button switches the same row.
        assertEquals(61, row.getAdapter().getItemCount());
        click(editor.findViewById(R.id.addstickerimg));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(92, row.getAdapter().getItemCount());

        // Placing cell 2 (art str3) hides the row.
        click(cell(row, 2, R.id.card_view));
        StickerView sticker = newest(editor, StickerView.class);
        assertEquals(View.GONE, row.getVisibility());
        Bitmap expected = BitmapFactory.decodeResource(editor.getResources(), R.mipmap.str3);
        assertTrue(expected.sameAs(((BitmapDrawable) ((ImageView) sticker.findViewById(R.id.clipart)).getDrawable()).getBitmap()));

        // Dragging the body by (30, 20) moves the margins by the same amount from zero.
        drag(sticker, 100, 100, 130, 120);
        assertEquals(30, sticker.layoutParams.leftMargin);
        assertEquals(20, sticker.layoutParams.topMargin);

        int width = sticker.getWidth();
        // A (20, 20) drag on the scale handle widens the sticker by 40, twice the step.
        drag(sticker.findViewById(R.id.sacle), 0, 0, 20, 20);
        assertEquals(width + 40, sticker.getWidth());

        int[] origin = new int[2];
        design.getLocationOnScreen(origin);
        // Centre in screen coordinates is the design origin plus the margins plus half the size;
        // dragging from right of the centre to below it is a clockwise quarter turn, 90 degrees.
        float centerX = origin[0] + sticker.layoutParams.leftMargin + sticker.getWidth() / 2F;
        float centerY = origin[1] + sticker.layoutParams.topMargin + sticker.getHeight() / 2F;
        drag(sticker.findViewById(R.id.rotate), centerX + 100, centerY, centerX, centerY + 100);
        assertEquals(90, sticker.getRotation(), 0.5);
        // Turned a quarter, a sideways drag runs across the sticker and resizes it.
        width = sticker.getWidth();
        drag(sticker.findViewById(R.id.sacle), 0, 0, -20, 0);
        assertEquals(width + 40, sticker.getWidth(), 2);
        int height = sticker.getHeight();
        // v_scale adds only the drag length of 20 to the height, not twice it.
        drag(sticker.findViewById(R.id.v_scale), 0, 0, -20, 0);
        assertEquals(height + 20, sticker.getHeight(), 1);

        // Duplicates the sticker; the static imageStickers list counts the placed ones.
        click(sticker.findViewById(R.id.editoptions));
        StickerView copy = newest(editor, StickerView.class);
        assertTrue(copy != sticker);
        assertEquals(2, EditTShirtsActivity.imageStickers.size());
        click(copy.findViewById(R.id.del));
        assertNull(copy.getParent());
        assertEquals(1, EditTShirtsActivity.imageStickers.size());
    }

    @Test
    public void ownImageFromTheGalleryIsCroppedIntoAnImageSticker() throws Exception {
        click(editor.findViewById(R.id.addstickerimg));
        Intent cropIntent = pickFromGallery(editor, 60, 40);
        // The crop screen is built by hand from the requested intent, and its result is returned
        // to the editor manually.
        CropBackgroundActivity crop = Robolectric.buildActivity(CropBackgroundActivity.class, cropIntent).setup().get();
        click(crop.findViewById(R.id.done_iv));
        assertTrue(crop.isFinishing());
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        StickerView sticker = newest(editor, StickerView.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) sticker.findViewById(R.id.clipart)).getDrawable()).getBitmap();
        // With no crop change, done keeps the whole 60x40 picture.
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(30, 20));
    }

    @Test
    public void textIsAddedRefontedRecolouredEditedFlippedResizedAndDeleted() {
        click(editor.findViewById(R.id.addtextimg));
        // Empty text is refused with a toast and the dialog stays open; the same dialog then
        // accepts "Hello" and closes.
        Dialog dialog = typeAndConfirm("");
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        typeAndConfirm("Hello");
        assertFalse(dialog.isShowing());
        TextStickerView sticker = newest(editor, TextStickerView.class);
        assertEquals("Hello", sticker.textField.getText().toString());

        RecyclerView fonts = editor.findViewById(R.id.fontrecyclerview);
        assertEquals(24, fonts.getAdapter().getItemCount());
        // Positions count from 0, so cell 3 sets font4.
        click(cell(fonts, 3, R.id.fontcard_view));
        assertEquals(ResourcesCompat.getFont(editor, R.font.font4), sticker.textField.getTypeface());
        touchColor(editor.findViewById(R.id.color_seek_bar), 2);
        assertEquals(Color.RED, sticker.textField.getCurrentTextColor());

        // A touch-down on the edit button opens the dialog filled with the current text.
        touch(sticker.editButton, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("Hello", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtaddtxt)).getText().toString());
        typeAndConfirm("Bye");
        assertEquals("Bye", sticker.textField.getText().toString());

        click(sticker.flipButton);
        // The flip mirrors the text with a scale of -1 on x.
        assertEquals(-1, sticker.textField.getScaleX(), 0);

        int width = sticker.getWidth();
        float size = sticker.textField.getTextSize();
        // A (40, 40) drag widens the sticker by 80 and enlarges the text.
        drag(sticker.scaleButton, 0, 0, 40, 40);
        assertEquals(width + 80, sticker.getWidth());
        assertTrue(sticker.textField.getTextSize() > size);

        click(sticker.deleteButton);
        assertNull(sticker.getParent());
    }

    @Test
    public void curvedTextIsAddedRefontedRecolouredSizedCurvedEditedDraggedAndDeleted() {
        click(editor.findViewById(R.id.curvetextimg));
        Dialog dialog = typeAndConfirm("");
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        typeAndConfirm("Curve");
        CustomTextView text = newest(editor, CustomTextView.class);
        assertEquals("Curve", text.getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.addcurvetextlayout).getVisibility());

        click(cell(editor.findViewById(R.id.fontcurverecyclerview), 3, R.id.fontcard_view));
        assertEquals(ResourcesCompat.getFont(editor, R.font.font4), text.getTypeface());
        touchColor(editor.findViewById(R.id.curve_color_seek_bar), 2);
        assertEquals(Color.RED, text.getCurrentTextColor());

        SeekBar size = editor.findViewById(R.id.curve_textsize_seekbar);
        slide(size, 75, 150);
        // Text size in sp is 25 plus the progress; getProgress is used because a slide may not
        // land on exactly 75.
        assertEquals(25 + size.getProgress(), text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity, 0.01);
        View curve = editor.findViewById(R.id.curve_seekbar);
        slide(curve, 0, 120);
        int straight = text.getHeight();
        slide(curve, 120, 120);
        // Full curve (120 of 120) makes the text more than 10 px taller than straight.
        assertTrue(text.getHeight() > straight + 10);

        click(editor.findViewById(R.id.edit_curve_text));
        typeAndConfirm("Arc");
        assertEquals("Arc", text.getText().toString());

        drag(text, 10, 10, 40, 30);
        // Translation follows the drag of (30, 20).
        assertEquals(30, text.getTranslationX(), 0.5);
        assertEquals(20, text.getTranslationY(), 0.5);

        click(editor.findViewById(R.id.delete_curve_text));
        assertNull(text.getParent());
        // Deleting also removes the text from the static curveTexts list.
        assertFalse(EditTShirtsActivity.curveTexts.contains(text));
    }

    @Test
    public void doneSavesTheDesignAsPngAndOpensThePreview() {
        // An empty design shows a toast and starts nothing.
        click(editor.findViewById(R.id.donebtn));
        assertEquals("Edit t-shirt to save it", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        click(editor.findViewById(R.id.addstickerimg));
        click(cell(editor.findViewById(R.id.showassetsrecycler), 2, R.id.card_view));
        StickerView sticker = newest(editor, StickerView.class);
        click(editor.findViewById(R.id.donebtn));

        // The preview receives the saved file's path in its "uri" extra.
        String path = TestSupport.nextStarted(PreviewActivity.class).getStringExtra("uri");
        File saved = new File(path);
        assertEquals(editor.getExternalFilesDir("T Shirt Designer and Editor"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap image = BitmapFactory.decodeFile(path);
        assertEquals(design.getWidth(), image.getWidth());
        assertEquals(design.getHeight(), image.getHeight());
        // Near the bottom-right corner the design is expected red, matching the red shirt image
        // from openEditor.
        assertEquals(Color.RED, image.getPixel(design.getWidth() - 20, design.getHeight() - 20));
        Bitmap art = BitmapFactory.decodeResource(editor.getResources(), R.mipmap.str3);
        View clip = sticker.findViewById(R.id.clipart);
        // Sampling at 30 % across and down puts the point inside the art rather than on its edge.
        assertEquals(art.getPixel(art.getWidth() * 3 / 10, art.getHeight() * 3 / 10),
                image.getPixel(clip.getLeft() + clip.getWidth() * 3 / 10, clip.getTop() + clip.getHeight() * 3 / 10));
    }

    @Test
    public void backClosesThePanelsThenAsksAndReturnsToMain() {
        click(editor.findViewById(R.id.addstickerimg));
        // Back first closes the open asset row and leaves the editor running.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.showassetsrecycler).getVisibility());
        assertFalse(editor.isFinishing());

        click(editor.findViewById(R.id.backbtnedittshirt));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to go back without Editing ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming starts MainActivity and finishes the editor.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        TestSupport.nextStarted(MainActivity.class);
        assertTrue(editor.isFinishing());
    }
}
