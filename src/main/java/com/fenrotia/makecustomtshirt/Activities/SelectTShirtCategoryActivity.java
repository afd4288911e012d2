/*
 * Loads and shows the t-shirt images for one category, named by the "catname" extra, and downloads
 * the chosen image for the editor. onCreate starts a network poller and calls loadShirts, which
 * requests the list through ContentApi, sorts the URLs by the digits they contain and fills the
 * grid. Every 1500 ms the poller swaps the grid for an info text when offline. When the network
 * comes back, it reshows the cached list or loads it again; hasNetwork and offlineShown stop each
 * switch from repeating. Tapping an image runs ShirtDownloadTask, which saves it as tshirt.png in
 * the private imageDir. It then either updates EditTShirtsActivity's preview or starts that
 * activity.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenrotia.makecustomtshirt.R;
import com.fenrotia.makecustomtshirt.api.ApiClient;
import com.fenrotia.makecustomtshirt.api.ContentApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTShirtCategoryActivity extends AppCompatActivity {

    /**
     * Null until the first successful response, then replaced by a new list on each later one.
     * Grid positions index into it, because the adapter is built on this same list.
     */
    ArrayList<String> shirtUrls;
    GridView gridView;
    ImageView backButton;
    TextView infoText;
    String categoryName;
    TextView categoryLabel;
    /**
     * Shared by loadShirts and ShirtDownloadTask. loadShirts creates and shows a dialog only while
     * this is null, so reloads after the first create no dialog, though their callbacks still
     * dismiss whatever dialog the field holds.
     */
    ProgressDialog progressDialog;
    ShirtImageAdapter shirtAdapter;
    /**
     * Starts false. On the first online tick, the poller either refreshes the grid if a list has
     * already arrived, or calls loadShirts again if the list is still null or empty.
     */
    boolean hasNetwork;
    private AdView bannerAd;
    private FrameLayout adContainer;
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
     * True when any network whose type name is WIFI or MOBILE (case-insensitive) is connected;
     * other network types are ignored.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi=false;
        boolean mobile=false;  NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo info:networkInfo){
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
                if (info.isConnected())
                { wifi=true;
                }
            if (info.getTypeName().equalsIgnoreCase("MOBILE"))

                if (info.isConnected())
                { mobile=true;
                }
        }
        return wifi || mobile;
    }

    private void onBackButtonClicked(View v) { onBackPressed();
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    /**
     * Writes to tshirt.png inside the app-private directory that getDir creates on first use,
     * replacing the previous image. PNG is lossless, so the quality argument has no effect. Any
     * exception is only logged, leaving the old file or a partial file in place.
     */
    private void saveShirtImage(Bitmap b) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "tshirt.png");

        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Keeps the list it is given without copying it; loadShirts builds a new adapter for each new
     * list.
     */
    public class ShirtImageAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<String> urls;

        public ShirtImageAdapter(Context context, ArrayList<String> urls) {

            this.context = context;
            this.urls = urls;

        }

        public int getCount() {
            return urls.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // inflate a new grid cell for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = inflater.inflate(R.layout.shirtcategridview_layout, null);

            ImageView imageView = gridView
                    .findViewById(R.id.android_gridview_image);

            // hide name
            TextView textView = gridView
                    .findViewById(R.id.android_gridview_text);
            textView.setVisibility(View.GONE);

            Glide.with(SelectTShirtCategoryActivity.this).load(urls.get(position)).into(imageView);

            return gridView;
        }

    }
    /**
     * Shows the grid and hides the offline text before the request, so a reload started by the
     * poller restores the normal view. The response arrives on Retrofit's callback.
     */
    public void loadShirts() {
        gridView.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading t-shirts....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        ContentApi service = ApiClient.getInstance().create(ContentApi.class);
        // The response is expected to be a JSON object with an array of image URLs stored under
        // the category name itself.
        Call<String> call = service.getTshirts("gettshirts", categoryName);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                shirtUrls = new ArrayList<>();
                try {
                    JSONObject jObjResult = new JSONObject(response.body());
                    JSONArray jArr = jObjResult.getJSONArray(categoryName);
                    for (int i = 0; i < jArr.length(); i++) {
                        shirtUrls.add(String.valueOf(jArr.get(i)));
                    }
                    // Orders the URLs by all the digits in each string read as one number, not
                    // alphabetically. For example, "s2.png" gives 2 and "s10.png" gives 10, so s2
                    // comes first, while a plain string sort would put s10 first. Strings with no
                    // digits count as zero, and Collections.sort is stable, so equal numbers keep
                    // their response order.
                    Collections.sort(shirtUrls, new Comparator<String>() {
                        @Override
                        public int compare(String object1, String object2) {
                            return toNumber(object1).compareTo(toNumber(object2));
                        }
                        BigInteger toNumber(String input) {
                            String num = input.replaceAll("\\D", "");
                            // Any number of digits fits.
                            return num.isEmpty() ? BigInteger.ZERO : new BigInteger(num);
                        }
                    });
                    shirtAdapter = new SelectTShirtCategoryActivity.ShirtImageAdapter(SelectTShirtCategoryActivity.this, shirtUrls);


                    gridView.setAdapter(shirtAdapter);


                    // The listener is set after the new adapter, so a tapped position always
                    // indexes the current shirtUrls.
                    gridView.setOnItemClickListener((adapterView, view, i, l) -> {onShirtClicked(adapterView, view, i, l);});
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The poller loads again on its next online tick.
                progressDialog.dismiss();
                hasNetwork = false;
            }
        });
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SelectTShirtCategoryActivity.this, SelectTShirtActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tshirt_category);
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id));
        adContainer.addView(bannerAd);
        loadBannerAd();
        infoText = findViewById(R.id.infotext);
        gridView = findViewById(R.id.grid_view_image_text_selectshirtcat);
        backButton = findViewById(R.id.backbtnselectshirtcat);
        categoryLabel = findViewById(R.id.txtshowcat);

        backButton.setOnClickListener(view -> {
            onBackButtonClicked(view);
        });
        // The Handler belongs to the main thread that runs onCreate, so the poller can change
        // views directly. Its first run comes refreshDelay ms after creation.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isNetworkAvailable()) {
                    hasNetwork = false;
                    // offlineShown makes the switch to the offline view happen once per offline
                    // spell instead of on every tick.
                    if (!offlineShown) {
                        offlineShown = true;
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        infoText.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                }
                else {

                    offlineShown = false;
                    if (!hasNetwork){
                        hasNetwork = true;
                        // A list that was already loaded is simply shown again without a new
                        // request.
                        if (shirtUrls!=null && shirtUrls.size() >0) {
                            infoText.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                            shirtAdapter.notifyDataSetChanged();
                        }
                        else {
                            loadShirts();
                        }
                    }
                }

                // Reposts itself, so polling continues until onDestroy.
                handler.postDelayed(this, refreshDelay);
            }
        }, refreshDelay);

        // Read after the poller is scheduled but before loadShirts. The poller's first run comes
        // 1500 ms later, so it always sees the value.
        categoryName = getIntent().getStringExtra("catname");
        categoryLabel.setText(categoryName);

        loadShirts();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending callback, including the self-reposting poller; without this it
        // would keep running against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Field initializers run while the activity is constructed, so these are set before onCreate
     * uses them.
     */
    Handler handler = new Handler();
    int refreshDelay = 1500;
    boolean offlineShown = false;
    private void onShirtClicked(AdapterView<?> parent, View v, int position, long id) {

        // The grid position becomes the task's index into shirtUrls.
        new SelectTShirtCategoryActivity.ShirtDownloadTask(position).execute();

    }

    /**
     * Replaces the shared progressDialog with its own blocking dialog and dismisses it in
     * onPostExecute.
     */
    class ShirtDownloadTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SelectTShirtCategoryActivity.this);
            progressDialog.setMessage("Preparing t-shirt....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... urls) {
            try {
                // An IOException from opening, reading or closing the stream is logged, and null
                // is returned as a failed download.
                URL url = new URL(shirtUrls.get(shirtIndex));
                InputStream input = url.openConnection().getInputStream();

                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                // If decoding returns null, saveShirtImage's compress throws and that exception is
                // only logged; null is returned as for a failed download.
                saveShirtImage(myBitmap);
                return myBitmap == null ? null : "tshirt.png";
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(final String content) {
            progressDialog.dismiss();
            // A failed download leaves this screen open rather than show an earlier shirt.
            if (content == null) {
                return;
            }
            // Must match the directory and file name used by saveShirtImage.
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File mypath = new File(directory, "tshirt.png");

            // When the static flag is set, the saved file is decoded straight into
            // EditTShirtsActivity's static shirtPreview view and no new editor is started.
            // Otherwise a new EditTShirtsActivity is launched. In both cases this screen then
            // finishes.
            if (EditTShirtsActivity.openingShirtSelector) {
                if (!mypath.exists()) {
                    return;
                }
                Bitmap myBitmap = BitmapFactory.decodeFile(mypath.getAbsolutePath());
                EditTShirtsActivity.shirtPreview.setImageBitmap(myBitmap);
            } else {
                if (!mypath.exists()) {
                    return;
                }

                Intent intent = new Intent(SelectTShirtCategoryActivity.this, EditTShirtsActivity.class);
                startActivity(intent);
            }
            finish();
        }

        int shirtIndex;

        /**
         * Stores the tapped position; doInBackground reads it to choose the URL.
         */
        ShirtDownloadTask(int index) {
            shirtIndex = index;
        }
    }
}
