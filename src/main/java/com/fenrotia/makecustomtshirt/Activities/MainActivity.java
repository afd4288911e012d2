/*
 * Home screen that opens the design picker and the saved-designs screen, shows a native ad in a
 * placeholder, and puts a rate prompt and an exit dialog in front of leaving the app. The first
 * back press calls showRateIfNeeded, which reads counters and a flag from the "apprater"
 * preferences and shows either the exit dialog, the rate dialog or nothing. Every later back press
 * goes straight to the exit dialog. Rating from that prompt updates the stored counter and can set
 * the flag that makes later prompts go to the exit dialog. Opening the picker needs camera and
 * storage permissions, and the request's result is handled under code 55.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.fenrotia.makecustomtshirt.R;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds the dialog most recently built by showRateDialog; dismissRateDialog and onRateClick
     * dismiss through this field, so they act on that latest instance.
     */
    Dialog rateDialog;
    ImageView rateLaterButton, rateRateButton, menuButton, selectTShirtButton, myTShirtButton;
    PopupWindow popupWindow;
    TextView nativeExitText;

    private NativeAd nativeAd;

    /**
     * Copies of the "show_never" and "show_rate" preference values, refreshed each time
     * showRateIfNeeded runs.
     */
    int showRateCount, showNeverCount;
    public static boolean proceedFlag = false;
    public static boolean skipNextAppOpenAd = false;
    boolean neverShowRate = false;
    /**
     * Asks for both permissions in one request if either is missing, so both come back in the
     * result callback. The picker starts here only when both are already granted. Otherwise
     * onRequestPermissionsResult starts it after a grant.
     */
    private void startSelectTShirt() {
        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) || !(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 55);
        } else {

            Intent i = new Intent(MainActivity.this, SelectTShirtActivity.class);
            startActivity(i);

        }
    }

    /**
     * Nothing in this activity resets this flag, so after the first back press every later one
     * shows the exit dialog for as long as this instance lives.
     */
    boolean backPressedOnce = false;
    public static boolean exitConfirmed = false;

    @Override
    public void onBackPressed() {
        // The back press never reaches the superclass, so the activity only closes through
        // confirmExit or by navigating away. Example: press 1 runs the rate check, and press 2 and
        // later presses open the exit dialog.
        if (backPressedOnce){

            showExitDialog();

        } else {

            backPressedOnce = true;
            showRateIfNeeded();

        }

    }

    /**
     * The dialog is dismissed before finishAffinity so its window is gone before this activity
     * finishes. finishAffinity also closes the activities below this one in the task that share
     * its affinity. The static exitConfirmed records that the user chose to leave.
     */
    private void confirmExit(Dialog exitDialog, View view){

        exitDialog.dismiss();

        exitConfirmed = true;

        finishAffinity();

    }



    private void onMenuClick(View view){

        showPopupMenu(view);

    }

    private void onSelectTShirtClick(View view){
        startSelectTShirt();
    }

    private void onMyTShirtClick(View view){
        Intent i = new Intent(MainActivity.this, MyTShirtActivity.class);
        startActivity(i);
    }

    /**
     * The "package:" URI points the system settings screen at this app's own details page, where
     * the user can turn on denied permissions.
     */
    private void openAppSettings(DialogInterface dialog, int which){


        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);

    }


    private void dismissRateDialog(View view){
        rateDialog.dismiss();
    }

    /**
     * Example: "show_never" was 0 when loaded, this click makes it 1, and because it is now
     * exactly 1 the "shownever" flag is stored as true. After that, showRateIfNeeded opens the
     * exit dialog instead. The value only ever reaches 1 here, because the rate dialog stops
     * showing once the flag is set. apply writes in the background, so the store listing opens
     * without waiting for the disk.
     */
    private void onRateClick(View view){

        showNeverCount++;
        SharedPreferences prefs_apprater = getSharedPreferences("apprater", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs_apprater.edit();
        editor.putInt("show_never", showNeverCount);
        if (showNeverCount == 1){
            editor.putBoolean("shownever", true);
        }
        editor.apply();
        openPlayStoreListing();

        rateDialog.dismiss();

    }

    /**
     * Runs on the ad loader's callback. The placeholder text is hidden before any check, so it
     * disappears even when the ad is then dropped.
     */
    private void onNativeAdLoaded(NativeAd ad){
        nativeExitText.setVisibility(View.GONE);
        // With the activity going away or being recreated there is no live layout to show the ad
        // in, so it is destroyed and dropped.
        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
            ad.destroy();
            return;
        }
        // The previous ad is destroyed, as in onDestroy, before being replaced, so nativeAd
        // holds at most one ad.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        nativeAd = ad;
        // A new ad view is inflated for each ad, and the placeholder is cleared first so that it
        // only ever holds the current one.
        FrameLayout frameLayout =
                findViewById(R.id.fl_adplaceholder);
        NativeAdView adView =
                (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
        populateNativeAdView(ad, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);

    }

    /**
     * Sends plain text through a system chooser. It is reached only from the popup menu, so
     * popupWindow has already been created when it is dismissed here.
     */
    private void shareApp(View view){

        Intent intent = new Intent(Intent.ACTION_SEND);
        String shareSub = "Mack custom t-Shirt design using this amazing application "+ getResources().getString(R.string.app_name) +" .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName();
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,shareSub);
        startActivity(Intent.createChooser(intent, "Share using"));

        popupWindow.dismiss();

    }


    /**
     * Unlike onRateClick, this leaves the preferences unchanged, so rating from the menu does not
     * stop the back-press prompt.
     */
    private void openStoreFromRateDialog(Dialog rateDialog, View view){

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));

        rateDialog.dismiss();

    }

    /**
     * Builds a separate dialog from the same layout as the back-press prompt, with the "later"
     * button hidden. The dialog is left cancelable, so back or an outside touch closes it.
     */
    private void showRateDialogFromMenu(View view){

        popupWindow.dismiss();
        final Dialog rateDialogFromMenu = new Dialog(MainActivity.this);
        rateDialogFromMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialogFromMenu.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rateDialogFromMenu.setContentView(R.layout.rate_us_dialog);

        ImageView rateLaterButtonRateFromMenu = rateDialogFromMenu.findViewById(R.id.rate_later_txt);
        ImageView rateRateButtonRateFromMenu = rateDialogFromMenu.findViewById(R.id.rate_rate_txt);
        rateLaterButtonRateFromMenu.setVisibility(View.GONE);
        rateRateButtonRateFromMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openStoreFromRateDialog(rateDialogFromMenu, v);

            }
        });

        WindowManager.LayoutParams lp = rateDialogFromMenu.getWindow().getAttributes();
        // A dim amount of 0.9 almost blacks out the screen behind the dialog. The other two
        // dialogs use the same value.
        lp.dimAmount = 0.9f;
        rateDialogFromMenu.getWindow().setAttributes(lp);
        rateDialogFromMenu.show();


    }


    private void openPrivacyPolicy(View view){

        popupWindow.dismiss();
        Intent privacyIntent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
        startActivity(privacyIntent);

    }

    /**
     * Each asset view is registered with the ad view before being filled. Missing optional assets
     * become INVISIBLE so they keep their layout space, but a missing icon becomes GONE and
     * collapses its space. setNativeAd is called last, after every view is registered.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline and media content are set without a null check.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // The remaining assets may be missing, so check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This tells the ad service that the native ad view is filled with this native ad.
        adView.setNativeAd(nativeAd);
    }



    /**
     * Not cancelable, so back presses cannot dismiss it and the user has to tap "later" or "rate".
     * Each call builds a new dialog and replaces both the rateDialog field and the button fields.
     */
    private void showRateDialog(){

        rateDialog = new Dialog(MainActivity.this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rateDialog.setContentView(R.layout.rate_us_dialog);

        rateLaterButton = rateDialog.findViewById(R.id.rate_later_txt);
        rateRateButton = rateDialog.findViewById(R.id.rate_rate_txt);

        rateLaterButton.setOnClickListener(v -> dismissRateDialog(v));

        rateRateButton.setOnClickListener(v -> onRateClick(v));


        WindowManager.LayoutParams lp = rateDialog.getWindow().getAttributes();
        lp.dimAmount=0.9f;
        rateDialog.getWindow().setAttributes(lp);
        rateDialog.show();

    }

    /**
     * The ad unit id comes from a string resource, and video ads start muted. A successful load
     * goes to onNativeAdLoaded.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_advanced));

        builder.forNativeAd(ad -> onNativeAdLoaded(ad));

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                adError.getDomain(), adError.getCode(), adError.getMessage());
            }
        }).build();

        // Loading runs asynchronously, so the callback may arrive after the activity has started
        // finishing, which is why onNativeAdLoaded checks the activity state.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Every menu click builds a new popup and overwrites popupWindow, which the menu actions later
     * dismiss. Because the popup has a background drawable, is focusable and is outside-touchable,
     * a touch outside it closes it. It appears below the anchor view, shifted down by 20 pixels.
     */
    private void showPopupMenu(View view){

        popupWindow = new PopupWindow(MainActivity.this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        View layout = getLayoutInflater().inflate(R.layout.screen_pop_window,null);
        popupWindow.setContentView(layout);
        LinearLayout shareApp = layout.findViewById(R.id.share_app);
        LinearLayout rateApp = layout.findViewById(R.id.rate_app);
        LinearLayout privacyApp = layout.findViewById(R.id.privacy_app);

        shareApp.setOnClickListener(v -> shareApp(v));

        rateApp.setOnClickListener(v -> showRateDialogFromMenu(v));

        privacyApp.setOnClickListener(v -> openPrivacyPolicy(v));

        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(view,0,20);

    }
    /**
     * "Yes" goes to confirmExit and "no" only dismisses. backPressedOnce stays true, so the next
     * back press opens this dialog again.
     */
    public void showExitDialog(){
        Dialog exitDialog = new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        exitDialog.setContentView(R.layout.exit_dialog);
        ImageView yesButton = exitDialog.findViewById(R.id.yes);
        ImageView noButton = exitDialog.findViewById(R.id.no);

        yesButton.setOnClickListener(v -> confirmExit(exitDialog, v));


        noButton.setOnClickListener(v -> exitDialog.dismiss());

        WindowManager.LayoutParams lp = exitDialog.getWindow().getAttributes();
        lp.dimAmount=0.9f;
        exitDialog.getWindow().setAttributes(lp);
        exitDialog.show();

    }

    /**
     * Opens an http store URL with ACTION_VIEW, so any app that handles that link can receive it.
     */
    public  void openPlayStoreListing(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // nativeExitText has to be assigned before loadNativeAd runs, because the load callback
        // hides it.
        nativeExitText = findViewById(R.id.tv_nativeexit);

        loadNativeAd();

        menuButton = findViewById(R.id.menu);
        ImageView objectImage = findViewById(R.id.objectmain);
        ImageView appNameImage = findViewById(R.id.textappnameimg);
        selectTShirtButton = findViewById(R.id.selectTshirtimg);
        myTShirtButton = findViewById(R.id.myTshirt);

        menuButton.setOnClickListener(v -> onMenuClick(v));

        selectTShirtButton.setOnClickListener(v -> onSelectTShirtClick(v));

        myTShirtButton.setOnClickListener(v -> onMyTShirtClick(v));

    }

    @Override
    protected void onDestroy() {
        // The held ad is destroyed before the activity is torn down.
        if(nativeAd != null){
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The results follow the order of the request array: index 0 is the camera and index 1 is
     * storage. A result array that is empty or short counts as denied. Example: camera granted and
     * storage denied with no rationale leads to the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 55) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission Granted
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    startActivity(new Intent(MainActivity.this, SelectTShirtActivity.class));
                } else {


                    // The rationale check returns false once the user has denied the permission
                    // permanently. In that case only the app settings page can grant it, hence the
                    // dialog below.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();

                    } else {

                        // This Means neverAskAgain was checked
                        // Show Dialog and send user to app settings
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle("Warning!!!");
                        builder.setMessage("Please Allow Permission");
                        // Opens the same settings page as openAppSettings, written out inline.
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }


            } else {

                // Permission Denied
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, "Camara Permission Denied", Toast.LENGTH_SHORT).show();
                } else {
                    // This Means neverAskAgain was checked
                    // Show Dialog and send user to app settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("Warning!!!");
                    builder.setMessage("Please Allow Permission");
                    // The camera-denied branch opens the same settings page through
                    // openAppSettings.
                    builder.setPositiveButton("Yes", (dialog, which) -> openAppSettings(dialog, which));

                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                    });

                    builder.show();
                }
            }
        }
    }
    /**
     * Example: on a fresh install the values are 0, 0 and false, so the rate dialog shows. Once
     * "shownever" is true, the exit dialog shows. If the flag is false but "show_never" is at
     * least 1 and "show_rate" is at least 2, nothing shows, and only the next back press opens the
     * exit dialog.
     */
    public void showRateIfNeeded() {

        //Getting Shared preferences
        SharedPreferences prefs_apprater = getSharedPreferences("apprater", MODE_PRIVATE);

        showNeverCount = prefs_apprater.getInt("show_never", 0);
        showRateCount = prefs_apprater.getInt("show_rate",0);
        neverShowRate = prefs_apprater.getBoolean("shownever", false);
        if (neverShowRate){

            showExitDialog();

        }else {

            if (showNeverCount < 1 || showRateCount < 2) {

                showRateDialog();

            }

        }


    }

}
