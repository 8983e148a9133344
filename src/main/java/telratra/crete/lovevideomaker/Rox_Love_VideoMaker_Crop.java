/*
 * Shows the image at Rox_Love_VideoMaker_Utils.uri in a free-ratio crop view and hands the crop
 * back to the editing screen. The result travels through the static
 * Rox_Love_VideoMaker_Edit.selected_Bitmap, not through the intent, which only signals RESULT_OK.
 * When an interstitial has loaded, finishing waits until the ad is closed; otherwise it happens at
 * once. Back leaves through onBackPressed without setting a result.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import telratra.crete.lovevideomaker.cropper.CropImageView;

public class Rox_Love_VideoMaker_Crop extends Activity {

	/**
	 * Loaded at the start of onCreate, so it is not null when done is tapped.
	 */
	InterstitialAd interstitialAd;
	CropImageView img;
	ImageView done,back;
	Typeface font1;

	TextView title;

	private FrameLayout adContainerView;

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rox_love_videomaker_crop);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadInterstitial();
		if (isNetworkAvailable()) {
			loadBanner();
		}
		img = findViewById(R.id.img);
		back = findViewById(R.id.back);
		done = findViewById(R.id.done);

		title = findViewById(R.id.title);
		title.setTextSize(18);
		font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
		title.setTypeface(font1);
		// The source URI comes from a static field, not from the launching intent, and loads
		// asynchronously.
		img.setImageUriAsync(Rox_Love_VideoMaker_Utils.uri);
		// False lets the crop frame take any width-to-height ratio.
		img.setFixedAspectRatio(false);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The crop is stored before any ad and again in each finishing path, so the static
				// field holds it whichever branch runs.
				Rox_Love_VideoMaker_Edit.selected_Bitmap = img.getCroppedImage();
				if (interstitialAd.isLoaded()) {
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							Rox_Love_VideoMaker_Edit.selected_Bitmap = img.getCroppedImage();
							Intent intent = new Intent(getApplicationContext(), Rox_Love_VideoMaker_Edit.class);
							// RESULT_OK is the only signal the intent carries; the bitmap itself
							// lives in the static field.
							setResult(RESULT_OK, intent);
							finish();
						}
					});
					interstitialAd.show();
				} else {
					Rox_Love_VideoMaker_Edit.selected_Bitmap = img.getCroppedImage();
					Intent intent = new Intent(getApplicationContext(), Rox_Love_VideoMaker_Edit.class);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Default back handling finishes without setResult, so the caller receives
				// RESULT_CANCELED.
				onBackPressed();
			}
		});

		setLayout();
	}

	void setLayout() {
		// Same 1080x1920 reference scaling as the arrange screen: 95x95 reference buttons with 30
		// px reference side margins, e.g. 63 px buttons on a 720x1280 screen.
		RelativeLayout.LayoutParams lbtns = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*95/1080, getResources().getDisplayMetrics().heightPixels*95/1920);
		lbtns.addRule(RelativeLayout.CENTER_VERTICAL);
		lbtns.setMargins(getResources().getDisplayMetrics().widthPixels*30/1080,0, 0, 0);
		back.setLayoutParams(lbtns);

		RelativeLayout.LayoutParams lbtns1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*95/1080, getResources().getDisplayMetrics().heightPixels*95/1920);
		lbtns1.addRule(RelativeLayout.CENTER_VERTICAL);
		lbtns1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lbtns1.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels*30/1080, 0);
		done.setLayoutParams(lbtns1);
	}

	private void loadInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_crop_id));
		interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
	}

	private void loadBanner() {
		adContainerView = findViewById(R.id.ad_view_container);
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.admob_banner_crop_id));
		adContainerView.addView(adView);
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		LinearLayout layADs = findViewById(R.id.layADs);
		layADs.setVisibility(View.VISIBLE);
		// The container height is the banner's dp height converted to pixels.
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
		// Pixels divided by density give the width in dp, e.g. 720 px at density 2.0 is 360.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means no active network and counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
