/*
 * Lists the images in the "sticker" assets folder in a three-column grid and returns the tapped
 * one to the screen that opened this activity. The chosen asset is decoded and passed through a
 * static stickBit field on one of four screens, picked by the value of
 * Rox_Love_VideoMaker_Edit.act. The activity then sets RESULT_OK and finishes. A banner ad is
 * requested only when a network connection is active.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;

import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_StickerAdapter;

public class Rox_Love_VideoMaker_Select_Sticker extends Activity {

    /**
     * Asset file names from the sticker folder; grid positions index directly into this array.
     */
    String[] sticker;

    GridView grid;
    TextView title;
    ImageView back;
    Drawable d;
    Rox_Love_VideoMaker_StickerAdapter adapter;
    InputStream is;
    Typeface font1;
    String folder;
    private FrameLayout adContainerView;
    AdView adView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_select_sticker);
        if (isNetworkAvailable()){
            loadBanner();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        grid = findViewById(R.id.grid);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        font1 = Typeface.createFromAsset(getAssets(),"Montserrat-Regular_0.otf");
        title.setTypeface(font1);
        title.setTextSize(18);

            try {
                grid.setNumColumns(3);
                title.setText("Sticker");
                folder = "sticker";
                // list returns names relative to the folder, so the click handler joins folder,
                // "/" and the name to open an asset.
                sticker = getResources().getAssets().list(folder);
            }catch (Exception ex){
                ex.printStackTrace();
            }

        // The adapter receives the same array and folder, so each grid position matches the
        // sticker index used on click.
        adapter = new Rox_Love_VideoMaker_StickerAdapter(this, sticker,folder);
        grid.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    try {
                        is = getAssets().open(folder + "/" + sticker[i]);
                        d = Drawable.createFromStream(is, null);
                        is.close();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    // The cast depends on the asset decoding to a BitmapDrawable, whose Bitmap is
                    // the value handed on.
                    final BitmapDrawable drawable = (BitmapDrawable) d;
                    // The act value picks the receiver: 0 goes to Rox_Love_VideoMaker_Edit, 1 to
                    // Rox_Love_VideoMaker_Video_Edit, 2 to Rox_Love_VideoMaker_Start_Page_Image,
                    // and any other value to Rox_Love_VideoMaker_End_Page_Image.
                    if (Rox_Love_VideoMaker_Edit.act == 0) {
                        Rox_Love_VideoMaker_Edit.stickBit = drawable.getBitmap();
                        Intent in2 = new Intent(getApplicationContext(), Rox_Love_VideoMaker_Edit.class);
                        // The result intent carries no extras; the bitmap travels only through the
                        // static stickBit field set just before.
                        setResult(RESULT_OK, in2);
                        finish();
                    } else if (Rox_Love_VideoMaker_Edit.act == 1) {
                        Rox_Love_VideoMaker_Video_Edit.stickBit = drawable.getBitmap();
                        Intent in2 = new Intent(getApplicationContext(), Rox_Love_VideoMaker_Video_Edit.class);
                        setResult(RESULT_OK, in2);
                        finish();
                    } else if (Rox_Love_VideoMaker_Edit.act == 2) {
                        Rox_Love_VideoMaker_Start_Page_Image.stickBit = drawable.getBitmap();
                        Intent in2 = new Intent(getApplicationContext(), Rox_Love_VideoMaker_Start_Page_Image.class);
                        setResult(RESULT_OK, in2);
                        finish();
                    }else {
                        Rox_Love_VideoMaker_End_Page_Image.stickBit = drawable.getBitmap();
                        Intent in2 = new Intent(getApplicationContext(), Rox_Love_VideoMaker_End_Page_Image.class);
                        setResult(RESULT_OK, in2);
                        finish();
                    }
            }
        });

        setLayout();
    }

    // Sizes are scaled from a 1080x1920 reference layout
    void setLayout(){
        // On a 1080x1920 screen the back button is 95x95 pixels with a 30-pixel left margin.
        back.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920)
        {{addRule(RelativeLayout.CENTER_VERTICAL);setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080,0,0,0);}});
    }

    //admob banner
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_select_sticker_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);


        // Shows the ad row and sets its height to the banner height converted from dp to pixels,
        // so the row fits the adaptive banner.
        LinearLayout layADs = findViewById(R.id.layADs);
        layADs.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = layADs.getLayoutParams();
        params.height = (int) Rox_Love_VideoMaker_Utils.convertDpToPixel(adSize.getHeight(), this);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports that it is connected;
        // otherwise onCreate skips loadBanner.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
