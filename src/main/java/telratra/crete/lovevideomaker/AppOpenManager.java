package telratra.crete.lovevideomaker;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an app-open ad each time the app comes to the foreground, once one has loaded; until then
 * each start asks for one. ON_START reaches onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver {

    private final Application myApplication;
    InterstitialAd appOpenAd;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void fetchAd() {
        appOpenAd = new InterstitialAd(myApplication);
        appOpenAd.setAdUnitId(myApplication.getString(R.string.admob_app_open_id));
        appOpenAd.loadAd(ConsentSDK.getAdRequest(myApplication));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (appOpenAd != null && appOpenAd.isLoaded()) {
            appOpenAd.show();
        } else {
            fetchAd();
        }
    }
}
