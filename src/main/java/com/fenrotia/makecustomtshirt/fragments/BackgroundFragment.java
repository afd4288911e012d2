/*
 * Shows a grid of background images listed by the server. When one is tapped, it downloads the
 * image, writes it as a PNG to app-private storage, reloads it from that file as a drawable, sets
 * it on EditTShirtsActivity's static edit layout and finishes the host activity. A Handler runs
 * refresh every 1.5 seconds from onCreateView until onDestroyView or a successful apply removes
 * it. refresh, onStart and the Retrofit callbacks share backgroundNames, adapter, progressDialog
 * and the loadRequested and offlineShown flags. The URL list is fetched once and kept, so later
 * online checks only reattach the same adapter.
 */
package com.fenrotia.makecustomtshirt.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.R;
import com.fenrotia.makecustomtshirt.api.ApiClient;
import com.fenrotia.makecustomtshirt.api.ContentApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundFragment extends Fragment {

    TextView infoText;
    /**
     * Image URLs from the server, sorted by their digits. Null until the first response and then
     * kept; ApplyBackgroundTask indexes it by tap position, which matches the grid order.
     */
    ArrayList<String> backgroundNames;
    GridView gridView;
    ImageAdapter adapter;
    Handler handler = new Handler();
    int reloadDelay = 1500; // 1.5 seconds
    Runnable reloadTask;
    /**
     * Set when refresh starts a load or reattaches the list, so later online ticks do nothing.
     * Cleared by an offline tick or a failed request, so the next online tick tries again; nothing
     * clears it after a successful load.
     */
    boolean loadRequested = false;
    /**
     * Makes the switch to the offline view happen once per offline stretch instead of on every
     * 1.5-second tick.
     */
    boolean offlineShown = false;

    /**
     * Shared by the list load and ApplyBackgroundTask: loadBackgrounds creates and shows one only
     * while this is null, and ApplyBackgroundTask.onPreExecute replaces it with its own.
     */
    ProgressDialog progressDialog;

    /**
     * True when any network whose type name is WIFI or MOBILE, ignoring case, reports connected.
     * Any exception, such as a null getActivity() after detach, gives false, which callers treat
     * as offline.
     */
    private boolean isNetworkAvailable() {
        boolean wifi = false;
        boolean mobile = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();

            for (NetworkInfo net : networkInfo) {
                if (net.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (net.isConnected()) {
                        wifi = true;
                    }
                }
                if (net.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (net.isConnected()) {
                        mobile = true;
                    }
                }
            }
            return wifi || mobile;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_background, container, false);
        infoText = view.findViewById(R.id.infotext);
        gridView = view.findViewById(R.id.grid_view_image_background);
        gridView.setOnItemClickListener((parent, v, position, id) -> onItemClicked(parent, v, position, id));

        reloadTask = () -> {
            refresh();
        };

        // The first check runs 1.5 seconds after the view is built, and refresh reposts itself at
        // its end, which keeps the loop going.
        handler.postDelayed(reloadTask, reloadDelay);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poller touches this view, so it ends with it; a new view starts its own.
        handler.removeCallbacks(reloadTask);
    }

    private void onItemClicked(AdapterView<?> parent, View v, int position, long id) {
        ApplyBackgroundTask applyBackgroundTask = new ApplyBackgroundTask(position);
        applyBackgroundTask.execute();
    }

    /**
     * When offline, it clears loadRequested, and on the first offline tick only it hides any
     * dialog and swaps the grid for infoText. When online, it clears offlineShown and, unless a
     * request is outstanding, reattaches the kept adapter or fetches the list. Example: offline,
     * offline, online gives a view switch, then nothing, then a load or reattach.
     */
    private void refresh() {
        if (!isNetworkAvailable()) {
            loadRequested = false;
            if (!offlineShown) {
                offlineShown = true;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                infoText.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
        } else {
            offlineShown = false;
            if (!loadRequested) {
                loadRequested = true;

                if (backgroundNames != null && backgroundNames.size() > 0) {
                    infoText.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(adapter);
                } else {
                    loadBackgrounds();
                }
            }
        }

        // Check again after the delay
        handler.postDelayed(reloadTask, reloadDelay);
    }

    /**
     * Writes the bitmap as PNG to imageDir/background.png in app-private storage, replacing any
     * earlier file. Errors are printed, not rethrown. A null bitmap throws inside the try after
     * the stream has opened, which leaves the file empty.
     */
    private void saveBitmap(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "background.png");
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isNetworkAvailable()) {
            infoText.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            if (backgroundNames != null && backgroundNames.size() > 0) {
                infoText.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(adapter);
            } else {
                loadBackgrounds();
            }
        }
    }

    /**
     * Shows the grid and, if no dialog exists yet, a non-cancelable progress dialog, then requests
     * the list asynchronously through Retrofit. The body is parsed as a JSON object whose
     * background array holds the URLs; they are sorted and wrapped in a new ImageAdapter on the
     * grid.
     */
    public void loadBackgrounds() {
        gridView.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading backgrounds....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        ContentApi contentApi = ApiClient.getInstance().create(ContentApi.class);
        Call<String> call = contentApi.getAllBackgrounds("getallbackgrounds");

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                // A fresh list replaces any earlier one. If parsing then fails it stays empty, and
                // because loadRequested stays set, the poller does not ask again until the network
                // drops and returns.
                backgroundNames = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    JSONArray jsonArray = jsonObject.getJSONArray("background");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        backgroundNames.add(String.valueOf(jsonArray.get(i)));
                    }

                    // Sort numerically by the digits in each URL
                    Collections.sort(backgroundNames, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            // Example: "a/10.png" gives 10 and "a/2.png" gives 2, so the 2 sorts
                            // first, where plain string order would put "10" first. Equal numbers
                            // compare as 0, and Collections.sort keeps such URLs in server order.
                            BigInteger num1 = extractNumber(o1);
                            BigInteger num2 = extractNumber(o2);
                            return num1.compareTo(num2);
                        }

                        // All digits of the URL read as one number, or 0 if there are none
                        BigInteger extractNumber(String url) {
                            // Every digit in the URL counts, host and path included, e.g.
                            // "bg/img12_3.png" gives 123; any number of digits fits.
                            String numStr = url.replaceAll("\\D", ""); // remove all non-digit characters
                            return numStr.isEmpty() ? BigInteger.ZERO : new BigInteger(numStr);
                        }
                    });

                    // The adapter holds this same list, so grid cells and tap positions follow the
                    // sorted order.
                    adapter = new ImageAdapter(getActivity(), backgroundNames);
                    gridView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The poller asks again on its next tick.
                progressDialog.dismiss();
                // Cleared so refresh's guard lets a new request through; backgroundNames and
                // adapter are left unchanged.
                loadRequested = false;
            }
        });
    }

    /**
     * Grid adapter over image URLs, one cell per URL. getItem returns null and getItemId returns
     * 0, so tap handling relies on position alone.
     */
    public class ImageAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<String> items;

        public ImageAdapter(Context context, ArrayList<String> items) {

            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Inflates a new cell on each call without reusing convertView, hides its label, and lets
         * Glide load the URL asynchronously into the image view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = inflater.inflate(R.layout.shirtcategridview_layout, null);
            ImageView imageView = gridView
                    .findViewById(R.id.android_gridview_image);
            TextView textView = gridView
                    .findViewById(R.id.android_gridview_text);
            textView.setVisibility(View.GONE);

            Glide.with(getActivity()).load(items.get(position)).into(imageView);
            return gridView;
        }

    }

    /**
     * Applies the background at a grid position. onPreExecute shows a dialog on the UI thread, and
     * doInBackground downloads, decodes and saves the image off it. onPostExecute then either
     * shows a retry toast or applies the saved file; the failed field carries the outcome between
     * these steps.
     */
    class ApplyBackgroundTask extends AsyncTask<String, Void, String> {

        int position;
        boolean failed = false;

        ApplyBackgroundTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(String... string) {
            try {
                URL url = new URL(backgroundNames.get(position));
                URLConnection urlConnection = url.openConnection();
                InputStream input = urlConnection.getInputStream();
                // decodeStream returns null for data that is not an image; that counts as failed.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                saveBitmap(myBitmap);
                failed = myBitmap == null;
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (failed) {
                Toast toast = Toast.makeText(getActivity(), "Try again...", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // Stop the periodic refresh when a selection is made
                handler.removeCallbacks(reloadTask);
                ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, "background.png");
                // The drawable is decoded from the file just written, not from the in-memory
                // bitmap.
                BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(mypath.getAbsolutePath()));
                EditTShirtsActivity.shirtEditLayout.setBackground(backgroundDrawable);
                // The four tool buttons go back to their unpressed icons before the host activity
                // is finished.
                EditTShirtsActivity.changeBgButton.setImageResource(R.mipmap.change_bg_unpress);
                EditTShirtsActivity.addStickerButton.setImageResource(R.mipmap.add_sticker_unpress);
                EditTShirtsActivity.addTextButton.setImageResource(R.mipmap.add_text_unpress);
                EditTShirtsActivity.addLogoButton.setImageResource(R.mipmap.add_logo_unpress);
                getActivity().finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces any dialog left from loading, so loadBackgrounds will not create another
            // while this one is set.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Applying background....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }
}
