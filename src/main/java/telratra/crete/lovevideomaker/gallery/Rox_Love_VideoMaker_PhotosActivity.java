/*
 * Lets the user pick images from one folder of the shared
 * Rox_Love_VideoMaker_FolderActivity.al_images list and collects the chosen paths in the static
 * Rox_Love_VideoMaker_Utils.photos list, shown as a strip of removable thumbnails in addlay. Grid
 * taps and thumbnail close buttons both change photos and addlay together, so that entry i of the
 * list always matches child i of the strip. onResume rebuilds the strip from the list. The done
 * button opens the editor only when at least two photos are chosen, showing a loaded interstitial
 * first.
 */
package telratra.crete.lovevideomaker.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Edit;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Utils;
import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_GridViewAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class Rox_Love_VideoMaker_PhotosActivity extends Activity {
    /**
     * Assigned in onCreate; being static it holds the most recently created instance.
     */
    public static Activity mActivity;
    /**
     * Index into al_images of the folder whose images the grid shows, taken from the "value"
     * extra.
     */
    int int_position;
    Rox_Love_VideoMaker_GridViewAdapter adapter;
    TextView title, listtotal;
    Typeface font1, font2;
    ImageView back;
    RelativeLayout clicklay;
    ImageView done;
    LinearLayout addlay;
    private GridView gridView;
    InterstitialAd interstitialAd;
    ImageLoader imageLoader;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_act_foleder);
        // The banner is requested only when a connected network exists, while the interstitial is
        // always requested.
        if (isNetworkAvailable()) {
            loadBanner();
        }
        loadInterstitial();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initImageLoader();
        mActivity = this;
        back = findViewById(R.id.back);
        clicklay = findViewById(R.id.clicklay);
        gridView = findViewById(R.id.gv_folder);
        // A missing extra falls back to folder 0.
        int_position = getIntent().getIntExtra("value", 0);
        Log.e("Tag", "Size" + Rox_Love_VideoMaker_FolderActivity.al_images.size());
        adapter = new Rox_Love_VideoMaker_GridViewAdapter(this, Rox_Love_VideoMaker_FolderActivity.al_images, int_position);

        try {
            gridView.setAdapter(adapter);
            gridView.setNumColumns(3);
        } catch (Exception ignored) {
        }

        addlay = findViewById(R.id.addlay);
        done = findViewById(R.id.done);
        listtotal = findViewById(R.id.listtotal);
        title = findViewById(R.id.title);

        // If the index is out of range, the exception is swallowed and the title keeps its layout
        // text.
        try {
            title.setText(Rox_Love_VideoMaker_FolderActivity.al_images.get(int_position).getStr_folder());
        } catch (Exception ignored) {
        }
        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        font2 = Typeface.createFromAsset(getAssets(), "Montserrat-Light_0.otf");

        title.setTypeface(font1);
        title.setTextSize(18);
        listtotal.setTypeface(font2);


        // Toggles the tapped image in the selection: removes it if already selected, otherwise adds it to the front
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imgpath = Rox_Love_VideoMaker_FolderActivity.al_images.get(int_position).getAl_imagepath().get(position);
                boolean isSelected = false;

                // Each match is removed from the list and from the strip at the same index, which
                // keeps both aligned.
                for (int i = 0; i < Rox_Love_VideoMaker_Utils.photos.size(); i++) {
                    if (Rox_Love_VideoMaker_Utils.photos.get(i).equals(Rox_Love_VideoMaker_FolderActivity.al_images.get(int_position).getAl_imagepath().get(position))) {

                        Rox_Love_VideoMaker_Utils.photos.remove(i);
                        addlay.removeViewAt(i);
                        listtotal.setText("(" + Rox_Love_VideoMaker_Utils.photos.size() + ")");
                        isSelected = true;
                    }
                }

                if (!isSelected) {
                    // The new path goes to index 0 because addLay inserts its view as child 0.
                    Rox_Love_VideoMaker_Utils.photos.add(0, imgpath);
                    addLay(imgpath);
                }


                // Redraws the grid cells after the selection list has changed.
                adapter.notifyDataSetChanged();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fewer than two photos only shows a toast.
                if (Rox_Love_VideoMaker_Utils.photos.size() >= 2) {
                    if (interstitialAd.isLoaded()) {
                        // Because the listener is attached before show, the editor opens only
                        // after the ad is dismissed. loadInterstitial then replaces the shown ad
                        // with a fresh request for the next press.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(new Intent(getApplicationContext(), Rox_Love_VideoMaker_Edit.class));
                                loadInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        startActivity(new Intent(getApplicationContext(), Rox_Love_VideoMaker_Edit.class));

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Add min 2 pics", Toast.LENGTH_SHORT).show();
                }
            }
        });
        clicklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the wider area behaves exactly like tapping done.
                done.performClick();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Rox_Love_VideoMaker_PhotosActivity.this.onBackPressed();
            }
        });
        setLayout();
    }

    void setLayout() {
        // Sizes are scaled from a 1080x1920 reference screen. For example, on a 720 px wide screen
        // the back button is 720*95/1080 = 63 px wide, with a left margin of 720*30/1080 = 20 px.
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        rl.gravity = Gravity.CENTER_VERTICAL;
        rl.setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        back.setLayoutParams(rl);

        rl = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 75 / 1080, getResources().getDisplayMetrics().heightPixels * 75 / 1920);
        rl.gravity = Gravity.CENTER_HORIZONTAL;
        done.setLayoutParams(rl);
    }

    @Override
    protected void onResume() {
        // The strip is rebuilt from scratch because photos is static and may have changed
        // elsewhere. Since addLay inserts at child 0, iterating from last to first keeps the
        // order. For photos [A,B], B is added first and then A is put in front, giving children
        // [A,B].
        addlay.removeAllViews();
        listtotal.setText("(" + Rox_Love_VideoMaker_Utils.photos.size() + ")");
        for (int i = Rox_Love_VideoMaker_Utils.photos.size() - 1; i >= 0; i--) {
            addLay(Rox_Love_VideoMaker_Utils.photos.get(i));
        }

        super.onResume();

    }

    /**
     * Inflates one thumbnail with a close button and inserts it at the front of the strip. The
     * caller must already have placed imgpath at index 0 of photos, or be adding in reverse order,
     * for the indexes to stay aligned.
     */
    void addLay(final String imgpath) {

        final View traillay = LayoutInflater.from(getApplicationContext()).inflate(R.layout.rox_love_videomaker_add_trail_hv, null, false);

        RoundedImageView trailImage = traillay.findViewById(R.id.imgtrail);
        ImageView close = traillay.findViewById(R.id.closetrail);

        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        // Prefixing the absolute path makes a file URI that the image loader can resolve.
        imageLoader.displayImage("file:///" + imgpath, trailImage, options);
        // The radius scales with width, so it is 25 px on a 1080 px wide screen.
        trailImage.setCornerRadius(25*getResources().getDisplayMetrics().widthPixels/1080);
        trailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(60 * getResources().getDisplayMetrics().widthPixels / 1080, 60 * getResources().getDisplayMetrics().heightPixels / 1920);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setLayoutParams(rl);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected thumbnails are kept in the same order as the photos list
                int index = addlay.indexOfChild(traillay);
                // The index is looked up at click time rather than captured at creation, because
                // later insertions at position 0 shift every existing thumbnail.
                Rox_Love_VideoMaker_Utils.photos.remove(index);
                adapter.notifyDataSetChanged();
                listtotal.setText("(" + Rox_Love_VideoMaker_Utils.photos.size() + ")");
                addlay.removeView(traillay);
            }
        });
        addlay.addView(traillay, 0);
        // Keeps the count label in step after each insertion.
        listtotal.setText("(" + Rox_Love_VideoMaker_Utils.photos.size() + ")");
    }

    private void initImageLoader() {

        // By default, images are cached in memory and on disk, and each view is cleared before
        // loading so it does not briefly show a previous image.
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader.init(config);
    }

    private void loadBanner() {

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_photos_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        final LinearLayout layADs = findViewById(R.id.layADs);
        layADs.setVisibility(View.VISIBLE);
        // The ad's height in dp is converted to pixels so that the container reserves the banner's
        // space.
        layADs.getLayoutParams().height = (int) Rox_Love_VideoMaker_Utils.convertDpToPixel(adSize.getHeight(), this);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The screen width is converted to dp. For example, 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Returns an anchored adaptive banner size fitted to that width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitial() {
        // Each call replaces the field with a new ad object and starts loading it, so isLoaded
        // reflects only the latest request.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_photos_activity_id));

        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        interstitialAd.loadAd(adRequest);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
