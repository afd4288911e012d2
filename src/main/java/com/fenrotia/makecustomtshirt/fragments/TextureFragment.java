/*
 * Shows a grid of texture images listed by the server. When one is tapped, it downloads the image,
 * saves it as texture.png in app-private storage, decodes that file into a drawable for
 * EditTShirtsActivity's static edit layout and finishes the host activity. A Handler re-runs
 * refresh every 1.5 seconds, from onCreateView until onDestroyView or a successful apply removes
 * it. onStart, refresh and the Retrofit callbacks share textureNames, adapter, progressDialog,
 * loadRequested and offlineShown. Once loaded, the URL list is kept and only reattached.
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
import java.io.IOException;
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

public class TextureFragment extends Fragment {

    /**
     * Message shown instead of the grid whenever the network check finds no connected Wi-Fi or
     * mobile network.
     */
    TextView infoText;
    /**
     * Sorted texture URLs. Null until the first response, then reused; the adapter displays this
     * same list, so a tap position indexes it directly.
     */
    ArrayList<String> textureNames;
    GridView gridView;
    ImageAdapter adapter;
    /**
     * Made with the no-argument constructor, so posted tasks run on the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler();
    int reloadDelay = 1500; // 1.5 seconds
    Runnable reloadTask;
    /**
     * Guards against repeat requests while online. It is reset by an offline tick or onFailure,
     * but not after a successful load, so a loaded list is never fetched again by the poller.
     */
    boolean loadRequested = false;
    /**
     * Limits the offline UI switch to the first tick of each offline stretch.
     */
    boolean offlineShown = false;

    /**
     * One dialog slot for both loading and applying: loadTextures fills it only while it is null,
     * and ApplyTextureTask overwrites it in onPreExecute.
     */
    ProgressDialog progressDialog;

    /**
     * Returns true if a network typed WIFI or MOBILE, matched ignoring case, is connected. Any
     * exception, including one from a detached fragment whose getActivity() is null, counts as
     * offline.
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

        View view = inflater.inflate(R.layout.fragment_textuar, container, false);
        infoText = view.findViewById(R.id.infotext);
        gridView = view.findViewById(R.id.grid_view_image_background);
        // Passes only the tapped position on to ApplyTextureTask.
        gridView.setOnItemClickListener((parent, v, position, id) -> onItemClicked(parent, v, position, id));

        // Periodic network check task
        reloadTask = () -> {
            refresh();
        };

        // Starts the loop 1.5 seconds after the view exists; each refresh schedules the next one.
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
        ApplyTextureTask applyTextureTask = new ApplyTextureTask(position);
        applyTextureTask.execute();
    }

    /**
     * Offline: it drops loadRequested, and once per offline stretch it hides any dialog and shows
     * infoText instead of the grid. Online: it resets offlineShown and, if nothing was requested
     * yet, reuses the kept list or calls loadTextures. The next run is always scheduled at the
     * end, whichever branch ran.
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

                if (textureNames != null && textureNames.size() > 0) {
                    infoText.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(adapter);
                } else {
                    loadTextures();
                }
            }
        }

        handler.postDelayed(reloadTask, reloadDelay);
    }

    /**
     * Saves the bitmap as PNG to imageDir/texture.png, overwriting the previous file. Exceptions
     * are printed and swallowed. With a null bitmap, compress throws after the stream has opened,
     * so the file is left empty.
     */
    private void saveBitmap(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "texture.png");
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
            if (textureNames != null && textureNames.size() > 0) {
                infoText.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(adapter);
            } else {
                loadTextures();
            }
        }
    }

    /**
     * Makes the grid visible, shows a non-cancelable dialog if none exists yet, and queues an
     * asynchronous Retrofit request. On response, the JSON object's texture array is read into
     * textureNames, sorted by digits and placed in a new ImageAdapter.
     */
    public void loadTextures() {
        gridView.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading backgrounds....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        ContentApi contentApi = ApiClient.getInstance().create(ContentApi.class);
        Call<String> call = contentApi.getAllTextures("getalltextures");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so a malformed body does not leave the dialog showing.
                progressDialog.dismiss();
                // On a JSONException the new list stays empty while loadRequested stays set, so no
                // new request is made until the network goes away and comes back.
                textureNames = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    JSONArray jsonArray = jsonObject.getJSONArray("texture");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        textureNames.add(String.valueOf(jsonArray.get(i)));
                    }
                    // Sort numerically by the digits in each URL
                    Collections.sort(textureNames, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            // Example: "t/9.png" gives 9 and "t/12.png" gives 12, so 9 sorts
                            // first, whereas string order would put "12" first. Ties return 0 and
                            // keep their server order, since Collections.sort is stable.
                            BigInteger n1 = extractNumber(o1);
                            BigInteger n2 = extractNumber(o2);
                            return n1.compareTo(n2);
                        }

                        BigInteger extractNumber(String url) {
                            // Every digit in the URL is joined into one number, e.g. "t/5/x7.png"
                            // gives 57; any number of digits fits.
                            String numStr = url.replaceAll("\\D", "");
                            return numStr.isEmpty() ? BigInteger.ZERO : new BigInteger(numStr);
                        }
                    });

                    // The adapter keeps a reference to textureNames, so grid order and tap
                    // positions agree.
                    adapter = new ImageAdapter(getActivity(), textureNames);
                    gridView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The poller asks again on its next tick.
                progressDialog.dismiss();
                // Reopens refresh's guard; the kept list and adapter are untouched.
                loadRequested = false;
            }
        });
    }

    /**
     * Adapter with one image cell per URL. getItem gives null and getItemId gives 0, so only
     * positions identify taps.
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
         * Inflates a new cell each time rather than reusing convertView, hides the label, and
         * hands the URL to Glide to load asynchronously.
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
     * Downloads and applies the texture at a grid position. The dialog is shown before the worker
     * step and dismissed after it. The failed field tells onPostExecute whether to show a retry
     * toast or apply the saved file.
     */
    class ApplyTextureTask extends AsyncTask<String, Void, String> {

        int position;
        boolean failed = false;

        ApplyTextureTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(String... string) {
            try {
                // The tap position indexes the same sorted list the adapter displays.
                URL url = new URL(textureNames.get(position));
                URLConnection urlConnection = url.openConnection();
                InputStream input = urlConnection.getInputStream();
                // A null bitmap from a non-image stream counts as failed.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                saveBitmap(myBitmap);
                failed = myBitmap == null;
            } catch (IOException e) {
                // Only IOException is handled here, which includes a MalformedURLException from a
                // bad URL; runtime exceptions are not caught by this block.
                failed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (failed) {
                // The poller keeps running and the activity stays open, so another tap can retry.
                Toast.makeText(getActivity(), "Try again...", Toast.LENGTH_SHORT).show();
            } else {
                // Stop checking once a selection is made
                handler.removeCallbacks(reloadTask);
                ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, "texture.png");
                // Decodes the file saveBitmap just wrote rather than reusing the downloaded
                // bitmap.
                BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(mypath.getAbsolutePath()));
                EditTShirtsActivity.shirtEditLayout.setBackground(backgroundDrawable);
                // All four tool buttons return to their unpressed icons before finish() closes the
                // host activity.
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
            // Replaces any dialog from loading, so onPostExecute's dismiss targets this one.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Applying texture....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
