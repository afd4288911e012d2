/*
 * Gallery of saved designs listed from one folder. Each design shows as a square cell that can be
 * tapped to preview or marked for deletion, and a banner ad sits at the bottom. loadDesignFiles
 * fills filePaths in descending, case-insensitive order and attaches ImageAdapter. Selection is
 * kept as grid positions in selectedPositions, which the cell click handler, the select-all
 * toggle, the back press and deletion all share. Deleting removes the selected files and then
 * restarts the activity so the folder is read again.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenrotia.makecustomtshirt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyTShirtActivity extends AppCompatActivity {

    /**
     * Absolute file paths in display order. Grid positions and selectedPositions index into this
     * list.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Holds boxed positions. Removal uses Integer.valueOf so it removes by value, not by index.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    private AdView adView;
    private FrameLayout adContainer;
    File[] files;
    GridView gridView;
    int lastPosition;
    ImageAdapter imageAdapter;
    ImageView selectAllButton, backButton, deleteAllButton;
    TextView noShirtText;

    /**
     * Converts the pixel width to dp for the adaptive banner. Example: 1080 px at density 2.75
     * gives 392 dp, and the banner size is chosen for that width in the current orientation.
     */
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

    /**
     * Each item is its own position, and the cell contents come from filePaths at that index.
     */
    public class ImageAdapter extends BaseAdapter {
        private final LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return filePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Scales by densityDpi over the 160-dpi baseline. Example: 12 dp at 480 dpi is 36 px.
         */
        public float dpToPx(float dp) {
            return dp * ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView=inflater.inflate(R.layout.mytshirt_gridview_layout,null);
                viewHolder.image = convertView.findViewById(R.id.android_gridview_image_mytshirt);
                viewHolder.selectRect = convertView.findViewById(R.id.selectrect);
                viewHolder.selectLayout = convertView.findViewById(R.id.selectrelativelayout);
                viewHolder.selectRect.setVisibility(View.INVISIBLE);
                // Example: 1080 px wide at 480 dpi gives 540 − 36 = 504 px. The height uses the
                // same value, so the image is square.
                int w=(int)(getResources().getDisplayMetrics().widthPixels / 2-dpToPx(12));
                int h=w*720/720;
                viewHolder.image.getLayoutParams().height=h;

                lastPosition=0;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The marker's id, its click listener, the marker and delete-button state are
            // reapplied on every bind because row views are recycled. The selection marker is
            // later looked up by its position as id.
            viewHolder.selectRect.setId(position);

            // A new listener is bound on every call and captures this position and holder. It
            // toggles membership, updates the delete button and select-all icon, then rebinds all
            // rows so the visible markers match the list.
            viewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedPositions.contains(position)){
                        selectedPositions.remove(Integer.valueOf(position));

                        viewHolder.selectRect.setVisibility(View.GONE);

                    }else {

                        selectedPositions.add(position);

                        viewHolder.selectRect.setVisibility(View.VISIBLE);

                    }

                    if (selectedPositions.size() > 0){

                        deleteAllButton.setVisibility(View.VISIBLE);

                    } else {
                        deleteAllButton.setVisibility(View.GONE);
                    }

                    if (selectedPositions.size() == filePaths.size()){

                        selectAllButton.setImageResource(R.drawable.ic_select_all);

                    } else {

                        selectAllButton.setImageResource(R.drawable.ic_deselect_all);

                    }

                    notifyDataSetChanged();

                }
            });

            // On each bind, the delete button and this row's marker are set again from the shared
            // selection list.
            if (selectedPositions.size() > 0){

                deleteAllButton.setVisibility(View.VISIBLE);

                if (selectedPositions.contains(position)){

                    viewHolder.selectRect.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.selectRect.setVisibility(View.GONE);
                }

            } else {
                deleteAllButton.setVisibility(View.GONE);

                viewHolder.selectRect.setVisibility(View.GONE);
            }


            // Glide loads the file at this path into the cell without blocking the bind, and the
            // result replaces whatever the recycled view showed before.
            Glide.with(getBaseContext()).load(filePaths.get(position)).into(viewHolder.image);


            return convertView;
        }
        class ViewHolder {
            ImageView image,selectRect;
            RelativeLayout selectLayout;
        }
    }

    /**
     * Above Android 10 it reads an app-specific external folder and creates it if missing.
     * Otherwise it reads a folder of the same name under the external storage root. A missing
     * folder or a null listing leaves filePaths empty, and exceptions are swallowed.
     */
    private void loadDesignFiles(){
        File f;
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
            File file = getExternalFilesDir("T Shirt Designer and Editor");
            file.mkdirs();
            String mPath = file.getAbsolutePath();

            f = new File(mPath);
        }else{
            f = new File(Environment.getExternalStorageDirectory(), "T Shirt Designer and Editor");

        }

        try {


            if (f.isDirectory()) {
                files = f.listFiles();
                if (files != null){

                    for (File file : files) {

                        filePaths.add(file.getAbsolutePath());

                    }



                }
            }
        }catch (Exception e){

        }

        // With no files, no adapter is attached, so imageAdapter stays null and the grid stays
        // empty.
        if (filePaths.size() == 0) {
            noShirtText.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.GONE);
        }else {
            noShirtText.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);

            // Sorting case-insensitively and then reversing gives descending order. Example:
            // "a.png", "B.png", "c.png" become "c.png", "B.png", "a.png".
            Collections.sort(filePaths, (first, second) -> first.compareToIgnoreCase(second));
            Collections.reverse(filePaths);



            imageAdapter = new ImageAdapter();

            gridView.setAdapter(imageAdapter);
        }

    }

    /**
     * A first back press clears any selection. Only a back press with nothing selected returns to
     * MainActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {

        if (selectedPositions.size() > 0) {

            selectedPositions = new ArrayList<>();
            selectAllButton.setImageResource(R.drawable.ic_deselect_all);
            deleteAllButton.setVisibility(View.GONE);
            imageAdapter.notifyDataSetChanged();

        } else {

            startActivity(new Intent(MyTShirtActivity.this, MainActivity.class));
            finish();
        }
    }


    private void onBackClick(View view){
        onBackPressed();
    }

    /**
     * Passes the absolute file path under the "uri" extra.
     */
    private void openPreview(AdapterView parent, View view, int position, long id){

        Intent intent = new Intent(MyTShirtActivity.this, PreviewActivity.class);

        intent.putExtra("uri", filePaths.get(position));

        startActivity(intent);

    }

    /**
     * Above Android 10 each file is deleted through a FileProvider content URI whose authority is
     * the package name plus ".provider". Otherwise the file is deleted directly, and the return
     * values are not checked. filePaths does not change during the loop, so positions stay valid.
     * The activity then restarts itself with the same intent and no animations so the folder is
     * listed again.
     */
    private void deleteSelected(File[] file, DialogInterface dialog, int which) {

        for (int i = 0; i < selectedPositions.size(); i++) {


            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
                file[0] =new File(filePaths.get(selectedPositions.get(i)));
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file[0]);
                ContentResolver contentResolver = getContentResolver();
                contentResolver.delete(uri, null, null);
            }else{
                File file1 =new File(filePaths.get(selectedPositions.get(i)));
                file1.delete();

            }


        }

        Toast.makeText(MyTShirtActivity.this, "Deleted", Toast.LENGTH_SHORT).show();

        finish();
        overridePendingTransition(0,0);
        startActivity(getIntent());
        overridePendingTransition(0,0);

    }

    /**
     * Looks for a selection marker by id from 0 to the item count − 1; getView assigns those ids.
     * findViewById only finds rows that are currently bound, and the dialog appears only if one of
     * their markers is visible. dialogShowStatus limits this to a single dialog.
     */
    private void confirmDelete(View view){

        boolean dialogShowStatus = true;

        int j=gridView.getAdapter().getCount();

        // A one-element array gives the dialog's lambda a slot it can write to.
        final File[] file= new File[1];

        for(int i=0;i<j;i++) {

            ImageView iv = gridView.findViewById(i);

            if (iv != null && iv.getVisibility() == View.VISIBLE && dialogShowStatus) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(MyTShirtActivity.this);
                dialog.setMessage("Are you sure you want to delete?");
                dialog.setCancelable(true);
                dialog.setPositiveButton("Yes", (dialog1, which) -> deleteSelected(file, dialog1, which));

                dialog.setNegativeButton("No", (dialog1, which) -> dialog1.cancel());
                dialog.create().show();

                dialogShowStatus = false;

            }

        }



    }

    /**
     * If everything is selected, the selection is cleared; otherwise every position from 0 to size
     * − 1 is selected. The markers on bound rows are updated directly, then every row is rebound.
     */
    private void toggleSelectAll(View view){

        if (selectedPositions.size() == filePaths.size()){

            for (int i=0; i<filePaths.size(); i++) {

                selectedPositions = new ArrayList<>();
                ImageView iv = gridView.findViewById(i);

                if (iv != null) {
                    iv.setVisibility(View.INVISIBLE);
                }
                selectAllButton.setImageResource(R.drawable.ic_deselect_all);
            }

        } else {

            selectedPositions = new ArrayList<>();

            for (int i=0; i<filePaths.size(); i++) {

                ImageView iv = gridView.findViewById(i);

                selectedPositions.add(i);

                if (iv != null) {
                    iv.setVisibility(View.VISIBLE);
                }

                selectAllButton.setImageResource(R.drawable.ic_select_all);
            }

        }

        imageAdapter.notifyDataSetChanged();

    }

    /**
     * The ad size has to be set on the AdView before loadAd.
     */
    private void  loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);
    }

    private void reloadFiles(){

        loadDesignFiles();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tshirt);

        adContainer = findViewById(R.id.ad_view_container);

        // The AdView is created in code, given its unit id from a resource, and added to its
        // container before loading.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adContainer.addView(adView);
        loadBannerAd();


        gridView = findViewById(R.id.grid_view_image_mytshirt);

        selectAllButton = findViewById(R.id.selectall);

        backButton = findViewById(R.id.back_btnmytshirt);

        noShirtText = findViewById(R.id.txtnotshirt);

        deleteAllButton = findViewById(R.id.deleteallbtn);

        //making No T-Shirt text invisible initially
        noShirtText.setVisibility(View.GONE);

        backButton.setOnClickListener(v -> onBackClick(v));

        // The folder is read only after every view is found, because loadDesignFiles changes the
        // visibility of the text and buttons.
        reloadFiles();

        gridView.setOnItemClickListener((parent, view, position, id) -> openPreview(parent, view,position,id));

        deleteAllButton.setOnClickListener(v -> confirmDelete(v));

        selectAllButton.setOnClickListener(v -> toggleSelectAll(v));

    }
}
