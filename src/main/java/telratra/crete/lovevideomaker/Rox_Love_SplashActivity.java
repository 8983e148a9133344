/*
 * Shows a splash screen sized to the display, asks for ad consent when needed, then loads a
 * full-screen interstitial whose closing or failure opens the main activity. onCreate scales the
 * logo, caption and GIF from a 1080x1920 reference layout and builds the ConsentSDK. It prompts
 * for consent only if no result is stored in the "consentpreff" preferences, the network is
 * connected and the user is in the EEA. The consent callback stores completion before continuing,
 * so later launches skip the prompt. Navigation happens only inside the ad listener, so the splash
 * stays until the ad closes or fails to load.
 */
package telratra.crete.lovevideomaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import pl.droidsonroids.gif.GifImageView;

public class Rox_Love_SplashActivity extends AppCompatActivity {

    Context mContext;
    ImageView iv_logo;
    GifImageView gif;

    private ConsentSDK consentSDK;
    InterstitialAd interstitialAd;

    public static int checkAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_activity_splash);
        // Keeps the screen on and hides the status bar while the splash waits for consent and the
        // ad.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Rox_Love_VideoMaker_Utils.checkAds=1;

        mContext=this;

        checkAds=1;

        init();
        ReSize();

        initConsentSDK(this);

        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            //Consent not checked yet
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        }else {

            goToMain();
        }

    }


    private void init()
    {
        iv_logo = findViewById(R.id.logo);
        gif = findViewById(R.id.gif);
    }

    private void ReSize()
    {
        int wid = getResources().getDisplayMetrics().widthPixels;
        int hit = getResources().getDisplayMetrics().heightPixels;

        // Each size is a reference pixel count times the screen size, divided by 1080 for width or
        // 1920 for height. On a 720x1280 screen the logo becomes 720 wide and 1147*1280/1920 = 764
        // high, with integer division dropping the fraction.
        LinearLayout.LayoutParams pop = new LinearLayout.LayoutParams((1080 * wid)/1080, (1147 * hit)/1920);
        pop.gravity = Gravity.CENTER_HORIZONTAL;
        iv_logo.setLayoutParams(pop);

        LinearLayout.LayoutParams pop5 = new LinearLayout.LayoutParams((598 * wid)/1080, (110 * hit)/1920);
        pop5.gravity = Gravity.CENTER_HORIZONTAL;
        findViewById(R.id.text).setLayoutParams(pop5);

        LinearLayout.LayoutParams pop1 = new LinearLayout.LayoutParams((350 * wid)/1080, (350 * hit)/1920);
        gif.setLayoutParams(pop1);
    }

    private void initConsentSDK(Context context)
    {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.admob_publisher_id))
                .build();
    }


    private void goToMain()
    {
        loadInterstitial();
    }

    void setPref() {
        SharedPreferences preff = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = preff.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences preff = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a fresh install counts as not yet consented.
        return preff.getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline, which skips the consent prompt and goes
        // straight to loading the ad.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_splash_id));
        interstitialAd.setAdListener(new AdListener() {
            // Both closing and load failure open the main screen and finish the splash, so
            // pressing back does not return here.
            @Override
            public void onAdClosed() {
                startActivity(new Intent(mContext, Rox_Love_VideoMaker_MainActivity.class));
                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                startActivity(new Intent(mContext, Rox_Love_VideoMaker_MainActivity.class));
                finish();
            }

            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads, and navigation then waits for onAdClosed.
                interstitialAd.show();

            }
        });
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }
}
