/*
 * Shows a grid of ten t-shirt styles, each with a label and a bundled image, under a banner ad.
 * Tapping a style opens SelectTShirtCategoryActivity with that style's category name and finishes
 * this screen, but only while a Wi-Fi or mobile network is connected; otherwise a toast is shown.
 * Three parallel arrays filled in onCreate drive everything. ShirtTypeAdapter reads the names and
 * images, and the click handler reads the categories, so index i must mean the same shirt in all
 * three.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenrotia.makecustomtshirt.R;

public class SelectTShirtActivity extends AppCompatActivity {

    /**
     * These exact strings are sent as "catname". SelectTShirtCategoryActivity passes the value to
     * the API and also uses it as the JSON key of the returned array.
     */
    String shirtCategories[];
    String shirtNames[];
    int shirtImages[];
    GridView gridView;
    ImageView backButton;

    /**
     * Divides pixel width by density to get dp for the adaptive banner; for example, 1080 px at
     * 2.625 gives 411 dp.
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

    private AdView bannerAd;
    private FrameLayout adContainer;
    /**
     * Returns true as soon as any network reported with type name WIFI or MOBILE
     * (case-insensitive) is connected. Connected networks of other types do not count.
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
    /**
     * The position indexes shirtCategories, so that array must stay in the same order as
     * shirtNames and shirtImages.
     */
    private void onShirtSelected(AdapterView<?> adapterView, View v, int position, long id) {
        if (isNetworkAvailable()) {
            Intent intent = new Intent(SelectTShirtActivity.this, SelectTShirtCategoryActivity.class);
            intent.putExtra("catname", shirtCategories[position]);
            startActivity(intent);
            finish();
        }
        else {
            Toast.makeText(this, "Turn on internet to load t-shirts", Toast.LENGTH_SHORT).show();
        }
    }
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tshirt);
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id));
        adContainer.addView(bannerAd);
        loadBannerAd();

        // All three arrays hold ten entries in the same order; adding or reordering a shirt means
        // editing each of them.
        shirtCategories = new String[]{"Basic half sleeve T Shirt", "Collar T Shirt", "Hooded Neck T Shirt", "Long sleeve T Shirt", "Sport full sleeve T Shirt", "Sport T Shirt", "Sport's Jacket", "Sport's Jersy", "V neck T Shirt", "Winter Jersy"};
        shirtNames = new String[]{"Basic half Sleeve\nT-shirt", "Collar\nT-Shirt", "Hooded Neek\nT-Shirt", "Long Sleeve\nT-Shirt", "Sport Full Sleeve\nT-Shirt","Sport\nT-Shirt", "Sport's\nJacket", "Sport's\nJersey", "V Neck\nT-Shirt", "Winter\nJersey"};
        shirtImages = new int[] { R.mipmap.shirt1, R.mipmap.shirt2, R.mipmap.shirt3, R.mipmap.shirt4, R.mipmap.sportsfullsleave,R.mipmap.sportstshirts, R.mipmap.sportsjacket, R.mipmap.sportsjursy, R.mipmap.vneacktshirt, R.mipmap.winterjurcy};

        backButton = findViewById(R.id.backbtnselectshirt);

        backButton.setOnClickListener(view -> {
            onBackButtonClicked(view);
        });

        SelectTShirtActivity.ShirtTypeAdapter shirtTypeAdapter = new SelectTShirtActivity.ShirtTypeAdapter(SelectTShirtActivity.this, shirtNames, shirtImages);

        gridView = findViewById(R.id.grid_view_image_text);
        gridView.setAdapter(shirtTypeAdapter);


        // The grid position is passed on unchanged and used directly as the index into
        // shirtCategories.
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {onShirtSelected(adapterView, view, i, l);});
    }

    /**
     * getCount comes from the names array, so the images array must be at least as long. getItem
     * and getItemId return placeholders, and selection relies only on the position.
     */
    public class ShirtTypeAdapter extends BaseAdapter {
        private final Context context;
        private final int[] shirtimg;
        private final String[] shirtnm;

        public ShirtTypeAdapter(Context context, String[] shirtnm, int[] shirtimg) {

            this.context = context;
            this.shirtimg = shirtimg;
            this.shirtnm = shirtnm;

        }

        public int getCount() {
            return shirtnm.length;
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


            // set name
            TextView textView = gridView
                    .findViewById(R.id.android_gridview_text);

            ImageView imageView = gridView
                    .findViewById(R.id.android_gridview_image);

            textView.setText(shirtnm[position]);
            imageView.setImageResource(shirtimg[position]);

            return gridView;
        }

    }
}
