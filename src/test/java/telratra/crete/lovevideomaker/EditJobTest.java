/*
 * Drives the photo-edit screen through one job on two picked photos, using the static
 * Rox_Love_VideoMaker_Utils.photos list as shared state. forResult stands in for the framework: it
 * takes the next activity the host started for a result, runs it through a Step and delivers its
 * RESULT_OK intent back to the host. addSticker and addText reuse it for the sticker and text
 * pickers. The test crops, applies an effect, a sticker and text, then saves the edit. It checks
 * the saved image and the zim copies made when done opens the arrange screen.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import telratra.crete.lovevideomaker.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditJobTest {

    interface Step { void run(Activity child) throws Exception; }

    /** Runs the activity host started for a result through step to RESULT_OK and hands that back. */
    static void forResult(Activity host, Class<? extends Activity> cls, Step step) throws Exception {
        // This consumes the queued start-for-result, so each call must follow exactly one click
        // that starts a child for a result.
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        // The child is built from the host's own intent, so it sees whatever extras the host sent.
        Activity child = Robolectric.buildActivity(cls, next.intent).setup().get();
        step.run(child);
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        // This hands the child's result intent to the host's result handling; the idle afterwards
        // runs anything the host posts in response.
        shadowOf(host).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        idle();
    }

    /** The host's sticker button, then the first sticker of the grid. */
    static void addSticker(Activity host) throws Exception {
        host.findViewById(R.id.sticker_btn).performClick();
        forResult(host, Rox_Love_VideoMaker_Select_Sticker.class, a -> {
            GridView grid = a.findViewById(R.id.grid);
            // Row 0 exists only because setup laid out the grid.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
        });
    }

    /** The host's text button, then "Us" typed (after an empty try), the second style and yellow. */
    static void addText(Activity host) throws Exception {
        host.findViewById(R.id.text_btn).performClick();
        forResult(host, Rox_Love_VideoMaker_AddText.class, a -> {
            Dialog d = ShadowDialog.getLatestDialog();
            EditText entertext = d.findViewById(R.id.entertext);
            // Submitting empty text first must set the "Enter Text" error on the field before the
            // real text is accepted.
            entertext.setText("");
            d.findViewById(R.id.submit).performClick();
            assertEquals("Enter Text", String.valueOf(entertext.getError()));
            entertext.setText("Us");
            d.findViewById(R.id.submit).performClick();
            a.findViewById(R.id.style).performClick();
            ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.stylelist)).performItemClick(null, 1, 1);
            a.findViewById(R.id.color).performClick();
            Dialog c = ShadowDialog.getLatestDialog();
            ((ColorPicker) c.findViewById(R.id.picker)).setColor(Color.YELLOW);
            c.findViewById(R.id.ok).performClick();
            idle();
            a.findViewById(R.id.done).performClick();
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String photo(File dir, String name, int colour) throws Exception {
        // A 3:2 photo, so a square output has to come from the edit step rather than from the
        // source.
        Bitmap bm = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        bm.eraseColor(colour);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    static boolean near(int a, int b) {
        // Sums the absolute channel differences; below 60 counts as the same colour, which allows
        // for JPEG error.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    @Test
    public void editSecondPhotoThenDoneWritesZimsAndOpensArrange() throws Exception {
        File dir = Files.createTempDirectory("picked").toFile();
        String red = photo(dir, "red.jpg", Color.RED), blue = photo(dir, "blue.jpg", Color.BLUE);
        // The edit screen reads the picked paths from this static list, so it must be filled
        // before the activity is built.
        Rox_Love_VideoMaker_Utils.photos = new ArrayList<>(Arrays.asList(red, blue));
        File t = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "LoveVideoMaker/.work");
        t.mkdirs();
        // An empty d1.jpg placed in the work folder, so the test can check that starting the edit
        // screen removes it.
        File stale = new File(t, "d1.jpg");
        stale.createNewFile();

        Rox_Love_VideoMaker_Edit edit = Robolectric.buildActivity(Rox_Love_VideoMaker_Edit.class).setup().get();
        idle();
        assertFalse(stale.exists());
        ViewPager pager = edit.findViewById(R.id.pager);
        assertEquals(2, pager.getChildCount());

        // Passing false switches pages without a smooth-scroll animation, so page 1 is current at
        // once.
        pager.setCurrentItem(1, false);
        pager.getChildAt(1).findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_lay).getVisibility());

        // Crop: the left edge dragged in by a third of the view.
        edit.findViewById(R.id.crop_btn).performClick();
        forResult(edit, Rox_Love_VideoMaker_Crop.class, a -> {
            CropImageView img = a.findViewById(R.id.img);
            for (int i = 0; i < 100 && img.getCroppedImage() == null; i++) {
                Thread.sleep(20);
                idle();
            }
            float y = img.getHeight() / 2f;
            // The press starts at x = 1, on the crop's left edge, and moves to a third of the
            // width, narrowing the crop.
            img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
            img.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, img.getWidth() / 3f, y, 0));
            img.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, img.getWidth() / 3f, y, 0));
            a.findViewById(R.id.done).performClick();
        });
        // The crop result lands in the static selected_Bitmap; narrower than 200 px shows the edge
        // drag was applied.
        assertTrue(Rox_Love_VideoMaker_Edit.selected_Bitmap.getWidth() < 200);

        edit.findViewById(R.id.effect_btn).performClick();
        idle();
        RecyclerView effects = edit.findViewById(R.id.effect_list);
        // The view holder exists only after the idle above has laid out the effect list; position
        // 1 is the second effect.
        effects.findViewHolderForAdapterPosition(1).itemView.performClick();
        addSticker(edit);
        addText(edit);
        edit.findViewById(R.id.apply).performClick();

        String saved = Rox_Love_VideoMaker_Utils.photos.get(1);
        assertEquals(red, Rox_Love_VideoMaker_Utils.photos.get(0));
        // A different file length shows the second photo's file was rewritten, while the first
        // path is left as it was.
        assertTrue(new File(blue).length() != new File(saved).length());
        Bitmap out = BitmapFactory.decodeFile(saved);
        assertEquals(edit.getResources().getDisplayMetrics().widthPixels, out.getWidth());
        assertEquals(out.getWidth(), out.getHeight());
        assertFalse(near(Color.BLUE, out.getPixel(out.getWidth() / 2, out.getHeight() / 2)));

        edit.findViewById(R.id.done).performClick();
        // done must copy the first photo unchanged and the edited second photo byte for byte into
        // the work folder.
        assertArrayEquals(Files.readAllBytes(new File(red).toPath()), Files.readAllBytes(new File(t, "zim1.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(saved).toPath()), Files.readAllBytes(new File(t, "zim2.jpg").toPath()));
        assertEquals(Rox_Love_VideoMaker_Arrange_Image.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
