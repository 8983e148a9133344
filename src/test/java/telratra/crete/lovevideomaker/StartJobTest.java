/*
 * Starts the app through AppLauncher and checks that the application's appOpenManager holds an
 * app-open ad after launch. It then checks that the main screen's start button launches the
 * gallery folder screen and its mywork button launches the saved-work screen.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telratra.crete.lovevideomaker.gallery.Rox_Love_VideoMaker_FolderActivity;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void launcherReachesMainScreenWhoseButtonsOpenGalleryAndMyWork() {
        Activity main = AppLauncher.start();
        // The process lifecycle reached AppOpenManager.onStart, which asked for an app-open ad.
        assertNotNull(((Rox_Love_VideoMaker_Application) RuntimeEnvironment.getApplication()).appOpenManager.appOpenAd);

        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent that mywork started.
        main.findViewById(R.id.start).performClick();
        assertEquals(Rox_Love_VideoMaker_FolderActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mywork).performClick();
        assertEquals(Rox_Love_VideoMaker_MyWork.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
