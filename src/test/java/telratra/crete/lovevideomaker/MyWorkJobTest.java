package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyWorkJobTest {

    @Test
    public void listsSavedVideosAndDeletesSharesAndPreviews() throws Exception {
        File v = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "LoveVideoMaker/Video");
        v.mkdirs();
        File first = new File(v, "video_01012026120000.mp4");
        File second = new File(v, "video_02012026120000.mp4");
        first.createNewFile();
        second.createNewFile();
        new File(v, "temp.mp4").createNewFile();

        Rox_Love_VideoMaker_MyWork myWork = Robolectric.buildActivity(Rox_Love_VideoMaker_MyWork.class).setup().get();
        ListView list = myWork.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(myWork).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        list.getAdapter().getView(0, null, list).findViewById(R.id.preview).performClick();
        Intent preview = shadowOf(myWork).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals(Uri.fromFile(second), preview.getData());
    }
}
