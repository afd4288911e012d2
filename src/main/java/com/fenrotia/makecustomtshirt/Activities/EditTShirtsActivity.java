/*
 * Runs the t-shirt design screen. A shirt image from the app's private storage sits over a
 * background chosen by the caller, and the user stacks image stickers, text stickers and curved
 * text views on shirtEditLayout. Tool buttons open an asset strip, a text dialog or another
 * activity. Picked images and typed text become views added to the layout, and each is recorded as
 * the current item in public static fields shared with the adapters and the touch listener. Camera
 * and gallery images are oriented and passed through CropBackgroundActivity before they become
 * stickers. Saving hides the stickers' edit handles, writes the layout to a PNG and opens
 * PreviewActivity.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fenrotia.makecustomtshirt.R;
import com.fenrotia.makecustomtshirt.R.font;
import com.fenrotia.makecustomtshirt.R.mipmap;
import com.fenrotia.makecustomtshirt.TextSticker.stickerview.TextStickerView;
import com.fenrotia.makecustomtshirt.Util.AssetItem;
import com.fenrotia.makecustomtshirt.Util.BitmapUtils;
import com.fenrotia.makecustomtshirt.Util.ClickHandler;
import com.fenrotia.makecustomtshirt.Util.ColorSeekBar;
import com.fenrotia.makecustomtshirt.Util.CustomTextView;
import com.fenrotia.makecustomtshirt.Util.FontItem;
import com.fenrotia.makecustomtshirt.gesture.AngleTracker;
import com.fenrotia.makecustomtshirt.gesture.MultiTouchDetector;
import com.fenrotia.makecustomtshirt.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Most UI state lives in public static fields that onCreate assigns, so every handler, adapter and
 * the touch listener assume onCreate has already run. A second instance overwrites the fields, and
 * from then on they point at that instance's views.
 */
public class EditTShirtsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used as the Toast context by saveDesign and the done button.
     */
    public static EditTShirtsActivity instance;
    /**
     * The newest image sticker, set both when an asset cell is tapped and when a cropped photo
     * comes back with request 300.
     */
    public static StickerView currentImageSticker;
    /**
     * Every image sticker added to the layout, in insertion order. The done button, a tap on the
     * shirt area and a touch on curved text walk this list to hide each sticker's handles.
     */
    public static ArrayList<StickerView> imageStickers;
    // Item lists and adapters
    private ArrayList<FontItem> fontItems;
    private AssetAdapter assetAdapter;
    /**
     * Adapter positions follow this order. The cell at position 0 also shows the camera/gallery
     * pick card, so whichever image is first shares its cell with that card.
     */
    private final int[] stickerImageIds = new int[]{mipmap.str1, mipmap.str2, mipmap.str3, mipmap.str4, mipmap.str5, mipmap.str6, mipmap.str7, mipmap.str8, mipmap.str9, mipmap.str10, mipmap.str11, mipmap.str12, mipmap.str13, mipmap.str14, mipmap.str15, mipmap.str16, mipmap.str17, mipmap.str18, mipmap.str19, mipmap.str20, mipmap.str21, mipmap.str22, mipmap.str23, mipmap.str24, mipmap.str25, mipmap.str26, mipmap.str27, mipmap.str28, mipmap.str29, mipmap.str30, mipmap.str31, mipmap.str32, mipmap.str33, mipmap.str34, mipmap.str35, mipmap.str36, mipmap.str37, mipmap.str38, mipmap.str39, mipmap.str40, mipmap.str41, mipmap.str42, mipmap.str43, mipmap.str44, mipmap.str45, mipmap.str46, mipmap.str47, mipmap.str48, mipmap.str49, mipmap.str50, mipmap.str51, mipmap.str52, mipmap.str53, mipmap.str54, mipmap.str55, mipmap.str56, mipmap.str57, mipmap.str58, mipmap.str59, mipmap.str60, mipmap.str61, mipmap.str62, mipmap.str63, mipmap.str64, mipmap.str65, mipmap.str66, mipmap.str67, mipmap.str68, mipmap.str69, mipmap.str70, mipmap.str71, mipmap.str72, mipmap.str73, mipmap.str74, mipmap.str75, mipmap.str76, mipmap.str77, mipmap.str78, mipmap.str79, mipmap.str80, mipmap.str81, mipmap.str82, mipmap.str83, mipmap.str84, mipmap.str85, mipmap.str86, mipmap.str87, mipmap.str88, mipmap.str89, mipmap.str90, mipmap.str91, mipmap.str92};
    private final int[] logoImageIds = new int[]{mipmap.lg1, mipmap.lg2, mipmap.lg3, mipmap.lg4, mipmap.lg5, mipmap.lg6, mipmap.lg7, mipmap.lg8, mipmap.lg9, mipmap.lg10, mipmap.lg11, mipmap.lg12, mipmap.lg13, mipmap.lg14, mipmap.lg15, mipmap.lg16, mipmap.lg17, mipmap.lg18, mipmap.lg19, mipmap.lg20, mipmap.lg21, mipmap.lg22, mipmap.lg23, mipmap.lg24, mipmap.lg25, mipmap.lg26, mipmap.lg27, mipmap.lg28, mipmap.lg29, mipmap.lg30, mipmap.lg31, mipmap.lg32, mipmap.lg33, mipmap.lg34, mipmap.lg35, mipmap.lg36, mipmap.lg37, mipmap.lg38, mipmap.lg39, mipmap.lg40, mipmap.lg41, mipmap.lg42, mipmap.lg43, mipmap.lg44, mipmap.lg45, mipmap.lg46, mipmap.lg47, mipmap.lg48, mipmap.lg49, mipmap.lg50, mipmap.lg51, mipmap.lg52, mipmap.lg53, mipmap.lg54, mipmap.lg55, mipmap.lg56, mipmap.lg57, mipmap.lg58, mipmap.lg59, mipmap.lg60, mipmap.lg61};
    /**
     * A text item stores the index of its font in this array as its selected font, and the font
     * strips highlight by index. Reordering the array changes which font a stored index refers to.
     */
    private final int[] fontIds = new int[]{font.font1, font.font2, font.font3, font.font4, font.font5, font.font7, font.font8, font.font9, font.font10, font.font11, font.font12, font.font13, font.font14, font.font15, font.font16, font.font17, font.font18, font.font19, font.font20, font.font21, font.font22, font.font23, font.font24, font.font25};
    /**
     * onCreate replaces this with the "background" intent extra. Only the values "background" and
     * "color" change the layout's background.
     */
    String backgroundType = "hello";
    /**
     * Any tool button sets this flag. The done button refuses to save and shows a toast while it
     * is still false.
     */
    public boolean hasEdits = false;
    /**
     * Holds the PNG written by the most recent saveDesign call; its absolute path is passed to
     * PreviewActivity.
     */
    File savedFile;
    /**
     * Holds a code from getExifRotation: -1 means leave the image as is, 1 and 2 mean mirror
     * horizontally or vertically, and any other value is a rotation in degrees.
     */
    int exifOrientation = -1;
    String adLogTag = "Full_ads";
    /**
     * Links the camera temp file created in showBackgroundPicker with the one read back in
     * onActivityResult. Both places build the same name, "temp" plus this value plus ".jpg", in
     * the public Pictures folder.
     */
    String tempTimestamp;
    private InterstitialAd fullScreenAd;
    /**
     * onBackPressed reads this flag to choose between closing an open panel and asking to leave
     * the screen. Tool clicks set it to true, and closing panels through the back key sets it to
     * false.
     */
    boolean editingMode = true;
    ImageView editCurveTextButton;
    ImageView deleteCurveTextButton;
    /**
     * These toolbar views are public static so the adapters and DragTouchListener can swap the
     * pressed and unpressed icons. Each handler resets all five tool icons and sets only the
     * active tool to its pressed image.
     */
    public static ImageView backButton;
    public static ImageView changeShirtButton;
    public static ImageView shirtPreview;
    public static ImageView addStickerButton;
    public static ImageView addLogoButton;
    public static ImageView addTextButton;
    public static ImageView curveTextButton;
    public static ImageView changeBgButton;
    public static ImageView doneButton;
    public static ImageView closeAssetButton;
    public static ImageView closeFontButton;
    public static RecyclerView assetsRecycler;
    public static RecyclerView fontRecycler;
    public static StickerFontAdapter stickerFontAdapter;
    /**
     * 9999 matches no adapter position, so no font cell is highlighted until a text item is added
     * or a font is tapped.
     */
    public static int selectedStickerFont = 9999;
    public static TextStickerView currentSticker;
    public static ArrayList<TextStickerView> stickers;
    public static ColorSeekBar colorSeekBar;
    public static LinearLayout addTextLayout;
    public static RelativeLayout shirtEditLayout;
    /**
     * Holds the gallery or camera image after orientation is applied. It is assigned right before
     * CropBackgroundActivity is started with request 300.
     */
    public static Bitmap pendingBitmap;
    public static CustomTextView currentCurveText;
    public static ArrayList<CustomTextView> curveTexts;
    public static LinearLayout curveTextLayout;
    public static RecyclerView curveFontRecycler;
    public static ColorSeekBar curveColorSeekBar;
    public static FontAdapter curveFontAdapter;
    public static SeekBar curveTextSizeSeekBar;
    public static SeekBar curveSeekBar;
    /**
     * Uses the same 9999 sentinel as selectedStickerFont, here for the curved-text font strip.
     */
    public static int selectedCurveFont = 9999;
    /**
     * Set to true when the shirt picker is opened over this screen. It is cleared when leaving
     * through a back confirmation or when saving.
     */
    public static boolean openingShirtSelector = false;

    /**
     * Hides every open panel before the text dialog appears, so only one tool is active at a time.
     * It then marks the text tool as pressed and the other four as unpressed.
     */
    private void onAddTextClick(View view) {
        this.editingMode = true;
        this.hasEdits = true;
        closeAssetButton.setVisibility(View.GONE);
        addTextLayout.setVisibility(View.GONE);
        curveTextLayout.setVisibility(View.GONE);
        closeFontButton.setVisibility(View.GONE);
        showAddTextDialog();
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_press);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);
    }

    /**
     * toggleSoftInput flips the keyboard's visibility, which hides the keyboard that
     * showCurveTextDialog forced open. The dialog is dismissed and every tool icon goes back to
     * unpressed.
     */
    private void onCurveDialogClose(Dialog dialogCurveText, View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        dialogCurveText.dismiss();
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);
    }

    /**
     * The curve font list is rebuilt before the text is checked, because addCurveText reads
     * fontItems.get(0) and fontItems stays null until a font list has been built. The close-font
     * button is shown even when the text is empty, and the dialog then stays open.
     */
    private void onCurveDialogConfirm(EditText edtCurveText, Dialog dialogCurveText, View view) {
        closeFontButton.setVisibility(View.VISIBLE);
        setupCurveFontList();
        String curveText = edtCurveText.getText().toString();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // Only the exact empty string is rejected here, so text made only of spaces is accepted.
        // The edit dialog in onCreate trims before it checks.
        if (!curveText.equals("")) {
            dialogCurveText.dismiss();
            curveTextLayout.setVisibility(View.VISIBLE);
            // Index 0 is set before the adapter refreshes so the first cell is highlighted, which
            // matches the font 0 that addCurveText applies.
            selectedCurveFont = 0;
            curveFontAdapter.notifyDataSetChanged();
            addCurveText(curveText);
            curveColorSeekBar.setBarPositions(1, 0);
        } else {
            Toast.makeText(this, "Please enter text", Toast.LENGTH_SHORT).show();
        }
    }

    private void onTextDialogClose(Dialog dialogText, View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        dialogText.dismiss();
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);
    }

    /**
     * Follows the same order as onCurveDialogConfirm, but for straight text. setupTextFontList
     * fills fontItems and builds a new StickerFontAdapter before addTextSticker needs
     * fontItems.get(0).
     */
    private void onTextDialogConfirm(EditText edtAddText, Dialog dialogText, View view) {
        closeFontButton.setVisibility(View.VISIBLE);
        setupTextFontList();
        String textToAdd = edtAddText.getText().toString();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        if (!textToAdd.equals("")) {
            dialogText.dismiss();
            addTextLayout.setVisibility(View.VISIBLE);
            // Resetting the highlight to 0 before notifyDataSetChanged keeps the strip in step
            // with the first font given to the new sticker.
            selectedStickerFont = 0;
            stickerFontAdapter.notifyDataSetChanged();
            addTextSticker(textToAdd);
            colorSeekBar.setBarPositions(1, 0);
        } else {
            Toast.makeText(this, "Please enter text", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the interstitial asynchronously with the ad unit id from resources. fullScreenAd is
     * replaced on success and set to null on failure, so a null value means no ad is ready.
     */
    private void loadFullScreenAd() {
        AdRequest adRequest = (new AdRequest.Builder()).build();
        InterstitialAd.load(this, this.getString(R.string.full_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(EditTShirtsActivity.this.adLogTag, loadAdError.getMessage());
                EditTShirtsActivity.this.fullScreenAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd admob) {
                EditTShirtsActivity.this.fullScreenAd = admob;
                Log.i(EditTShirtsActivity.this.adLogTag, "onAdLoaded");
            }
        });
    }

    public static int readExifOrientation(String exifOrientationPath) {
        int outputOrientation = 0;

        try {
            ExifInterface exif = new ExifInterface(exifOrientationPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputOrientation;
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering, or null for a null source.
     * createBitmap sizes the result to the rotated bounds, so a 400x300 source turned 90 degrees
     * comes back as 300x400.
     */
    static Bitmap rotateBitmap(Bitmap source, float angle) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Renders shirtEditLayout exactly as it is drawn, stickers included, so callers must hide the
     * edit handles first, as the done button does. Any exception during file creation or writing
     * is only printed, and then no toast appears and no preview opens.
     */
    private void saveDesign() {
        // With the drawing cache enabled, getDrawingCache returns a bitmap of the layout's current
        // drawing.
        shirtEditLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = shirtEditLayout.getDrawingCache();
        File file;
        // Above Q (API 30 and later) the file goes to the app-specific external folder. On older
        // releases it goes to a folder of the same name at the root of shared external storage.
        // mkdirs is called in both cases so the folder exists before the file is created.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            file = this.getExternalFilesDir("T Shirt Designer and Editor");
            file.mkdirs();
        } else {
            String root = Environment.getExternalStorageDirectory().toString();
            file = new File(root + "/T Shirt Designer and Editor");
            file.mkdirs();
        }

        String savedfileName = "T Shirt Designer and Editor";
        // The millisecond timestamp gives each save its own name, for example "T Shirt Designer
        // and Editor_" followed by the current millis and ".png".
        this.savedFile = new File(file.getAbsolutePath(), savedfileName + "_" + System.currentTimeMillis() + ".png");
        if (this.savedFile.exists()) {
            this.savedFile.delete();
        }

        try {
            if (!this.savedFile.exists()) {
                this.savedFile.createNewFile();
            }

            try (FileOutputStream fileOutputStream = new FileOutputStream(this.savedFile)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                // try-with-resources closes the stream even when compress fails.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }
            Toast.makeText(instance, "T-Shirt saved", Toast.LENGTH_SHORT).show();
            // Asks the media scanner to index the new file so it shows up in gallery apps. No
            // completion callback is given.
            MediaScannerConnection.scanFile(this, new String[]{this.savedFile.getAbsolutePath()}, new String[]{"image/*"}, null);
            // PreviewActivity receives the absolute file path under the extra key "uri".
            Intent designIntent = new Intent(this, PreviewActivity.class);
            designIntent.putExtra("uri", this.savedFile.getAbsolutePath());
            this.startActivity(designIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a curved text view at size 25 in font 0, centers it in shirtEditLayout and makes it
     * the current curved text. Each view gets its own DragTouchListener, and touching it later
     * makes it current again and refreshes the curve controls.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addCurveText(String text) {
        currentCurveText = new CustomTextView(this);
        currentCurveText.setCurvedText(text);
        currentCurveText.setTextColor(Color.BLACK);
        currentCurveText.setGravity(Gravity.CENTER);
        curveTexts.add(currentCurveText);
        currentCurveText.setOnTouchListener(new DragTouchListener(this));
        shirtEditLayout.addView(currentCurveText);
        currentCurveText.setTextSize(25.0F);
        // This depends on fontItems having been built by setupCurveFontList; the confirm handler
        // calls that first.
        Typeface typeface = ResourcesCompat.getFont(this, fontItems.get(0).getFontId());
        currentCurveText.setTypeface(typeface);
        currentCurveText.setSelectedfont(0);
        selectedCurveFont = 0;
        // The wrap-content params centered in the parent are set after addView, so the new text
        // first appears in the middle of the shirt area. Dragging then moves it only through
        // translation.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        currentCurveText.setLayoutParams(layoutParams);
    }

    /**
     * Caps image size for display. A wide image is limited in height, and a tall or square image
     * is limited in width, keeping the aspect ratio. Returns the source unchanged when it is
     * already small enough, and null for null.
     */
    public static Bitmap scaleBitmapToFit(Bitmap source, int screenWidth, int screenHeight) {
        if (source == null) {
            return null;
        } else if (source.getWidth() > source.getHeight()) {
            // For example, a 2000-pixel-high screen gives min(1200, 870) = 870. A 2000x1500 source
            // is then scaled to 2000*870/1500 = 1160 wide by 870 high.
            int maxHeight = Math.min((int) (screenHeight * 0.6), 870);
            if (source.getHeight() > maxHeight) {
                int scaledWidth = source.getWidth() * maxHeight / source.getHeight();
                return Bitmap.createScaledBitmap(source, scaledWidth, maxHeight, true);
            } else {
                return source;
            }
        } else {
            // For example, a 1080-pixel-wide screen gives min(918, 870) = 870. A 1500x2000 source
            // is then scaled to 870 wide by 2000*870/1500 = 1160 high.
            int maxWidth = Math.min((int) (screenWidth * 0.85), 870);
            if (source.getWidth() > maxWidth) {
                int scaledHeight = source.getHeight() * maxWidth / source.getWidth();
                return Bitmap.createScaledBitmap(source, maxWidth, scaledHeight, true);
            } else {
                return source;
            }
        }
    }

    /**
     * Adds a black text sticker in the first font and records it as currentSticker and in
     * stickers. Like addCurveText, it relies on fontItems having been built first, here by
     * setupTextFontList. refitText runs after the typeface is set so the text is measured with the
     * new font.
     */
    private void addTextSticker(String text) {
        currentSticker = new TextStickerView(this);
        currentSticker.setText(text);
        currentSticker.setColorText(Color.BLACK);
        stickers.add(currentSticker);
        shirtEditLayout.addView(currentSticker);
        Typeface typeface = ResourcesCompat.getFont(this, fontItems.get(0).getFontId());

        currentSticker.textField.setTypeface(typeface);
        currentSticker.textField.refitText();
        currentSticker.setSelectedfont(0);
        selectedStickerFont = 0;
        // Synthetic move event so the new sticker lays itself out and becomes selected
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100L, MotionEvent.ACTION_MOVE, 0.0F, 0.0F, 0);
        currentSticker.dispatchTouchEvent(motionEvent);
    }

    /**
     * Hides the asset strip, then shows a no-title, transparent, non-cancelable dialog for the
     * curved text. Because it cannot be cancelled, only its close and OK buttons dismiss it, and
     * both also toggle the keyboard back.
     */
    private void showCurveTextDialog() {
        assetsRecycler.setVisibility(View.GONE);
        Dialog curveDialog = new Dialog(this);
        curveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        curveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        curveDialog.setContentView(R.layout.addtext_curve_layout);
        curveDialog.setCancelable(false);
        ImageView btnOkCurve = curveDialog.findViewById(R.id.okbtn);
        EditText edtCurveText = curveDialog.findViewById(R.id.edtaddtxt);
        edtCurveText.requestFocus();
        ImageView btnCloseCurve = curveDialog.findViewById(R.id.imgcloseaddtxt);
        btnCloseCurve.setOnClickListener(v -> this.onCurveDialogClose(curveDialog, v));
        btnOkCurve.setOnClickListener(v -> this.onCurveDialogConfirm(edtCurveText, curveDialog, v));
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(shirtEditLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        WindowManager.LayoutParams dialogWindow = curveDialog.getWindow().getAttributes();
        // 0.9 dims the screen behind the dialog almost completely.
        dialogWindow.dimAmount = 0.9F;
        curveDialog.getWindow().setAttributes(dialogWindow);
        curveDialog.show();
    }

    private void openChangeBackgroundActivity() {
        Intent changeBackIntent = new Intent(EditTShirtsActivity.this, ChangeBackgroundActivity.class);
        startActivity(changeBackIntent);
    }

    /**
     * Shows the logo strip. It builds a fresh item list and a new AssetAdapter on every call, so
     * the strip always starts scrolled to the beginning.
     */
    private void showLogoAssets() {
        assetsRecycler.setVisibility(View.VISIBLE);
        assetItems = buildLogoItems();
        assetAdapter = new AssetAdapter(this, assetItems);
        assetsRecycler.setAdapter(assetAdapter);
        assetsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void showStickerAssets() {
        assetsRecycler.setVisibility(View.VISIBLE);
        assetItems = buildStickerItems();
        assetAdapter = new AssetAdapter(this, assetItems);
        assetsRecycler.setAdapter(assetAdapter);
        assetsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private ArrayList<AssetItem> assetItems;

    /**
     * Builds a new font item list and adapter each time, and replaces fontItems, which the sticker
     * font strip also uses.
     */
    private void setupCurveFontList() {
        fontItems = buildFontItems();
        curveFontAdapter = new FontAdapter(this, fontItems);
        curveFontRecycler.setAdapter(curveFontAdapter);
        curveFontRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void showAddTextDialog() {
        assetsRecycler.setVisibility(View.GONE);
        Dialog textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        textDialog.setContentView(R.layout.addtext_layout);
        textDialog.setCancelable(false);
        ImageView btnOkText = textDialog.findViewById(R.id.okbtn);
        EditText edtAddText = textDialog.findViewById(R.id.edtaddtxt);
        edtAddText.requestFocus();
        ImageView btnCloseText = textDialog.findViewById(R.id.imgcloseaddtxt);
        btnCloseText.setOnClickListener(v -> this.onTextDialogClose(textDialog, v));
        btnOkText.setOnClickListener(v -> this.onTextDialogConfirm(edtAddText, textDialog, v));
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(shirtEditLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        WindowManager.LayoutParams dialogWindow = textDialog.getWindow().getAttributes();
        dialogWindow.dimAmount = 0.9F;
        textDialog.getWindow().setAttributes(dialogWindow);
        textDialog.show();
    }

    /**
     * Decodes the picked image from the content URI in two passes. The first pass reads only the
     * size. The second pass decodes with a sample size chosen so the image is about the screen's
     * size. Any failure, including a missing URI or a stream that cannot be opened, returns null.
     */
    public static Bitmap decodeSampledBitmap(Context context, Intent data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight and returns no
        // pixels.
        options.inJustDecodeBounds = true;
        int inSampleSize;

        try {
            InputStream in = context.getContentResolver().openInputStream(data.getData());
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            inSampleSize = 1;
            // For example, a 4000x3000 photo with a 1080 width gives 4000/1080 = 3. The decoder
            // uses only powers of two and rounds down, so it decodes at 2, giving 2000x1500.
            // Square images also take this branch.
            if (imageWidth >= imageHeight && imageWidth > width) {
                inSampleSize = imageWidth / width;
            }

            // The sample size is 2 raised to the rounded log base 0.5 of the ratio. For example,
            // 3000x4000 with a 1920 height gives a ratio of 0.48. log(0.48)/log(0.5) is about
            // 1.06, which rounds to 1, so the sample size is 2 and the decode is 1500x2000.
            if (imageHeight > imageWidth && imageHeight > height) {
                double ratio = (double) height / imageHeight;

                try {
                    inSampleSize = (int) Math.pow(2.0D, (int) Math.round(Math.log(ratio) / Math.log(0.5D)));
                } catch (Exception e) {
                    return null;
                }
            }

            // Fresh Options clear inJustDecodeBounds, and the stream is reopened because the
            // bounds pass has already consumed the first one.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            in = context.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }

            return bitmap;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Decodes the gallery image at screen size and then scales it with scaleBitmapToFit. It next
     * looks up a file path, using the MediaStore path first and the URI path as a fallback, for
     * the orientation step. Any exception in that step leaves the scaled bitmap as it was. Returns
     * null when decoding fails.
     */
    @SuppressLint({"NewApi"})
    private Bitmap loadBitmapFromIntent(Intent data) {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        Bitmap bitmap = decodeSampledBitmap(this, data, screenWidth, screenHeight);
        bitmap = scaleBitmapToFit(bitmap, screenWidth, screenHeight);
        if (bitmap != null) {
            try {
                Uri uri = data.getData();
                String path = getPathFromUri(uri);
                if (path == null) {
                    path = uri.getPath();
                }

                if (path != null) {
                    int rotation = readExifOrientation(path);
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Mirrors through a negative scale: horizontal true gives scaleX -1, and vertical true gives
     * scaleY -1. createBitmap maps the result back to positive coordinates, so the size stays the
     * same. Returns null for a null source.
     */
    static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        float scaleX = horizontal ? -1.0F : 1.0F;
        float scaleY = vertical ? -1.0F : 1.0F;
        matrix.preScale(scaleX, scaleY);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Builds a new StickerFontAdapter over a fresh list. It also replaces fontItems, which
     * addTextSticker reads.
     */
    private void setupTextFontList() {
        fontItems = buildFontItems();
        stickerFontAdapter = new StickerFontAdapter(this, fontItems);
        fontRecycler.setAdapter(stickerFontAdapter);
        fontRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Compares the full display height with the app's usable height. For example, a 1920 real
     * height and 1794 usable gives 126. Any other case gives 0.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    /**
     * Wraps each font resource id in a FontItem, keeping the order of fontIds so list positions
     * match indexes into that array.
     */
    private ArrayList<FontItem> buildFontItems() {
        ArrayList<FontItem> items = new ArrayList<>();

        for (int i = 0; i < this.fontIds.length; ++i) {
            FontItem item = new FontItem();
            item.setFontId(this.fontIds[i]);
            items.add(item);
        }

        return items;
    }

    /**
     * Offers camera or gallery as the source of an image sticker. Both choices dismiss the dialog
     * and start an activity for a result that onActivityResult picks up. The close button only
     * dismisses the dialog.
     */
    private void showBackgroundPicker() {
        Dialog pickDialog = new Dialog(this);
        pickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pickDialog.setContentView(R.layout.custombackground_layout);
        LinearLayout cameraButton = pickDialog.findViewById(R.id.fromcamarimg);
        LinearLayout galleryButton = pickDialog.findViewById(R.id.fromgallaryimg);
        ImageView closeButton = pickDialog.findViewById(R.id.clostcustomimg);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDialog.dismiss();
                // Sets MainActivity's skip flag before handing off to another app.
                MainActivity.skipNextAppOpenAd = true;
                // The timestamp is kept in a field so onActivityResult can rebuild the same temp
                // file name after the camera returns.
                tempTimestamp = String.valueOf(System.currentTimeMillis());
                File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + tempTimestamp + ".jpg");

                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes to the file through a FileProvider URI.
                Uri photoUri = FileProvider.getUriForFile(EditTShirtsActivity.this, EditTShirtsActivity.this.getPackageName() + ".provider", tempFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Grants the camera app read access to the content URI; EXTRA_OUTPUT names the
                // file the camera app writes the photo to.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Request code 10 sends the result to the camera branch of onActivityResult.
                EditTShirtsActivity.this.startActivityForResult(cameraIntent, 10);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDialog.dismiss();
                MainActivity.skipNextAppOpenAd = true;
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 3 sends the chosen image to the gallery branch of onActivityResult.
                EditTShirtsActivity.this.startActivityForResult(galleryIntent, 3);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDialog.dismiss();
            }
        });
        WindowManager.LayoutParams dialogWindow = pickDialog.getWindow().getAttributes();
        dialogWindow.dimAmount = 0.9F;
        pickDialog.getWindow().setAttributes(dialogWindow);
        pickDialog.show();
    }

    /**
     * Same construction as buildStickerItems, but over logoImageIds.
     */
    private ArrayList<AssetItem> buildLogoItems() {
        ArrayList<AssetItem> items = new ArrayList<>();

        for (int i = 0; i < this.logoImageIds.length; ++i) {
            AssetItem item = new AssetItem();
            item.setImageId(this.logoImageIds[i]);
            items.add(item);
        }

        return items;
    }

    private ArrayList<AssetItem> buildStickerItems() {
        ArrayList<AssetItem> items = new ArrayList<>();

        for (int i = 0; i < this.stickerImageIds.length; ++i) {
            AssetItem item = new AssetItem();
            item.setImageId(this.stickerImageIds[i]);
            items.add(item);
        }

        return items;
    }

    /**
     * Both back confirmations start MainActivity, finish this screen and clear
     * openingShirtSelector.
     */
    private void onBackConfirmedWhileEditing(DialogInterface dialog, int which) {
        Intent backIntent = new Intent(this, MainActivity.class);
        startActivity(backIntent);
        finish();
        openingShirtSelector = false;
    }

    private void onBackConfirmed(DialogInterface dialog, int which) {
        Intent backIntent = new Intent(this, MainActivity.class);
        startActivity(backIntent);
        finish();
        openingShirtSelector = false;
    }

    private void onBackButtonClick(View v) {
        this.onBackPressed();
    }

    /**
     * Starts the shirt picker without finishing this screen and records that in
     * openingShirtSelector.
     */
    private void onChangeShirtClick(View v) {
        hasEdits = true;
        Intent changeshirt = new Intent(this, SelectTShirtActivity.class);
        startActivity(changeshirt);
        openingShirtSelector = true;
    }

    private void onCurveTextClick(View v) {
        editingMode = true;
        hasEdits = true;
        closeAssetButton.setVisibility(View.GONE);
        addTextLayout.setVisibility(View.GONE);
        curveTextLayout.setVisibility(View.GONE);
        closeFontButton.setVisibility(View.GONE);
        showCurveTextDialog();
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_press);
    }

    /**
     * Opens ChangeBackgroundActivity and marks the change-background tool as the pressed one.
     */
    private void onChangeBackgroundClick(View v) {
        this.openChangeBackgroundActivity();
        hasEdits = true;
        changeBgButton.setImageResource(mipmap.change_bg_press);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);
    }

    /**
     * Shows the sticker strip and hides the text panels. It then hides the border and buttons of
     * every text sticker and makes each text field unfocusable, so none of them looks selected
     * while a new image is picked. Any exception in that loop is ignored.
     */
    private void onAddStickerClick(View v) {
        hasEdits = true;
        editingMode = true;
        assetsRecycler.setVisibility(View.VISIBLE);
        closeAssetButton.setVisibility(View.VISIBLE);
        showStickerAssets();
        addTextLayout.setVisibility(View.GONE);
        curveTextLayout.setVisibility(View.GONE);
        closeFontButton.setVisibility(View.GONE);
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_press);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);

        try {
            for (int i = 0; i < stickers.size(); ++i) {
                stickers.get(i).borderView.setVisibility(View.GONE);
                stickers.get(i).deleteButton.setVisibility(View.GONE);
                stickers.get(i).scaleButton.setVisibility(View.GONE);
                stickers.get(i).flipButton.setVisibility(View.GONE);
                stickers.get(i).editButton.setVisibility(View.GONE);
                addTextLayout.setVisibility(View.GONE);
                closeFontButton.setVisibility(View.GONE);
                stickers.get(i).textField.setFocusable(false);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Same steps as onAddStickerClick, but it fills the strip with logos and presses the logo tool
     * icon.
     */
    private void onAddLogoClick(View v) {
        hasEdits = true;
        editingMode = true;
        assetsRecycler.setVisibility(View.VISIBLE);
        closeAssetButton.setVisibility(View.VISIBLE);
        showLogoAssets();
        addTextLayout.setVisibility(View.GONE);
        curveTextLayout.setVisibility(View.GONE);
        closeFontButton.setVisibility(View.GONE);
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_press);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);

        try {
            for (int i = 0; i < stickers.size(); ++i) {
                stickers.get(i).borderView.setVisibility(View.GONE);
                stickers.get(i).deleteButton.setVisibility(View.GONE);
                stickers.get(i).scaleButton.setVisibility(View.GONE);
                stickers.get(i).flipButton.setVisibility(View.GONE);
                stickers.get(i).editButton.setVisibility(View.GONE);
                addTextLayout.setVisibility(View.GONE);
                closeFontButton.setVisibility(View.GONE);
                stickers.get(i).textField.setFocusable(false);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * ColorSeekBar callback for straight text. It colors currentSticker and stores the bar
     * position so the bar can be restored later. The alpha position is not used.
     */
    private void onTextColorChange(int colorBarPosition, int alphaBarPosition, int color) {
        currentSticker.setColorText(color);
        currentSticker.setSelectedcolor(colorBarPosition);
    }

    /**
     * The curved-text version: it colors currentCurveText and stores the bar position, which
     * DragTouchListener reads back when this text is touched again.
     */
    private void onCurveTextColorChange(int colorBarPosition, int alphaBarPosition, int color) {
        currentCurveText.setTextColor(color);
        currentCurveText.setSelectedcolor(colorBarPosition);
    }

    /**
     * Closes only the asset strip and its close button. The text and curve icons are left as they
     * are.
     */
    private void onCloseAssetsClick(View v) {
        assetsRecycler.setVisibility(View.GONE);
        closeAssetButton.setVisibility(View.GONE);
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
    }

    /**
     * Turns the EXIF orientation tag into the code used by onActivityResult: 1 or 2 for a
     * horizontal or vertical mirror, and 90, 180 or 270 for a rotation. Throws IOException when
     * the file cannot be read.
     */
    public int getExifRotation(String filePath) throws IOException {
        ExifInterface exifInterface = new ExifInterface(filePath);
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return 1;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 2;
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
            // Normal, missing, transpose and transverse orientations all give -1, which
            // onActivityResult treats as no change.
            default:
                return -1;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }
    }

    /**
     * Scales by densityDpi/160 in float math. For example, at 480 dpi the factor is 3, so 320 dp
     * becomes 960 px.
     */
    public float dpToPx(float dp) {
        return dp * ((float) this.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * This returns null when the provider gives no cursor, no "_data" column or no row.
     */
    public String getPathFromUri(Uri uri) {
        // "_data" is the MediaStore file path column. URIs from providers without it give null,
        // and callers then fall back to another path or to -1.
        Cursor cursor = this.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            try {
                int columnIndex = cursor.getColumnIndex("_data");
                return columnIndex < 0 || !cursor.moveToFirst() ? null : cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the gallery pick, 10 is the camera capture, and 300 is the crop step.
        if (resultCode != RESULT_CANCELED) {
            // The gallery branch needs RESULT_OK and a data intent. The orientation code is read
            // before decoding so it can be applied to the decoded bitmap.
            if (requestCode == 3) {
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }

                try {
                    if (this.getPathFromUri(data.getData()) != null) {
                        this.exifOrientation = this.getExifRotation(this.getPathFromUri(data.getData()));
                    } else {
                        this.exifOrientation = -1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    this.exifOrientation = -1;
                }

                // pendingBitmap starts as the plain decode and is replaced by a mirrored or
                // rotated copy according to exifOrientation. For example, a code of 90 produces a
                // copy turned 90 degrees.
                Bitmap bitmapForBackground = this.loadBitmapFromIntent(data);
                pendingBitmap = bitmapForBackground;
                if (this.exifOrientation == 1) {
                    pendingBitmap = flipBitmap(bitmapForBackground, true, false);
                } else if (this.exifOrientation == 2) {
                    pendingBitmap = flipBitmap(bitmapForBackground, false, true);
                } else if (this.exifOrientation != -1) {
                    pendingBitmap = rotateBitmap(bitmapForBackground, this.exifOrientation);
                }

                // Request 300 brings the cropped image back to the sticker-creating branch below.
                Intent intent = new Intent(EditTShirtsActivity.this, CropBackgroundActivity.class);
                startActivityForResult(intent, 300);
            } else if (requestCode != 10) {
                if (requestCode == 300) {
                    // Reached for request 300 with any result other than cancelled. It reads the
                    // static CropBackgroundActivity.croppedBitmap, gives the sticker the next id
                    // from the shared counter, and adds it to the layout and to imageStickers like
                    // an asset sticker.
                    final StickerView sticker = new StickerView(this, CropBackgroundActivity.croppedBitmap);
                    sticker.setimageid(StickerView.nextId);
                    ++StickerView.nextId;
                    imageStickers.add(sticker);
                    currentImageSticker = sticker;
                    shirtEditLayout.addView(sticker);
                    assetsRecycler.setVisibility(View.GONE);
                    closeAssetButton.setVisibility(View.GONE);
                    changeBgButton.setImageResource(mipmap.change_bg_unpress);
                    addStickerButton.setImageResource(mipmap.add_sticker_unpress);
                    addLogoButton.setImageResource(mipmap.add_logo_unpress);
                    addTextButton.setImageResource(mipmap.add_text_unpress);
                    curveTextButton.setImageResource(mipmap.curve_text_unpress);
                }
            } else if (resultCode == RESULT_OK) {
                // The camera branch rebuilds the temp file path from tempTimestamp, decodes the
                // full photo and lets BitmapUtils.fixOrientation apply the file's orientation
                // before cropping.
                File cameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + this.tempTimestamp + ".jpg");
                pendingBitmap = BitmapFactory.decodeFile(cameraFile.getAbsolutePath());
                pendingBitmap = BitmapUtils.fixOrientation(cameraFile, pendingBitmap);
                Intent cropIntent = new Intent(EditTShirtsActivity.this, CropBackgroundActivity.class);
                startActivityForResult(cropIntent, 300);
            }
        }

    }

    /**
     * The first case closes any open panel and leaves editing mode without leaving the screen.
     * When no panel is open, a confirmation dialog appears, and its Yes button returns to
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (this.editingMode && (assetsRecycler.getVisibility() == View.VISIBLE || curveTextLayout.getVisibility() == View.VISIBLE || addTextLayout.getVisibility() == View.VISIBLE)) {
            assetsRecycler.setVisibility(View.GONE);
            addTextLayout.setVisibility(View.GONE);
            curveTextLayout.setVisibility(View.GONE);
            closeAssetButton.setVisibility(View.GONE);
            closeFontButton.setVisibility(View.GONE);
            this.editingMode = false;
            changeBgButton.setImageResource(mipmap.change_bg_unpress);
            addStickerButton.setImageResource(mipmap.add_sticker_unpress);
            addLogoButton.setImageResource(mipmap.add_logo_unpress);
            addTextButton.setImageResource(mipmap.add_text_unpress);
            curveTextButton.setImageResource(mipmap.curve_text_unpress);
        } else if (this.editingMode) {
            AlertDialog.Builder editedLogout = new AlertDialog.Builder(this);
            editedLogout.setMessage("Do you want to go back without Editing ?");
            editedLogout.setCancelable(true);
            editedLogout.setPositiveButton("Yes", this::onBackConfirmedWhileEditing);
            editedLogout.setNegativeButton("No", (dialog, which) -> dialog.cancel());
            AlertDialog editedLogout1 = editedLogout.create();
            editedLogout1.show();
            this.editingMode = true;
        } else {
            AlertDialog.Builder defaultLogout = new AlertDialog.Builder(this);
            defaultLogout.setMessage("Do you want to go back without Editing ?");
            defaultLogout.setCancelable(true);
            defaultLogout.setPositiveButton("Yes", this::onBackConfirmed);
            defaultLogout.setNegativeButton("No", (dialog, which) -> dialog.cancel());
            AlertDialog defaultLogoutDialog = defaultLogout.create();
            defaultLogoutDialog.show();
        }

    }

    /**
     * Order matters: the static views are looked up before any listener that uses them is
     * attached. The lists are created before any sticker can be added, and instance is set before
     * saveDesign can use it as a Toast context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_tshirts);
        this.loadFullScreenAd();
        // Replaces the process VM policy with one built from an empty builder, so no VM checks are
        // active from here on.
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        curveTextLayout = this.findViewById(R.id.addcurvetextlayout);
        curveFontRecycler = this.findViewById(R.id.fontcurverecyclerview);
        curveColorSeekBar = this.findViewById(R.id.curve_color_seek_bar);
        curveTextSizeSeekBar = this.findViewById(R.id.curve_textsize_seekbar);
        // With a max of 150, the curved text size runs from 26 to 175, because 25 is added to the
        // progress.
        curveTextSizeSeekBar.setMax(150);
        curveTextSizeSeekBar.setProgress(75);
        curveTextSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is raised to 1, so the smallest size is 25 + 1 = 26 and the
                // stored size is never 0.
                if (progress == 0) {
                    ++progress;
                }

                if (fromUser) {
                    EditTShirtsActivity.currentCurveText.setSelectedtextsize(progress);
                    EditTShirtsActivity.currentCurveText.setCurvedTextSize(25 + progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        curveSeekBar = this.findViewById(R.id.curve_seekbar);
        // The curve amount is passed straight to setCurve in the range 0 to 120. Only changes made
        // by the user are applied, so a setProgress call from DragTouchListener does not rewrite
        // the text.
        curveSeekBar.setMax(120);
        curveSeekBar.setProgress(25);
        curveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    EditTShirtsActivity.currentCurveText.setSelectedcurvesize(progress);
                    EditTShirtsActivity.currentCurveText.setCurve(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.editCurveTextButton = this.findViewById(R.id.edit_curve_text);
        this.editCurveTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the curved-text dialog prefilled with the current text, with the cursor at
                // the end. Confirming replaces the text only when it is not blank after trimming.
                String edtText = EditTShirtsActivity.currentCurveText.getText().toString();
                final Dialog dialog = new Dialog(EditTShirtsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.addtext_curve_layout);
                final EditText edtAddText = dialog.findViewById(R.id.edtaddtxt);
                edtAddText.setText(edtText);
                edtAddText.requestFocus();
                edtAddText.setSelection(edtAddText.getText().length());
                edtAddText.requestFocus();
                ImageView btnOk = dialog.findViewById(R.id.okbtn);
                btnOk.setOnClickListener(v1 -> onEditConfirm(edtAddText, dialog, v1));
                ImageView cancelButton = dialog.findViewById(R.id.imgcloseaddtxt);
                cancelButton.setOnClickListener(v1 -> onEditCancel(edtAddText, dialog, v1));
                ((InputMethodManager) EditTShirtsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(edtAddText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.9F;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
            }

            private void onEditConfirm(EditText edtAddText, Dialog dialog, View v1) {
                if (edtAddText.getText().toString().trim().length() > 0) {
                    EditTShirtsActivity.currentCurveText.setCurvedText(edtAddText.getText().toString());
                    ((InputMethodManager) EditTShirtsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtAddText.getWindowToken(), 0);
                    dialog.dismiss();
                } else {
                    Toast.makeText(EditTShirtsActivity.this, "Enter some text", Toast.LENGTH_SHORT).show();
                }

            }

            private void onEditCancel(EditText edtAddText, Dialog dialog, View v) {
                ((InputMethodManager) EditTShirtsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtAddText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        this.deleteCurveTextButton = this.findViewById(R.id.delete_curve_text);
        this.deleteCurveTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the current curved text from both the layout and curveTexts.
                // performClick then runs onShirtAreaClick, which hides the curve panel and resets
                // the icons.
                EditTShirtsActivity.shirtEditLayout.removeView(EditTShirtsActivity.currentCurveText);
                EditTShirtsActivity.curveTexts.remove(EditTShirtsActivity.currentCurveText);
                EditTShirtsActivity.shirtEditLayout.performClick();
            }
        });
        backButton = findViewById(R.id.backbtnedittshirt);
        imageStickers = new ArrayList<>();
        curveTexts = new ArrayList<>();
        doneButton = findViewById(R.id.donebtn);
        changeShirtButton = findViewById(R.id.changeshirtimg);
        shirtPreview = findViewById(R.id.editshirtimg);
        colorSeekBar = findViewById(R.id.color_seek_bar);
        addStickerButton = findViewById(R.id.addstickerimg);
        addLogoButton = findViewById(R.id.addlogoimg);
        changeBgButton = findViewById(R.id.changebgimg);
        addTextButton = findViewById(R.id.addtextimg);
        curveTextButton = findViewById(R.id.curvetextimg);
        doneButton = findViewById(R.id.donebtn);
        closeFontButton = findViewById(R.id.closefontimg);
        closeAssetButton = findViewById(R.id.closeassetimg);
        addTextLayout = findViewById(R.id.addtextlayout);
        assetsRecycler = findViewById(R.id.showassetsrecycler);
        fontRecycler = findViewById(R.id.fontrecyclerview);
        shirtEditLayout = findViewById(R.id.relativeshirtedit);
        assetsRecycler.setVisibility(View.GONE);
        instance = this;
        stickers = new ArrayList<>();
        // The shirt image is read from tshirt.png in the app-private "imageDir" directory. If the
        // file is missing, decodeFile returns null and the shirt view is left blank.
        ContextWrapper cw = new ContextWrapper(this.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        String shirtPreviewPath = new File(directory, "tshirt.png").getAbsolutePath();
        Bitmap myBitmap = BitmapFactory.decodeFile(shirtPreviewPath);
        shirtPreview.setImageBitmap(myBitmap);
        // The caller passes the background resource id (default shirt1), the background type and a
        // color. Only the one selected by the type is used.
        int backgroundImageResourceId = this.getIntent().getIntExtra("passimgback", mipmap.shirt1);
        this.backgroundType = this.getIntent().getStringExtra("background");
        int selectedColor = this.getIntent().getIntExtra("color", 0);
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);

        try {
            // When the "background" extra is missing, equals throws on null, and the catch leaves
            // the layout's own background in place.
            if (this.backgroundType.equals("background")) {
                shirtEditLayout.setBackgroundResource(backgroundImageResourceId);
            } else if (this.backgroundType.equals("color")) {
                shirtEditLayout.setBackgroundColor(selectedColor);
            }
        } catch (Exception ignored) {
        }

        addTextLayout.setVisibility(View.GONE);
        curveTextLayout.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onBackButtonClick);
        changeShirtButton.setOnClickListener(this::onChangeShirtClick);
        changeBgButton.setOnClickListener(this::onChangeBackgroundClick);
        // Saving is refused until some tool has set hasEdits. Before saving, every image sticker's
        // handles and every text sticker's border and buttons are hidden, and the panels are
        // closed, so none of them appear in the PNG.
        doneButton.setOnClickListener(new ClickHandler() {
            @Override
            public void onClicked(View v) {
                if (!EditTShirtsActivity.this.hasEdits) {
                    Toast.makeText(EditTShirtsActivity.instance, "Edit t-shirt to save it", Toast.LENGTH_SHORT).show();
                } else {
                    int i;
                    if (imageStickers.size() > 0) {
                        for (i = 0; i < imageStickers.size(); ++i) {
                            try {
                                imageStickers.get(i).hideHandles();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (stickers.size() > 0) {
                        for (i = 0; i < stickers.size(); ++i) {
                            stickers.get(i).borderView.setVisibility(View.GONE);
                            stickers.get(i).deleteButton.setVisibility(View.GONE);
                            stickers.get(i).scaleButton.setVisibility(View.GONE);
                            stickers.get(i).flipButton.setVisibility(View.GONE);
                            stickers.get(i).editButton.setVisibility(View.GONE);
                            stickers.get(i).textField.setFocusable(false);
                        }
                    }

                    addTextLayout.setVisibility(View.GONE);
                    curveTextLayout.setVisibility(View.GONE);
                    closeFontButton.setVisibility(View.GONE);
                    changeBgButton.setImageResource(mipmap.change_bg_unpress);
                    addStickerButton.setImageResource(mipmap.add_sticker_unpress);
                    addLogoButton.setImageResource(mipmap.add_logo_unpress);
                    addTextButton.setImageResource(mipmap.add_text_unpress);
                    curveTextButton.setImageResource(mipmap.curve_text_unpress);
                    // saveDesign captures the layout after the handles are hidden in the steps
                    // above, so this call must stay after them.
                    saveDesign();
                    openingShirtSelector = false;
                }
            }
        });
        closeAssetButton.setOnClickListener(this::onCloseAssetsClick);
        closeFontButton.setOnClickListener(this::onCloseFontClick);
        shirtEditLayout.setOnClickListener(this::onShirtAreaClick);
        addStickerButton.setOnClickListener(this::onAddStickerClick);
        addLogoButton.setOnClickListener(this::onAddLogoClick);
        colorSeekBar.setBarHeight(5.0F);
        colorSeekBar.setOnColorChangeListener(this::onTextColorChange);
        addTextButton.setOnClickListener(this::onAddTextClick);
        curveColorSeekBar = findViewById(R.id.curve_color_seek_bar);
        curveColorSeekBar.setOnColorChangeListener(this::onCurveTextColorChange);
        curveTextButton.setOnClickListener(this::onCurveTextClick);
        // The layout height is reduced only on shorter displays. For example, 1794 usable plus a
        // 126 navigation bar gives 1920, so the shirt area becomes 320 dp, which is 960 px at 480
        // dpi. The params object is changed in place before the first layout pass.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int totalheight = metrics.heightPixels + this.getNavigationBarHeight();
        if (totalheight <= 1920) {
            ViewGroup.LayoutParams linearParams = shirtEditLayout.getLayoutParams();
            linearParams.height = (int) dpToPx(320.0F);
        }

    }

    /**
     * Hides every text sticker's controls and all text panels, and resets all five tool icons.
     * Image sticker handles are left untouched.
     */
    private void onCloseFontClick(View v) {
        int i;
        if (stickers.size() > 0) {
            for (i = 0; i < stickers.size(); ++i) {
                stickers.get(i).borderView.setVisibility(View.GONE);
                stickers.get(i).deleteButton.setVisibility(View.GONE);
                stickers.get(i).scaleButton.setVisibility(View.GONE);
                stickers.get(i).flipButton.setVisibility(View.GONE);
                stickers.get(i).editButton.setVisibility(View.GONE);
                stickers.get(i).textField.setFocusable(false);
            }
        }

        addTextLayout.setVisibility(View.GONE);
        curveTextLayout.setVisibility(View.GONE);
        closeFontButton.setVisibility(View.GONE);
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);
    }

    /**
     * A tap on empty shirt area deselects everything. It hides image sticker handles and text
     * sticker controls and closes the text panels. deleteCurveTextButton reuses this through
     * performClick.
     */
    private void onShirtAreaClick(View view) {
        int i;
        if (imageStickers.size() > 0) {
            for (i = 0; i < imageStickers.size(); ++i) {
                try {
                    imageStickers.get(i).hideHandles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (stickers.size() > 0) {
            for (i = 0; i < stickers.size(); ++i) {
                stickers.get(i).borderView.setVisibility(View.GONE);
                stickers.get(i).deleteButton.setVisibility(View.GONE);
                stickers.get(i).scaleButton.setVisibility(View.GONE);
                stickers.get(i).flipButton.setVisibility(View.GONE);
                stickers.get(i).editButton.setVisibility(View.GONE);
                stickers.get(i).textField.setFocusable(false);
            }
        }

        addTextLayout.setVisibility(View.GONE);
        curveTextLayout.setVisibility(View.GONE);
        closeFontButton.setVisibility(View.GONE);
        changeBgButton.setImageResource(mipmap.change_bg_unpress);
        addStickerButton.setImageResource(mipmap.add_sticker_unpress);
        addLogoButton.setImageResource(mipmap.add_logo_unpress);
        addTextButton.setImageResource(mipmap.add_text_unpress);
        curveTextButton.setImageResource(mipmap.curve_text_unpress);
    }

    /**
     * Shows asset thumbnails in the horizontal strip. Tapping a thumbnail decodes that resource
     * into a new image sticker. The pick card on the first cell opens the camera/gallery dialog
     * instead.
     */
    public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.AssetViewHolder> {
        private final LayoutInflater inflater;
        private final ArrayList<AssetItem> items;

        public AssetAdapter(Context context, ArrayList<AssetItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        private void onPickBackgroundClick(View v) {
            EditTShirtsActivity.this.showBackgroundPicker();
        }

        /**
         * Decodes the full resource, gives the sticker the next shared id and adds it to the
         * layout. It then closes the strip, so each tap adds exactly one sticker.
         */
        private void onAssetClick(int position, View view) {
            int imageResId = this.items.get(position).getImageId();
            Bitmap bmimage = BitmapFactory.decodeResource(EditTShirtsActivity.this.getResources(), imageResId);
            StickerView sticker = new StickerView(EditTShirtsActivity.this, bmimage);
            sticker.setimageid(StickerView.nextId);
            ++StickerView.nextId;
            EditTShirtsActivity.imageStickers.add(sticker);
            EditTShirtsActivity.currentImageSticker = sticker;
            EditTShirtsActivity.shirtEditLayout.addView(sticker);
            EditTShirtsActivity.assetsRecycler.setVisibility(View.GONE);
            EditTShirtsActivity.closeAssetButton.setVisibility(View.GONE);
            EditTShirtsActivity.changeBgButton.setImageResource(mipmap.change_bg_unpress);
            EditTShirtsActivity.addStickerButton.setImageResource(mipmap.add_sticker_unpress);
            EditTShirtsActivity.addLogoButton.setImageResource(mipmap.add_logo_unpress);
            EditTShirtsActivity.addTextButton.setImageResource(mipmap.add_text_unpress);
            EditTShirtsActivity.curveTextButton.setImageResource(mipmap.curve_text_unpress);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(AssetViewHolder holder, int position) {
            // The card is hidden first because view holders are recycled. Without the reset, a
            // holder first bound at position 0 would keep the pick card at other positions.
            holder.selectCard.setVisibility(View.GONE);
            if (position == 0) {
                holder.selectCard.setVisibility(View.VISIBLE);
            }

            holder.selectCard.setOnClickListener(this::onPickBackgroundClick);
            holder.image.setImageResource(this.items.get(position).getImageId());
            holder.card.setOnClickListener(v -> this.onAssetClick(position, v));
        }

        @Override
        public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.recycler_item, parent, false);
            return new AssetViewHolder(view);
        }

        class AssetViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            CardView card;
            CardView selectCard;

            public AssetViewHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.imgassets);
                this.card = itemView.findViewById(R.id.card_view);
                this.selectCard = itemView.findViewById(R.id.selectimgstickercard);
            }
        }
    }

    /**
     * Font strip for straight text stickers. Each cell previews its font, and the cell matching
     * selectedStickerFont is drawn black with white text.
     */
    public class StickerFontAdapter extends RecyclerView.Adapter<StickerFontAdapter.StickerFontViewHolder> {
        private final LayoutInflater inflater;
        private final ArrayList<FontItem> items;

        public StickerFontAdapter(Context context, ArrayList<FontItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Applies the font to currentSticker, refits the text to the new glyph widths and stores
         * the index both on the sticker and in selectedStickerFont. notifyDataSetChanged then
         * rebinds every cell so the highlight moves.
         */
        private void onFontClick(int position, View view) {
            int fontResId = this.items.get(position).getFontId();
            Typeface typeface = ResourcesCompat.getFont(EditTShirtsActivity.this, fontResId);
            EditTShirtsActivity.currentSticker.textField.setTypeface(typeface);
            EditTShirtsActivity.currentSticker.textField.refitText();
            EditTShirtsActivity.currentSticker.setSelectedfont(position);
            EditTShirtsActivity.selectedStickerFont = position;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(StickerFontViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Typeface typeface = ResourcesCompat.getFont(EditTShirtsActivity.this, this.items.get(position).getFontId());
            holder.label.setTypeface(typeface);
            if (position == EditTShirtsActivity.selectedStickerFont) {
                holder.card.setBackgroundColor(Color.BLACK);
                holder.label.setTextColor(EditTShirtsActivity.this.getResources().getColor(R.color.white));
            } else {
                holder.card.setBackgroundColor(EditTShirtsActivity.this.getResources().getColor(R.color.greey));
                holder.label.setTextColor(Color.BLACK);
            }

            holder.card.setOnClickListener(v -> this.onFontClick(position, v));
        }

        @Override
        public StickerFontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.font_layout, parent, false);
            return new StickerFontViewHolder(view);
        }

        class StickerFontViewHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public CardView card;

            public StickerFontViewHolder(View itemView) {
                super(itemView);
                this.label = itemView.findViewById(R.id.imgfont);
                this.card = itemView.findViewById(R.id.fontcard_view);
            }
        }
    }

    /**
     * Same as StickerFontAdapter, but for curved text. It targets currentCurveText and
     * selectedCurveFont and uses its own cell layout.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final LayoutInflater inflater;
        private final ArrayList<FontItem> items;

        public FontAdapter(Context context, ArrayList<FontItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        private void onFontClick(int position, View view) {
            int fontResId = this.items.get(position).getFontId();
            Typeface typeface = ResourcesCompat.getFont(EditTShirtsActivity.this, fontResId);
            EditTShirtsActivity.currentCurveText.setTypeface(typeface);
            EditTShirtsActivity.currentCurveText.setSelectedfont(position);
            EditTShirtsActivity.selectedCurveFont = position;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Typeface typeface = ResourcesCompat.getFont(EditTShirtsActivity.this, this.items.get(position).getFontId());
            holder.label.setTypeface(typeface);
            if (position == EditTShirtsActivity.selectedCurveFont) {
                holder.card.setBackgroundColor(Color.BLACK);
                holder.label.setTextColor(EditTShirtsActivity.this.getResources().getColor(R.color.white));
            } else {
                holder.card.setBackgroundColor(EditTShirtsActivity.this.getResources().getColor(R.color.greey));
                holder.label.setTextColor(Color.BLACK);
            }

            holder.card.setOnClickListener(v -> this.onFontClick(position, v));
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.curve_font_layout, parent, false);
            return new FontViewHolder(view);
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public CardView card;

            public FontViewHolder(View itemView) {
                super(itemView);
                this.label = itemView.findViewById(R.id.imgfont);
                this.card = itemView.findViewById(R.id.fontcard_view);
            }
        }
    }

    /**
     * Drags a curved text view with one finger and feeds every event to a MultiTouchDetector for
     * two-finger gestures. With the default flags and the scale limits both at 1, a two-finger
     * gesture only moves the view. A touch also selects the view and loads its settings into the
     * curve controls.
     */
    public class DragTouchListener implements View.OnTouchListener {
        /**
         * Tracks the id of the finger that drives the drag. It is reset to INVALID_POINTER_ID on
         * up and on cancel, which makes ACTION_MOVE ignore events until the next down.
         */
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        private float lastX;
        private float lastY;
        /**
         * These switches are public so callers can enable rotation or scaling. minScale and
         * maxScale bound the scale that applyTransform sets.
         */
        public boolean rotationEnabled = false;
        public boolean translationEnabled = true;
        public boolean scalingEnabled = false;
        public float minScale = 1.0F;
        public float maxScale = 1.0F;
        private int minSize;
        private MultiTouchDetector gestureDetector;

        public DragTouchListener(Context context) {
            this.minSize = 200;
            this.gestureDetector = new MultiTouchDetector(new GestureListener());
        }

        /**
         * Wraps the angle once into -180 to 180. For example, 170 + 30 = 200 becomes -160.
         */
        private float normalizeAngle(float angle) {
            if (angle > 180.0F) {
                angle -= 360.0F;
            } else if (angle < -180.0F) {
                angle += 360.0F;
            }

            return angle;
        }

        /**
         * The delta is in the view's own coordinates, so it is mapped through the view's matrix,
         * whose scale and rotation apply to vectors. That turns a finger movement into the
         * matching shift in the parent.
         */
        private void translateView(View view, float dx, float dy) {
            float[] pt = new float[]{dx, dy};
            view.getMatrix().mapVectors(pt);
            view.setTranslationX(view.getTranslationX() + pt[0]);
            view.setTranslationY(view.getTranslationY() + pt[1]);
        }

        /**
         * Changing the pivot would move a scaled or rotated view, so the shift of the local origin
         * is measured before and after and then subtracted from the translation. For example, at
         * scale 2, moving pivot x from 0 to 50 maps the origin from 0 to -50, so the translation
         * grows by 50.
         */
        private void setPivotKeepPosition(View view, float newPivotX, float newPivotY) {
            if (view.getPivotX() != newPivotX || view.getPivotY() != newPivotY) {
                float[] before = new float[]{0.0F, 0.0F};
                view.getMatrix().mapPoints(before);
                view.setPivotX(newPivotX);
                view.setPivotY(newPivotY);
                float[] after = new float[]{0.0F, 0.0F};
                view.getMatrix().mapPoints(after);
                float deltaX = after[0] - before[0];
                float deltaY = after[1] - before[1];
                view.setTranslationX(view.getTranslationX() - deltaX);
                view.setTranslationY(view.getTranslationY() - deltaY);
            }
        }

        /**
         * Applies the pivot first so the scale and rotation turn around the gesture's start focus.
         * The new scale is clamped. For example, 1.0 times 1.3 with min and max 1 stays at 1.
         */
        private void applyTransform(View view, DragTouchListener.TransformParams params) {
            this.setPivotKeepPosition(view, params.pivotX, params.pivotY);
            this.translateView(view, params.translateX, params.translateY);
            float newScale = view.getScaleX() * params.scaleFactor;
            newScale = Math.max(params.minScale, Math.min(params.maxScale, newScale));
            view.setScaleX(newScale);
            view.setScaleY(newScale);
            view.setRotation(this.normalizeAngle(view.getRotation() + params.rotationDelta));
        }

        /**
         * Always returns true, so the view takes the whole gesture. The detector sees every event
         * before translation handling, and when translation is off nothing else happens.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            this.gestureDetector.onTouchEvent(view, event);
            if (!this.translationEnabled) {
                return true;
            } else {
                int action = event.getAction();
                int actionCode = action & MotionEvent.ACTION_MASK;
                int trackedIndex = 0;
                switch (actionCode) {
                    case MotionEvent.ACTION_DOWN:
                        // Event coordinates are local to the view, so this is the finger's
                        // position on the text itself.
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        if (EditTShirtsActivity.imageStickers.size() > 0) {
                            for (int i = 0; i < EditTShirtsActivity.imageStickers.size(); ++i) {
                                try {
                                    EditTShirtsActivity.imageStickers.get(i).hideHandles();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (EditTShirtsActivity.stickers.size() > 0) {
                            for (int i = 0; i < EditTShirtsActivity.stickers.size(); ++i) {
                                EditTShirtsActivity.stickers.get(i).borderView.setVisibility(View.GONE);
                                EditTShirtsActivity.stickers.get(i).deleteButton.setVisibility(View.GONE);
                                EditTShirtsActivity.stickers.get(i).scaleButton.setVisibility(View.GONE);
                                EditTShirtsActivity.stickers.get(i).flipButton.setVisibility(View.GONE);
                                EditTShirtsActivity.stickers.get(i).editButton.setVisibility(View.GONE);
                                EditTShirtsActivity.stickers.get(i).textField.setFocusable(false);
                            }
                        }

                        // The cast holds because addCurveText attaches this listener only to
                        // CustomTextView instances. The controls below are then loaded with this
                        // text's stored font, color, size and curve.
                        EditTShirtsActivity.currentCurveText = (CustomTextView) view;
                        EditTShirtsActivity.addTextLayout.setVisibility(View.GONE);
                        EditTShirtsActivity.curveTextLayout.setVisibility(View.VISIBLE);
                        EditTShirtsActivity.selectedCurveFont = EditTShirtsActivity.currentCurveText.getSelectedfont();
                        EditTShirtsActivity.curveColorSeekBar.setColorBarPosition(EditTShirtsActivity.currentCurveText.getSelectedcolor());
                        EditTShirtsActivity.curveTextSizeSeekBar.setProgress(EditTShirtsActivity.currentCurveText.getSelectedtextsize());
                        EditTShirtsActivity.curveSeekBar.setProgress(EditTShirtsActivity.currentCurveText.getSelectedcurvesize());
                        EditTShirtsActivity.curveFontAdapter.notifyDataSetChanged();
                        EditTShirtsActivity.curveFontRecycler.scrollToPosition(EditTShirtsActivity.currentCurveText.getSelectedfont());
                        EditTShirtsActivity.closeFontButton.setVisibility(View.VISIBLE);
                        EditTShirtsActivity.assetsRecycler.setVisibility(View.GONE);
                        EditTShirtsActivity.closeAssetButton.setVisibility(View.GONE);
                        EditTShirtsActivity.changeBgButton.setImageResource(mipmap.change_bg_unpress);
                        EditTShirtsActivity.addStickerButton.setImageResource(mipmap.add_sticker_unpress);
                        EditTShirtsActivity.addLogoButton.setImageResource(mipmap.add_logo_unpress);
                        EditTShirtsActivity.addTextButton.setImageResource(mipmap.add_text_unpress);
                        EditTShirtsActivity.curveTextButton.setImageResource(mipmap.curve_text_press);
                        // After break, control reaches the line after the switch with trackedIndex
                        // 0, so the first finger becomes the tracked pointer.
                        break;
                    case MotionEvent.ACTION_UP:
                        this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Drags only while no two-finger gesture is in progress, so the detector's
                        // translation and this one do not add up.
                        int pointerIndex = event.findPointerIndex(this.activePointerId);
                        if (pointerIndex != -1) {
                            float x = event.getX(pointerIndex);
                            float y = event.getY(pointerIndex);
                            if (!this.gestureDetector.isInProgress()) {
                                // lastX and lastY are not updated here. The view moves with the
                                // finger, so the finger stays over the same local point, and the
                                // offset from the down position is the movement still to apply.
                                float dx = x - this.lastX;
                                float dy = y - this.lastY;
                                this.translateView(view, dx, dy);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        this.activePointerId = MotionEvent.INVALID_POINTER_ID;
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_POINTER_DOWN:
                    default:
                        return true;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The index of the lifted pointer is encoded in the action bits. Lifting
                        // any finger other than the tracked one changes nothing.
                        int pointerIndex2 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        if (event.getPointerId(pointerIndex2) != this.activePointerId) {
                            return true;
                        }

                        // The tracked pointer went up; continue with the other one
                        trackedIndex = pointerIndex2 == 0 ? 1 : 0;
                        // This event still includes the lifted pointer, so with two fingers the
                        // other index, 0 or 1, is valid. For example, lifting index 0 moves
                        // tracking to index 1 and reloads the reference point from it.
                        this.lastX = event.getX(trackedIndex);
                        this.lastY = event.getY(trackedIndex);
                }

                // Reached only after a down or after switching pointers, and it stores the id at
                // trackedIndex as the new tracked pointer.
                this.activePointerId = event.getPointerId(trackedIndex);
                return true;
            }
        }

        /**
         * Turns a two-finger gesture into TransformParams relative to where the gesture began. It
         * holds the start focus and start span vector, and each scale event measures its change
         * from those.
         */
        private class GestureListener extends MultiTouchDetector.MultiTouchListener {
            private AngleTracker startRotation;
            private float startX;
            private float startY;

            private GestureListener() {
                this.startRotation = new AngleTracker();
            }

            @Override
            public boolean onScaleBegin(View view, MultiTouchDetector detector) {
                this.startX = detector.getFocusX();
                this.startY = detector.getFocusY();
                this.startRotation.set(detector.getCurrentSpanVector());
                return true;
            }

            @Override
            public boolean onScale(View v, MultiTouchDetector detector) {
                DragTouchListener.TransformParams params = DragTouchListener.this.new TransformParams();
                params.scaleFactor = DragTouchListener.this.scalingEnabled ? detector.getScaleFactor() : 1.0F;
                params.rotationDelta = DragTouchListener.this.rotationEnabled ? AngleTracker.getAngle(this.startRotation, detector.getCurrentSpanVector()) : 0.0F;
                params.translateX = DragTouchListener.this.translationEnabled ? detector.getFocusX() - this.startX : 0.0F;
                params.translateY = DragTouchListener.this.translationEnabled ? detector.getFocusY() - this.startY : 0.0F;
                params.pivotX = this.startX;
                params.pivotY = this.startY;
                params.minScale = DragTouchListener.this.minScale;
                params.maxScale = DragTouchListener.this.maxScale;
                DragTouchListener.this.applyTransform(v, params);
                return false;
            }
        }

        /**
         * Carries one step of a gesture from onScale to applyTransform.
         */
        private class TransformParams {
            public float translateX;
            public float translateY;
            public float scaleFactor;
            public float rotationDelta;
            public float pivotX;
            public float pivotY;
            public float minScale;
            public float maxScale;

            private TransformParams() {
            }
        }
    }
}
