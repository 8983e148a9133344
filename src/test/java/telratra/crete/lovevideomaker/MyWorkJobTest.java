/*
 * Drives the saved-work screen under Robolectric. It puts two video_ files and a temp.mp4 in the
 * app's external LoveVideoMaker/Video folder, then checks four things: only the two videos are
 * listed, deleting through the confirm dialog removes the file, sharing sends a readable content
 * URI with read permission granted, and preview opens that same URI with ACTION_VIEW.
 * forgetFileProviderRoots is also called by VideoEditJobTest before it shares.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.common.io.ByteStreams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyWorkJobTest {

    /** FileProvider keeps its roots in a static cache, which would still hold an earlier test's storage folder. */
    static void forgetFileProviderRoots() throws Exception {
        // The field is private, so reflection is needed; if androidx.core renamed it,
        // getDeclaredField would throw NoSuchFieldException and every caller would fail before
        // sharing.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void listsSavedVideosAndDeletesSharesAndPreviews() throws Exception {
        File v = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "LoveVideoMaker/Video");
        v.mkdirs();
        File first = new File(v, "video_01012026120000.mp4");
        File second = new File(v, "video_02012026120000.mp4");
        // The first file stays empty and the second holds three known bytes, so the share check
        // can compare content; temp.mp4 is the preview file and is expected to stay out of the
        // list.
        first.createNewFile();
        Files.write(second.toPath(), new byte[]{1, 2, 3});
        new File(v, "temp.mp4").createNewFile();

        Rox_Love_VideoMaker_MyWork myWork = Robolectric.buildActivity(Rox_Love_VideoMaker_MyWork.class).setup().get();
        ListView list = myWork.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        // A null convertView builds a fresh row; position 0 is expected to be the first file,
        // since that is the one whose deletion is asserted.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog button posted to the main thread before the file and row count
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Without this, a root cached by an earlier test in the same JVM would point at that
        // test's folder, and the URI for the second file could not be made.
        forgetFileProviderRoots();
        list.getAdapter().getView(0, null, list).findViewById(R.id.share).performClick();
        // The share button starts a chooser, so the send intent is nested inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(myWork).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back must give {1, 2, 3}, the second file's bytes, which proves the
        // provider maps to the one remaining video.
        assertArrayEquals(new byte[]{1, 2, 3}, ByteStreams.toByteArray(myWork.getContentResolver().openInputStream(shared)));

        // Row 0 is now the second file, so preview must carry the same URI that share produced.
        list.getAdapter().getView(0, null, list).findViewById(R.id.preview).performClick();
        Intent preview = shadowOf(myWork).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals(shared, preview.getData());
        assertTrue((preview.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
