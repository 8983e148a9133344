/*
 * Drives the photo picker from the folder list to the edit screen. pictures clears the static pick
 * list and writes three images under external storage: two in DCIM/Camera and one in
 * Pictures/Trip. openFolder waits for the folder list, checks every row's name and count, clicks
 * the named folder and opens the photo grid with the started intent. The tests then tap grid cells
 * and strip close buttons and check the pick list, the strip and done's rule of at least two
 * photos.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import telratra.crete.lovevideomaker.gallery.Rox_Love_VideoMaker_FolderActivity;
import telratra.crete.lovevideomaker.gallery.Rox_Love_VideoMaker_PhotosActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

    static File jpeg(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 40x30 bitmap; only the file's presence matters. c.png holds JPEG bytes and
            // still counts under Trip.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Before
    public void pictures() throws Exception {
        // The pick list is static, so it is cleared to start each test with no picks.
        Rox_Love_VideoMaker_Utils.photos.clear();
        File root = Environment.getExternalStorageDirectory();
        jpeg(new File(root, "DCIM/Camera"), "a.jpg");
        jpeg(new File(root, "DCIM/Camera"), "b.jpg");
        jpeg(new File(root, "Pictures/Trip"), "c.png");
    }

    /** Lists the folders, opens one and returns its photo grid. */
    static Rox_Love_VideoMaker_PhotosActivity openFolder(String name) throws Exception {
        Rox_Love_VideoMaker_FolderActivity folders = Robolectric.buildActivity(Rox_Love_VideoMaker_FolderActivity.class).setup().get();
        ListView list = folders.findViewById(R.id.list);
        // No time limit: this polls until the folder scan sets an adapter.
        while (list.getAdapter() == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        int position = -1;
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each getView call has a null convertView, so name and count are read from two
            // freshly built rows.
            TextView nameView = adapter.getView(i, null, list).findViewById(R.id.folder_name);
            TextView countView = adapter.getView(i, null, list).findViewById(R.id.folder_count);
            rows[i] = nameView.getText() + " " + countView.getText();
            if (nameView.getText().toString().equals(name)) position = i;
        }
        // Sorting makes the check independent of the order in which folders are listed.
        Arrays.sort(rows);
        assertEquals(Arrays.asList("Camera (2)", "Trip (1)"), Arrays.asList(rows));

        list.performItemClick(null, position, position);
        Intent open = shadowOf(folders).getNextStartedActivity();
        // The "value" extra carries the folder's index in the list; the second test uses it to
        // index al_images.
        assertEquals(position, open.getIntExtra("value", -1));
        return Robolectric.buildActivity(Rox_Love_VideoMaker_PhotosActivity.class, open).setup().get();
    }

    @Test
    public void picksTwoPhotosFromAFolderAndGoesOnToEdit() throws Exception {
        Rox_Love_VideoMaker_PhotosActivity photos = openFolder("Camera");
        GridView grid = photos.findViewById(R.id.gv_folder);
        LinearLayout strip = photos.findViewById(R.id.addlay);
        // A null view is enough; the click handler is driven by position alone.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals(2, Rox_Love_VideoMaker_Utils.photos.size());
        assertEquals(2, strip.getChildCount());

        photos.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Rox_Love_VideoMaker_Edit.class.getName(),
                shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapAgainOrStripCloseRemovesAndDoneNeedsTwo() throws Exception {
        Rox_Love_VideoMaker_PhotosActivity photos = openFolder("Camera");
        GridView grid = photos.findViewById(R.id.gv_folder);
        LinearLayout strip = photos.findViewById(R.id.addlay);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // al_images is static and indexed by the same "value" extra the grid screen received.
        java.util.List<String> folder = Rox_Love_VideoMaker_FolderActivity.al_images.get(photos.getIntent().getIntExtra("value", -1)).getAl_imagepath();
        // The newest pick stands first in the list, as in the strip.
        assertEquals(Arrays.asList(folder.get(1), folder.get(0)), Rox_Love_VideoMaker_Utils.photos);

        // Tapping an already picked cell removes it from both the list and the strip.
        grid.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(folder.get(0)), Rox_Love_VideoMaker_Utils.photos);
        assertEquals(1, strip.getChildCount());
        photos.findViewById(R.id.done).performClick();
        // With one pick, done shows this toast instead of starting the edit screen.
        assertEquals("Add min 2 pics", ShadowToast.getTextOfLatestToast());

        // The close button on a strip item removes that pick, leaving the list and the strip
        // empty.
        strip.getChildAt(0).findViewById(R.id.closetrail).performClick();
        assertEquals(0, Rox_Love_VideoMaker_Utils.photos.size());
        assertEquals(0, strip.getChildCount());
    }
}
