/*
 * Shows one saved t-shirt image and lets the user go back, delete it or share it, with a banner ad
 * and an interstitial ad around it. The image comes in as a file path in the "uri" extra. onCreate
 * starts both ad loads, decodes that file into the preview and sends each of the three buttons to
 * its handler. Deleting the file and pressing back both start MyTShirtActivity and finish this
 * screen. Back first waits one second and then tries the interstitial loaded at creation. On API
 * levels above Q, sharing first copies the image to a public PNG in a background task; older
 * levels share the original file directly.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fenrotia.makecustomtshirt.R;

import java.io.File;
import java.io.FileOutputStream;

public class PreviewActivity extends AppCompatActivity {

    /**
     * Absolute file path taken from the "uri" extra in onCreate. The preview, delete, share and
     * ShareImageTask all read it.
     */
    String imagePath;
    ImageView previewImage, backBtn, deleteButton, shareButton;
    /**
     * The adaptive banner API expects a width in density-independent units, so the pixel width is
     * divided by density and the fraction is dropped. For example, 1080 px at density 2.625 gives
     * 411.4, which becomes 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Yes hands the path to deleteImage, and No cancels. Because the dialog is cancelable, back or
     * an outside tap also dismisses it without deleting.
     */
    private void showDeleteConfirm(String imagepath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete ?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", (dialog, which) -> deleteImage(imagepath, dialog, which)).setNegativeButton("No", (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * When the file could not be removed, the preview stays and says so.
     */
    private void deleteImage(String path, DialogInterface dialog, int which) {
        if (!new File(path).delete()) {
            Toast.makeText(this, "Not deleted", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a successful delete reaches here. Finishing this screen means back can never return
        // to a preview of the removed file.
        Intent intent = new Intent(PreviewActivity.this, MyTShirtActivity.class);
        startActivity(intent);
        finish();
        Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
    }

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }
    private void onDeleteButtonClicked(View v) {
        showDeleteConfirm(imagePath);
    }
    private void onShareButtonClicked(View v) {
        shareImage(imagePath);
    }

    /**
     * Created and added to adContainer in onCreate; it must exist before loadBannerAd runs.
     */
    private AdView bannerAd;

    /**
     * Null until the load callback delivers an ad, and set back to null when loading fails.
     * showInterstitialAd checks this before showing.
     */
    private InterstitialAd interstitialAd;
    private FrameLayout adContainer;
    /**
     * Sets the size before loadAd, since the banner needs a size to load.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }
    /**
     * Loading is asynchronous, and the ad arrives only through the callback. If back is pressed
     * before it loads, showInterstitialAd finds null and no ad is shown.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                this,getString(R.string.full_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(logTag, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(logTag, loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }
    private void shareImage(String path) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            new ShareImageTask().execute();
        }
        else {
            Intent intentShare = new Intent();
            intentShare.setAction(Intent.ACTION_SEND);
            intentShare.setType("text/plain");
            intentShare.putExtra(Intent.EXTRA_TEXT, "I created this stylish t-shirt using this amazing application "+getResources().getString(R.string.app_name)+ ". Click the link to download app now : \nhttp://play.google.com/store/apps/details?id=" + getPackageName());
            intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            intentShare.setType("image/*");
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intentShare, "Share Image"));
        }
    }
    /**
     * Runs in three phases that pass state through its fields. onPreExecute shows a blocking
     * dialog on the UI thread. doInBackground re-encodes the file at imagePath as a PNG and stores
     * its Uri in imageUri. onPostExecute dismisses the dialog and opens the chooser. execute()
     * passes no parameters; the source comes from the activity's imagePath.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            Bitmap bmp = null;
            // The file name is fixed, so each share deletes and rewrites the same copy in the
            // public Pictures directory.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/.Shareimg.png";
            File file = new File(path);
            if (file.exists()) {
                new File(path).delete();
            }
            file = new File(path);
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                bmp = BitmapFactory.decodeFile(imagePath);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scans the written file; the completion callback does nothing.
            MediaScannerConnection.scanFile(PreviewActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    // nothing to do once the scan completes
                }
            });
            imageUri = Uri.fromFile(file);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "I created this stylish t-shirt using this amazing application "+ PreviewActivity.this.getResources().getString(R.string.app_name)+ ". Click the link to download app now : \nhttp://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.setType("image/png");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        }

        ProgressDialog progressDialog;
        Uri imageUri;
        Intent shareIntent;
        /**
         * Not cancelable, so the user cannot act on the screen while the copy is written;
         * onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PreviewActivity.this);
            progressDialog.setMessage("Sharing image...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Does nothing but log when the load has not yet finished or has failed.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(PreviewActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }
    /**
     * Log tag used by the interstitial load callbacks.
     */
    String logTag = "Full_ads";
    @Override
    public void onBackPressed() {
        final ProgressDialog progressDialog = new ProgressDialog(PreviewActivity.this);
        progressDialog.setMessage("Showing ads...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                Intent intent = new Intent(PreviewActivity.this, MyTShirtActivity.class);
                startActivity(intent);
                showInterstitialAd();
                finish();
            }
        }, 1000);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // The interstitial load starts first, which gives it the most time to finish before back
        // is pressed.
        loadInterstitialAd();
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id));
        adContainer.addView(bannerAd);
        loadBannerAd();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        previewImage = findViewById(R.id.previewimg);
        backBtn = findViewById(R.id.back_btnpreview);
        deleteButton = findViewById(R.id.deletebtn);
        shareButton = findViewById(R.id.sharebtn);

        // The extra holds a plain file path, not a Uri string, because it is passed to decodeFile
        // and new File unchanged.
        imagePath = getIntent().getStringExtra("uri");
        previewImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));

        backBtn.setOnClickListener(view -> {
            onBackButtonClicked(view);
        });
        deleteButton.setOnClickListener(view -> {
            onDeleteButtonClicked(view);
        });
        shareButton.setOnClickListener(view -> {
            onShareButtonClicked(view);
        });
    }
}
