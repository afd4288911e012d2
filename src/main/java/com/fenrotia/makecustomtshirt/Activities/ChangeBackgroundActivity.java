/*
 * Lets the user pick a custom T-shirt background from the camera or the gallery and passes it
 * through a crop screen into the editing screen. A picked photo is decoded, downscaled and
 * oriented into the static selectedBitmap. CropBackgroundActivity reads that field when it starts.
 * Its result returns under request code 300, where CropBackgroundActivity.croppedBitmap becomes
 * the background of EditTShirtsActivity.shirtEditLayout. A camera capture goes to a timestamped
 * file in the public Pictures folder, and the file name is kept in tempFileName between the launch
 * and the result. Tabs for the background, texture and color fragments and a banner ad fill the
 * rest of the screen.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.fenrotia.makecustomtshirt.R;
import com.fenrotia.makecustomtshirt.Util.BitmapUtils;
import com.fenrotia.makecustomtshirt.fragments.BackgroundFragment;
import com.fenrotia.makecustomtshirt.fragments.ChangeColorFragment;
import com.fenrotia.makecustomtshirt.fragments.TextureFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChangeBackgroundActivity extends AppCompatActivity {

    /**
     * Timestamp part of the camera file name: openCamera sets it and onActivityResult rebuilds the
     * same path from it, so it has to hold its value between the two calls.
     */
    String tempFileName;
    /**
     * Value from getRotationFromExif for a gallery pick: degrees to rotate, 1 or 2 for a flip, or
     * -1 when no transform is applied.
     */
    int imageRotation = -1;
    /**
     * Static hand-off to CropBackgroundActivity, which reads it in onCreate and sets it back to
     * null when it finishes by either the done button or back.
     */
    public static Bitmap selectedBitmap;
    ImageView backButton, customBackgroundButton;
    private FrameLayout adContainer;
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);


        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adContainer.addView(adView);
        loadBannerAd();

        // Installs a VM policy built with no detections, replacing whatever VM policy the process
        // had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        backButton = findViewById(R.id.backbtnbackground);
        customBackgroundButton = findViewById(R.id.custombgimg);

        backButton.setOnClickListener(v -> {
            onBackButtonClick(v);
        });

        customBackgroundButton.setOnClickListener(v -> {
            onCustomBackgroundClick(v);
        });


        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager viewPager = findViewById(R.id.viewpager);

        // Tabs appear in the order fragments are added, and tabLayout takes its titles from the
        // adapter's getPageTitle.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BackgroundFragment(), "Background");
        adapter.addFragment(new TextureFragment(), "Texture");
        adapter.addFragment(new ChangeColorFragment(), "Color");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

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

        // The ad width is in density-independent pixels: a screen 1080 pixels wide at density 3.0
        // gives 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface ei = new ExifInterface(imgPath);
            ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }


    private void onBackButtonClick(View view) {
        this.onBackPressed();
    }

    private void onCustomBackgroundClick(View view) {
        showBackgroundDialog();
    }


    private void showBackgroundDialog() {

        // The dialog shows only the inflated layout, with no title bar and a transparent window
        // background.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.custombackground_layout);
        LinearLayout camera, gallery;
        ImageView close;
        camera = dialog.findViewById(R.id.fromcamarimg);
        gallery = dialog.findViewById(R.id.fromgallaryimg);
        close = dialog.findViewById(R.id.clostcustomimg);

        camera.setOnClickListener(v -> {
            openCamera(dialog, v);
        });

        gallery.setOnClickListener(v -> {
            openGallery(dialog, v);
        });

        close.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Darkens the activity behind the dialog to 0.9 on the 0 to 1 dim scale.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void openCamera(Dialog dialog, View view) {
        dialog.dismiss();
        // AppOpenManager.onStart reads and clears this flag, so the next return to the foreground
        // from the camera app shows no app-open ad.
        MainActivity.skipNextAppOpenAd = true;
        // A millisecond timestamp gives each capture its own file, so repeated captures do not
        // share a path.
        tempFileName = String.valueOf(System.currentTimeMillis());
        File filePhoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + tempFileName + ".jpg");
        try {
            // If creating the file fails, the error is only logged and the camera is still
            // launched with this file's URI.
            filePhoto.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from the FileProvider whose authority is the package
        // name plus ".provider". getUriForFile throws unless a provider with that authority covers
        // this folder.
        Uri photoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", filePhoto);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 10 sends the result to the branch that reads the captured file back.
        startActivityForResult(openCameraIntent, 10);
    }

    private void openGallery(Dialog dialog, View view) {
        dialog.dismiss();
        MainActivity.skipNextAppOpenAd = true;
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 3 sends the picked image's URI to the gallery branch of onActivityResult.
        startActivityForResult(pickPhoto, 3);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled request stops here. CropBackgroundActivity's back path finishes without
        // setting a result, so it also ends here and the background stays as it was.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {

            case 10:
                if (resultCode != RESULT_OK) {
                    return;
                } else {
                    // Rebuilds the path openCamera used, which depends on tempFileName still
                    // holding the value set before the launch.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + tempFileName + ".jpg");
                    selectedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // BitmapUtils.fixOrientation receives both the file and the decoded bitmap,
                    // and its result replaces selectedBitmap before cropping.
                    selectedBitmap = BitmapUtils.fixOrientation(file, selectedBitmap);

                    // Request code 300 brings the crop screen's outcome back to this activity.
                    Intent cropIntent = new Intent(this, CropBackgroundActivity.class);
                    startActivityForResult(cropIntent, 300);
                }
                break;

            case 3:
                if (resultCode != RESULT_OK) {
                    return;
                } else if (data != null) {

                    try {

                        // ExifInterface needs a file path. When no path is found, or reading
                        // throws IOException, imageRotation falls back to -1 and no extra
                        // transform is applied.
                        if (getRealPathFromUri(data.getData()) != null){
                            imageRotation = getRotationFromExif(getRealPathFromUri(data.getData()));
                        } else imageRotation = -1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageRotation = -1;
                    }

                    // getOrientedBitmap can return null, and the flip and rotate helpers pass null
                    // through unchanged.
                    selectedBitmap = getOrientedBitmap(data);

                    // For example, 1 calls flipBitmap with a horizontal mirror, 2 calls it with a
                    // vertical mirror, and 90 turns the image 90 degrees clockwise through
                    // rotateBitmap.
                    if (imageRotation == 1) {
                        selectedBitmap = flipBitmap(selectedBitmap, true, false);
                    } else if (imageRotation == 2) {
                        selectedBitmap = flipBitmap(selectedBitmap, false, true);
                    } else if (imageRotation != -1) {
                        selectedBitmap = rotateBitmap(selectedBitmap, imageRotation);
                    }

                    Intent cropIntent = new Intent(this, CropBackgroundActivity.class);
                    startActivityForResult(cropIntent, 300);
                }
                break;
            case 300:
                // In the shown crop flow, the only result that is not a cancel is set by the done
                // action, right after it fills croppedBitmap.
                BitmapDrawable croppedBackground = new BitmapDrawable(CropBackgroundActivity.croppedBitmap);
                // The crop becomes the editor layout's background through static view references
                // in EditTShirtsActivity, so those views must still be live.
                EditTShirtsActivity.shirtEditLayout.setBackgroundDrawable(croppedBackground);
                // All four editor toolbar buttons go back to their unpressed icons, the same reset
                // onBackPressed performs.
                EditTShirtsActivity.changeBgButton.setImageResource(R.mipmap.change_bg_unpress);
                EditTShirtsActivity.addStickerButton.setImageResource(R.mipmap.add_sticker_unpress);
                EditTShirtsActivity.addTextButton.setImageResource(R.mipmap.add_text_unpress);
                EditTShirtsActivity.addLogoButton.setImageResource(R.mipmap.add_logo_unpress);
                finish();
                break;
        }

    }

    /**
     * Leaves the editor background unchanged, resets the four toolbar icons and calls finish
     * directly instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        EditTShirtsActivity.changeBgButton.setImageResource(R.mipmap.change_bg_unpress);
        EditTShirtsActivity.addStickerButton.setImageResource(R.mipmap.add_sticker_unpress);
        EditTShirtsActivity.addTextButton.setImageResource(R.mipmap.add_text_unpress);
        EditTShirtsActivity.addLogoButton.setImageResource(R.mipmap.add_logo_unpress);
        finish();
    }

    /**
     * Returns null when the query yields no cursor, no file column or no row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        // Once the query returns a cursor, the finally block closes it on every path, even when
        // getString throws.
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index < 0 || !cursor.moveToFirst() ? null : cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the rotation in degrees, 1 for a horizontal flip, 2 for a vertical flip, or -1 otherwise.
     */
    public int getRotationFromExif(String photopath) throws IOException {

        // An unreadable file throws IOException to the caller, which treats that as -1. A missing
        // tag reads as ORIENTATION_NORMAL and also gives -1, as do the transpose and transverse
        // values.
        ExifInterface ei = new ExifInterface(photopath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return 1;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Decodes the picked image at about screen size and shrinks it with scaleBitmapToScreen. It
     * then rotates it by getExifRotation's angle when that angle is non-zero. Returns null when
     * decoding fails; an exception while finding the rotation leaves the scaled bitmap unrotated.
     */
    @SuppressLint("NewApi")
    private Bitmap getOrientedBitmap(Intent data) {
        Bitmap orientedBitmap = null;

        // Retrieving the URI
        final Uri selectedImageUri = data.getData();
        final Display currentDisplay = getWindowManager().getDefaultDisplay();
        final Point displayDimension = new Point();
        currentDisplay.getSize(displayDimension);
        final int screenWidth = displayDimension.x;
        final int screenHeight = displayDimension.y;
        final Bitmap bitmap = decodeSampledBitmapFromUri(this, data, screenWidth, screenHeight);
        final Bitmap result = scaleBitmapToScreen(bitmap, screenWidth, screenHeight);
        if (result != null) {
            try {
                String pathName = getRealPathFromUri(selectedImageUri);
                // Falls back to the URI's own path when the media store query gives no file path.
                pathName = pathName == null ? selectedImageUri.getPath() : pathName;
                if (pathName != null) {
                    int exifRotation = getExifRotation(pathName);
                    if (exifRotation != 0) {
                        final Matrix matrix = new Matrix();
                        matrix.postRotate(exifRotation);
                        orientedBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                                result.getHeight(), matrix, true);
                    } else {
                        orientedBitmap = result;
                    }
                } else {
                    orientedBitmap = result;
                }
            } catch (Exception excp) {
                excp.printStackTrace();
                orientedBitmap = result;
            }
        }
        return orientedBitmap;
    }

    /**
     * Makes two passes over the same URI: the first reads only the dimensions and the second
     * decodes with a sample size. The stream is reopened because the first pass consumes it. Any
     * exception, such as a URI that cannot be opened, returns null.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, final Intent data, final int reqWidth, final int reqHeight) {

        Uri uri = data.getData();
        Bitmap bm = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
            if (input != null) {
                input.close();
            }

            // Calculate inSampleSize
            int width = options.outWidth;
            int height = options.outHeight;
            int sampleSize = 1;
            // Wide or square images use plain integer division: 4000x3000 with reqWidth 1080 gives
            // 4000 / 1080 = 3. Images no wider than reqWidth keep a sample size of 1.
            if (width >= height && width > reqWidth) {
                sampleSize = width / reqWidth;
            }
            // Tall images use the power of two nearest to height / reqHeight: height 4000 with
            // reqHeight 1920 gives log2(2.08) ≈ 1.06, which rounds to 1, so the sample size is 2.
            if (height > width && height > reqHeight) {
                sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(reqHeight / (double) height) / Math.log(0.5d)));
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // A sample size of 2 keeps every second pixel in each direction, about a quarter of
            // the pixels.
            options.inSampleSize = sampleSize;
            input = context.getContentResolver().openInputStream(uri);
            bm = BitmapFactory.decodeStream(input, null, options);
            if (input != null) {
                input.close();
            }
        } catch (final Exception e) {
            return null;
        }
        return bm;
    }

    /**
     * Only shrinks: the constrained side is capped at 870 pixels and a smaller image is returned
     * as is. The other side follows by integer proportion.
     */
    public static Bitmap scaleBitmapToScreen(Bitmap bitmap, int screenWidth, int screenHeight) {
        Bitmap scaledBitmap;

        if (bitmap == null)
            return null;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            // landscape photo
            int newHeight = Math.min((int) (screenHeight * 0.6), 870);
            if (bitmap.getHeight() > newHeight) {
                int newWidth = ((bitmap.getWidth() * newHeight) / bitmap.getHeight());
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            } else {
                scaledBitmap = bitmap;
            }
        } else {
            // Portrait photo
            int newWidth = Math.min((int) (screenWidth * 0.85), 870);
            if (bitmap.getWidth() > newWidth) {
                int newHeight = ((bitmap.getHeight() * newWidth) / bitmap.getWidth());
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            } else {
                scaledBitmap = bitmap;
            }
        }
        return scaledBitmap;
    }

    /**
     * Returns a new filtered bitmap turned by angle degrees. createBitmap recomputes the bounds,
     * so 90 or 270 swap width and height. A null source gives null.
     */
    static Bitmap rotateBitmap(Bitmap source, float angle) {
        if (source == null)
            return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Flip image horizontally or vertically based on the parameters.
     */
    static Bitmap flipBitmap(Bitmap source, boolean isHorizontal, boolean isVertical) {
        if (source == null)
            return null;
        Matrix matrix = new Matrix();
        // A negative scale mirrors the image about the origin. createBitmap shifts the transformed
        // bounds back to start at zero, so no translate is needed.
        matrix.preScale(isHorizontal ? -1 : 1, isVertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Pager adapter backed by two parallel lists that addFragment keeps the same length, so one
     * position indexes both a fragment and its title. onCreate adds all three pages before
     * attaching the adapter.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }
    }
}
