/*
 * Tests the intro and outro page screens reached from the edit screen. open clicks a page button,
 * checks the static Rox_Love_VideoMaker_Edit.act code (2 for the intro, 3 for the outro) and
 * starts the activity it launched. The intro test picks background 1, adds a sticker and text with
 * EditJobTest helpers, and presses done. It then samples start.jpg in LoveVideoMaker/.work against
 * asset colours. The outro's en.jpg is checked the same way, and a last step checks that back
 * writes no start.jpg.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PageJobTest {

    /** Clicks the edit screen's page button and starts the page screen it opened. */
    static Activity open(Activity edit, int button, Class<? extends Activity> cls, int act) {
        edit.findViewById(button).performClick();
        assertEquals(act, Rox_Love_VideoMaker_Edit.act);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The centre colour of asset i of folder. */
    static int asset(Activity a, String folder, int i) throws Exception {
        // The index follows the order that AssetManager.list returns, and the centre pixel is
        // taken as the asset's colour.
        Bitmap bm = BitmapFactory.decodeStream(a.getAssets().open(folder + "/" + a.getAssets().list(folder)[i]));
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
    }

    /**
     * Samples every second pixel on both axes, a quarter of the image; a 100x100 bitmap gives 2500
     * samples. EditJobTest.near allows for JPEG shifting the colours.
     */
    static int count(Bitmap bm, int colour) {
        int n = 0;
        for (int x = 0; x < bm.getWidth(); x += 2) {
            for (int y = 0; y < bm.getHeight(); y += 2) {
                n += EditJobTest.near(colour, bm.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void introWithBackgroundStickerAndTextWritesStartJpgOutroEnJpgBackNothing() throws Exception {
        // photos is static and shared across tests, so it is reset to give the edit screen no
        // photos.
        Rox_Love_VideoMaker_Utils.photos = new ArrayList<>();
        Activity edit = Robolectric.buildActivity(Rox_Love_VideoMaker_Edit.class).setup().get();
        File t = new File(edit.getExternalFilesDir(null), "LoveVideoMaker/.work");

        Activity intro = open(edit, R.id.start_btn, Rox_Love_VideoMaker_Start_Page_Image.class, 2);
        // Comes before the lookup because findViewHolderForAdapterPosition gives null for a
        // position that has not been laid out.
        EditJobTest.idle();
        ((RecyclerView) intro.findViewById(R.id.bg_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        EditJobTest.addSticker(intro);
        // Adding a sticker must leave act at 2.
        assertEquals(2, Rox_Love_VideoMaker_Edit.act);
        EditJobTest.addText(intro);
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());

        Bitmap start = BitmapFactory.decodeFile(new File(t, "start.jpg").getPath());
        int bg = asset(intro, "Start", 1);
        // All four corners must keep the background colour, so the sticker and the text are
        // expected away from the edges.
        int w = start.getWidth() - 1, h = start.getHeight() - 1;
        for (int p : new int[]{start.getPixel(0, 0), start.getPixel(w, 0), start.getPixel(0, h), start.getPixel(w, h)}) {
            assertTrue(EditJobTest.near(bg, p));
        }
        int sticker = asset(intro, "sticker", 0);
        // Both thresholds count sampled pixels, so more than 100 samples means roughly 400 real
        // pixels of sticker colour.
        assertTrue(count(start, sticker) > 100);
        assertTrue(count(start, Color.YELLOW) > 10);

        Activity outro = open(edit, R.id.end_btn, Rox_Love_VideoMaker_End_Page_Image.class, 3);
        outro.findViewById(R.id.done).performClick();
        Bitmap en = BitmapFactory.decodeFile(new File(t, "en.jpg").getPath());
        // The outro is saved untouched, so its corner should match End asset 0.
        assertTrue(EditJobTest.near(asset(outro, "End", 0), en.getPixel(0, 0)));

        // The file is deleted first, so its absence after back shows that back wrote nothing.
        new File(t, "start.jpg").delete();
        Activity again = open(edit, R.id.start_btn, Rox_Love_VideoMaker_Start_Page_Image.class, 2);
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
        assertFalse(new File(t, "start.jpg").exists());
    }
}
