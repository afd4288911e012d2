/*
 * Shows a crop screen for a bitmap passed in through static fields and passes the crop back the
 * same way. The source is EditTShirtsActivity.pendingBitmap when that is set, with a free crop
 * box; otherwise it is ChangeBackgroundActivity.selectedBitmap, with the box locked to a square.
 * The done button stores the crop in the static croppedBitmap, sets RESULT_OK and clears both
 * source fields. Back clears them without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.fenrotia.makecustomtshirt.R;

public class CropBackgroundActivity extends AppCompatActivity {

    CropImageView cropImageView;
    ImageView backButton, rotateButton, doneButton;
    /**
     * Angle the next rotate tap applies to the original bitmap; it cycles 90, 180, 270, 360 and
     * back to 90.
     */
    int rotationDegrees = 90;
    /**
     * ChangeBackgroundActivity reads this under request code 300 after this screen finishes.
     */
    public static Bitmap croppedBitmap;
    /**
     * The unrotated bitmap every rotate tap starts from, so rotations never build on an earlier
     * rotated result.
     */
    Bitmap sourceBitmap;

    private FrameLayout adContainer;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_background);


        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adContainer.addView(adView);
        loadBannerAd();


        TextView title = findViewById(R.id.texthead);
        backButton = findViewById(R.id.back_iv);
        backButton.setOnClickListener(v -> {
            onBackButtonClick(v);
        });
        cropImageView = findViewById(R.id.crop_image_view);
        // pendingBitmap takes priority when both fields are set.
        if (EditTShirtsActivity.pendingBitmap != null) {
            sourceBitmap = EditTShirtsActivity.pendingBitmap;
            cropImageView.setFixedAspectRatio(false);
        } else {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(1, 1);
            sourceBitmap = ChangeBackgroundActivity.selectedBitmap;
        }
        cropImageView.setImageBitmap(sourceBitmap);

        rotateButton = findViewById(R.id.rotate_iv);
        rotateButton.setOnClickListener(v -> {
            rotateImage(v);
        });

        doneButton = findViewById(R.id.done_iv);
        doneButton.setOnClickListener(v -> {
            onDoneClick(v);
        });

    }

    private void loadBannerAd() {
        AdRequest adRequest =
                new AdRequest.Builder().build();
        // Set the adaptive ad size on the ad view.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void onBackButtonClick(View view) {
        this.onBackPressed();
    }

    /**
     * Each tap rotates sourceBitmap, not the image currently on screen, by the stored angle.
     * Successive taps show 90, 180, 270 and then 360, which matches the original orientation, and
     * the crop view gets a new bitmap each time.
     */
    private void rotateImage(View view) {
        Matrix matrix = new Matrix();
        switch (rotationDegrees) {
            case 90:
                rotationDegrees = 180;
                matrix.postRotate(90);
                break;

            case 180:
                rotationDegrees = 270;
                matrix.postRotate(180);
                break;

            case 270:
                rotationDegrees = 360;
                matrix.postRotate(270);
                break;

            case 360:
                rotationDegrees = 90;
                matrix.postRotate(360);
                break;
        }

        Bitmap bmpResized = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);

        Bitmap rotatedBitmap = Bitmap.createBitmap(bmpResized, 0, 0, bmpResized.getWidth(), bmpResized.getHeight(), matrix, true);

        cropImageView.setImageBitmap(rotatedBitmap);
    }

    private void onDoneClick(View view) {
        // The crop comes from the bitmap currently shown, so any rotation applied by the rotate
        // button is included.
        croppedBitmap = cropImageView.getCroppedImage();
        // ChangeBackgroundActivity requires RESULT_OK to take the crop.
        setResult(RESULT_OK);
        finish();
        // Both source fields are cleared so a later crop screen does not pick up an old bitmap;
        // croppedBitmap stays set for the caller.
        EditTShirtsActivity.pendingBitmap = null;
        ChangeBackgroundActivity.selectedBitmap = null;
    }

    @Override
    public void onBackPressed() {
        // No setResult here, so the caller sees RESULT_CANCELED and keeps its current background.
        EditTShirtsActivity.pendingBitmap = null;
        ChangeBackgroundActivity.selectedBitmap = null;
        finish();
    }

}
