package telratra.crete.lovevideomaker;

import android.app.Application;

/**
 * Creates the AppOpenManager, which registers itself with the process lifecycle.
 */
public class Rox_Love_VideoMaker_Application extends Application {

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
