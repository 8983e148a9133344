/*
 * Lets the user reorder the prepared photos from the temp folder in a draggable grid, then renders
 * each photo, plus an optional intro and outro, into square JPEGs for the movie maker. onCreate
 * lists the zim photos, sorts them, and fills both the grid adapter and the list of d target
 * names. A long-press starts a drag and a drop ends it. Done runs CreateVideo off the UI thread,
 * which writes each image as f<i>.jpg through Save. When the last photo is saved, Save renames the
 * f files to d files in the grid's arranged order and starts the movie maker. The static
 * scaleMode, chosen by the two mode buttons, decides between black padding and center cropping.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_GalleryAdapter;
import telratra.crete.lovevideomaker.async.Rox_Love_VideoMaker_FirstMovieMaker;
import telratra.crete.lovevideomaker.gridview.DynamicGridView;

public class Rox_Love_VideoMaker_Arrange_Image extends Activity {

    DynamicGridView arrange_grid;
    Rox_Love_VideoMaker_GalleryAdapter adapter;

    /**
     * Only filled and read inside getFromSdcard, and it stays null when the temp folder is
     * missing.
     */
    File[] listFile = null;
    /**
     * Absolute paths of the zim photos in numeric order. Its size n also fixes the indexes Save
     * treats specially: n for the last photo and n+1 for the outro.
     */
    ArrayList<String> photo = new ArrayList<String>();
    /**
     * Target names d1.jpg..dN.jpg, where entry k receives the photo at position k of the arranged
     * grid.
     */
    ArrayList<String> save_array = new ArrayList<String>();

    ImageView done, back, c_crop, regular;
    /**
     * Static, so code outside this activity can reach it without an instance; it is reassigned in
     * each onCreate.
     */
    public static Activity mActivity;

    TextView title;
    Typeface font1;

    /**
     * Snapshot of the adapter's arranged items, taken in Save when the last photo is written.
     */
    List<Object> temp;

    /**
     * Static like mActivity. It is shown in CreateVideo.onPreExecute, and in this class it is
     * dismissed only when the last photo fails to save.
     */
    public static ProgressDialog progress;
    String folder_name;

    AdView adView;

    public static InterstitialAd interstitialAd;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_arrenge_list);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Loaded before the network check and without any condition, so interstitialAd is not null
        // when onBackPressed reads it; only the banner needs a connection.
        loadInterstitial();
        if (isNetworkAvailable()) {
            loadBanner();
        }
        mActivity = Rox_Love_VideoMaker_Arrange_Image.this;

        // scaleMode is static and outlives this activity, so each new arrange screen starts back
        // in the padded mode.
        Rox_Love_VideoMaker_GalleryAdapter.scaleMode = "r";
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        // Not cancelable, so the back key cannot close the dialog while images are written in the
        // background.
        progress.setCancelable(false);

        folder_name = getResources().getString(R.string.app_name);

        c_crop = findViewById(R.id.c_crop);
        regular = findViewById(R.id.regular);
        title = findViewById(R.id.title);
        title.setTextSize(18);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);

        arrange_grid = findViewById(R.id.arrange_grid);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new task on each tap, since an AsyncTask instance can be executed only once.
                new CreateVideo().execute();
            }
        });

        // Must run before the adapter is built, because the adapter takes photo as its data.
        getFromSdcard();

        // The adapter holds its own item list, which dragging reorders. photo keeps Edit's order
        // (zim1..zimN), and Save reads the arranged order back from the adapter.
        adapter = new Rox_Love_VideoMaker_GalleryAdapter(Rox_Love_VideoMaker_Arrange_Image.this, photo, 2);
        arrange_grid.setAdapter(adapter);

        arrange_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-press turns on drag mode from the pressed cell; the drop listener below
                // turns it off again.
                arrange_grid.startEditMode(position);
                return true;
            }
        });

        arrange_grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Position changes are only logged here; the order is read back from the adapter
                // at save time.
                Log.e("Old pos : ", oldPosition + "");
                Log.e("New pos : ", newPosition + "");
            }
        });

        regular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the shared mode and refreshing the adapter makes the grid redraw;
                // CreateVideo reads the same field to pick padding.
                Rox_Love_VideoMaker_GalleryAdapter.scaleMode = "r";
                adapter.notifyDataSetChanged();
            }
        });

        c_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "c" makes CreateVideo use scaleCenterCrop instead of padding.
                Rox_Love_VideoMaker_GalleryAdapter.scaleMode = "c";
                adapter.notifyDataSetChanged();
            }
        });

        arrange_grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                arrange_grid.stopEditMode();
            }
        });

        setLayout();
    }

    //setlayouts
    void setLayout() {
        // Sizes scale from a 1080x1920 reference design, multiplying before dividing. On a
        // 720x1280 screen, 720*95/1080 = 63 px wide, 1280*95/1920 = 63 px high, and the margin is
        // 30*720/1080 = 20 px.
        RelativeLayout.LayoutParams lbtns = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        lbtns.addRule(RelativeLayout.CENTER_VERTICAL);
        lbtns.setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        back.setLayoutParams(lbtns);

        RelativeLayout.LayoutParams lbtns1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        lbtns1.addRule(RelativeLayout.CENTER_VERTICAL);
        lbtns1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lbtns1.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0);
        done.setLayoutParams(lbtns1);

        // Both mode buttons share one params object, so they get the same 362x112 reference size
        // and the same centered position.
        RelativeLayout.LayoutParams lbtns2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 362 / 1080, getResources().getDisplayMetrics().heightPixels * 112 / 1920);
        lbtns2.addRule(RelativeLayout.CENTER_IN_PARENT);
        regular.setLayoutParams(lbtns2);
        c_crop.setLayoutParams(lbtns2);
    }

    public void getFromSdcard() {
        // Only files whose names contain "zim" are taken, sorted by number (zim10 after zim9) as
        // Save's f<i> numbering needs. save_array gets d1.jpg..dN.jpg, numbered by a counter over
        // the matching files only, so skipped files leave no gaps.
        File file = new File(getExternalFilesDir(null) + "/", folder_name + "/" + getString(R.string.temp_folder));
        // A missing folder leaves photo and save_array empty, so the grid shows nothing and Save
        // later sees n = 0.
        if (file.isDirectory()) {
            listFile = file.listFiles();
            // numbers the target names only over matching photos
            int count = 0;
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getName().contains("zim")) {
                    photo.add(listFile[i].getAbsolutePath());
                    count++;
                    save_array.add(file.getAbsolutePath() + "/" + "d" + count + ".jpg");
                }
            }
            // Only photo is sorted; save_array is already ascending because its counter only
            // grows.
            Collections.sort(photo, Rox_Love_VideoMaker_Utils.BY_NUMBER);
        }
    }

    @Override
    public void onBackPressed() {
        // When the interstitial is ready, finishing waits until the user closes the ad; otherwise
        // the activity ends at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete does not
     * remove a non-empty directory.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        fileOrDirectory.delete();
    }


    // When done tapped lets create video.
    class CreateVideo extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. onPostExecute does not dismiss this
            // dialog.
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
        }

        protected String doInBackground(String... args) {
            // Screen width in pixels is used for both sides, so every output is a square as wide
            // as the screen, e.g. 1080x1080.
            int converted_img_res = getResources().getDisplayMetrics().widthPixels;

            // The optional intro and outro are saved as index 0 and n+1, so the final sequence
            // runs d0, d1..dN, d(N+1).
            String intro = getExternalFilesDir(null) + "/" + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder) + File.separator + "start.jpg";
            String outro = getExternalFilesDir(null) + "/" + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder) + File.separator + "en.jpg";

            if (Rox_Love_VideoMaker_GalleryAdapter.scaleMode.equals("r")) {

                // i starts at 1 because 0 is reserved for the intro. Photo i-1 becomes f<i>.jpg,
                // and the save with i = n triggers the renaming.
                for (int i = 1; i <= photo.size(); i++) {

                    Bitmap bm = BitmapFactory.decodeFile(photo.get(i - 1));

                    // Padding to a black square first makes the resize yield size x size. An
                    // 800x600 photo becomes 800x800 with 100 px bars above and below, then
                    // 1080x1080.
                    Bitmap scale = bitmapResize(createSquaredBitmap(bm), converted_img_res);

                    Save(scale, i);
                }

                if (new File(intro).exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(intro); // intro

                    Bitmap scale = bitmapResize(createSquaredBitmap(bm), converted_img_res);

                    // With no photos, pos 0 also equals photo.size(), so this intro save is the
                    // one that renames and starts the movie maker.
                    Save(scale, 0);
                }

                if (new File(outro).exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(outro); //  outro

                    Bitmap scale = bitmapResize(createSquaredBitmap(bm), converted_img_res);

                    Save(scale, photo.size() + 1);
                }
            } else {
                for (int i = 1; i <= photo.size(); i++) {

                    Bitmap bm = BitmapFactory.decodeFile(photo.get(i - 1));

                    // Fills the whole square, cutting the overflowing side instead of adding bars.
                    Bitmap scale = scaleCenterCrop(bm, converted_img_res, converted_img_res);

                    Save(scale, i);
                }

                if (new File(intro).exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(intro); // intro

                    Bitmap scale = scaleCenterCrop(bm, converted_img_res, converted_img_res);

                    Save(scale, 0);
                }

                if (new File(outro).exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(outro); //  outro

                    Bitmap scale = scaleCenterCrop(bm, converted_img_res, converted_img_res);

                    Save(scale, photo.size() + 1);
                }
            }

            return null;
        }
    }

    /**
     * Covers the target and crops the excess evenly. For an 800x600 source into 1080x1080, xScale
     * 1.35 and yScale 1.8 give scale 1.8, so a 1440x1080 image is drawn at left -180 and 180 px
     * are cut from each side. Callers pass the same value for both sizes, so the height/width
     * parameter order does not change their result.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Centers the source on a black square whose side is the longer source side; a 600x800 source
     * is drawn at x = 100, y = 0 on an 800x800 canvas. ARGB_4444 uses two bytes per pixel.
     */
    private Bitmap createSquaredBitmap(Bitmap srcBmp) {
        int dim = Math.max(srcBmp.getWidth(), srcBmp.getHeight());
        Bitmap dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(srcBmp, (dim - srcBmp.getWidth()) / 2, (dim - srcBmp.getHeight()) / 2, null);
        return dstBmp;
    }

    //Save Image
    void Save(Bitmap image, int pos) {
        // Built from the same app_name string that getFromSdcard reads through folder_name.
        String extr = getExternalFilesDir(null) + "/" + getResources().getString(R.string.app_name);

        String fname = "f" + pos + ".jpg";
        File file = new File(extr + File.separator + getString(R.string.temp_folder));
        // Creates the temp folder if it is absent, so the write does not depend on it already
        // existing.
        file.mkdirs();
        File myFile = new File(file, fname);
        if (myFile.exists())
            myFile.delete();
        // try-with-resources closes the stream even when compress or a rename throws.
        try (FileOutputStream out = new FileOutputStream(myFile)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // Intro and outro go straight to their final d names: "f0.jpg".replace("f", "d") gives
            // "d0.jpg". Photos 1..n stay as f files until the last one is written.
            if (pos == 0) {
                String replaced_path = new File(file, fname.replace("f", "d")).getAbsolutePath();
                File fromFile = new File(myFile.getAbsolutePath());
                File toFile = new File(replaced_path);
                fromFile.renameTo(toFile);
            }
            if (pos == photo.size() + 1) {
                String replaced_path = new File(file, fname.replace("f", "d")).getAbsolutePath();
                File fromFile = new File(myFile.getAbsolutePath());
                File toFile = new File(replaced_path);
                fromFile.renameTo(toFile);
            }
            // Reached on the last photo, when f1..fN all exist because the loop saves in ascending
            // order. Each arranged item k maps its zim path to the matching f file and renames it
            // to save_array[k] = d(k+1). With grid order zim2, zim1, zim3, f2 becomes d1, f1
            // becomes d2 and f3 becomes d3.
            if (pos == photo.size()) {
                try {
                    temp = adapter.getItems();
                    for (int k = 0; k < temp.size(); k++) {
                        String temp_photo = temp.get(k).toString();
                        String replaced_photo = temp_photo.replace("zim", "f");
                        File from = new File(replaced_photo);
                        File to = new File(save_array.get(k));
                        from.renameTo(to);
                    }
                } catch (Exception e) {
                    e.toString();
                }
                // Launched only from this branch, so it starts at most once per CreateVideo run.
                new Rox_Love_VideoMaker_FirstMovieMaker(Rox_Love_VideoMaker_Arrange_Image.this, "2").execute();
            }

        } catch (Exception ex) {
            Log.e("Save : ", "Failed");
            // Without the last photo the movie maker is not started, so the progress is closed here.
            if (pos == photo.size()) {
                // Save runs inside doInBackground, so the dialog and the Toast have to be posted
                // to the UI thread.
                runOnUiThread(() -> {
                    progress.dismiss();
                    Toast.makeText(this, "Video not made", Toast.LENGTH_SHORT).show();
                });
            }
        }
    }

    // Resize bitmap to given size (size)
    public Bitmap bitmapResize(Bitmap actual, int size) {
        int width = actual.getWidth();
        int height = actual.getHeight();
        int cal_width;
        int cal_height;

        if (width >= height) {
            cal_width = size;
            cal_height = cal_width * height / width;
            if (cal_height > size) {
                cal_width = size * size / cal_height;
                cal_height = size;
            }
        } else {
            cal_height = size;
            cal_width = cal_height * width / height;
            if (cal_width > size) {
                cal_height = size * size / cal_width;
                cal_width = size;
            }
        }
        return Bitmap.createScaledBitmap(actual, cal_width, cal_height, true);
    }

    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_arrange_image_id));
        // The ad request is built by ConsentSDK for this activity.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_arrange_image_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        LinearLayout layADs = findViewById(R.id.layADs);
        layADs.setVisibility(View.VISIBLE);
        // AdSize heights are in dp, so the value is converted to pixels for the container's layout
        // height.
        layADs.getLayoutParams().height = (int) Rox_Love_VideoMaker_Utils.convertDpToPixel(adSize.getHeight(), this);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    // Get anchored adaptive banner ad size.
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The adaptive banner takes its width in dp: 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
