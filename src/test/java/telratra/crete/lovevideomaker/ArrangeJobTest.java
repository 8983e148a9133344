/*
 * Covers the arrange-image screen end to end. temp and jpeg write a white start image and three
 * coloured 2:1 photos into the app's work folder. The test then drags a grid cell to reorder them.
 * For both crop and fit modes it presses done, waits through await for the video-edit screen,
 * checks the square frames written back to the folder, and reads the colour of every frame of
 * temp.mp4 through ffmpeg and letter. Two smaller tests call the adapter's reorder and the
 * activity's resize and centre-crop helpers directly.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_GalleryAdapter;
import telratra.crete.lovevideomaker.gridview.BaseDynamicGridAdapter;
import telratra.crete.lovevideomaker.gridview.DynamicGridView;

@RunWith(RobolectricTestRunner.class)
public class ArrangeJobTest {

    static File temp() {
        File t = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "LoveVideoMaker/.work");
        t.mkdirs();
        return t;
    }

    static File jpeg(File f, int w, int h, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single solid colour per image keeps the JPEG almost uniform, so one sampled pixel or
        // an averaged patch maps cleanly to a letter.
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** Idles the main looper until done holds (AsyncTasks run on real threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 s; the assertion after the loop fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Intent awaitStarted(Activity a) throws InterruptedException {
        // Peeking leaves the started intent queued while polling; getNextStartedActivity then
        // removes and returns it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Letters for the colour of an 8x8 patch (crop x:y) of every frame: W white, K black, else R/G/B by the strongest channel. */
    static String frames(File video, String at) throws Exception {
        File raw = File.createTempFile("frames", ".rgb");
        // Cropping an 8x8 patch and scaling it to 1x1 yields one averaged pixel per frame, and
        // rgb24 raw output stores it as exactly 3 bytes.
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-vf", "crop=8:8:" + at + ",scale=1:1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath()).inheritIO().start().waitFor();
        byte[] b = Files.readAllBytes(raw.toPath());
        StringBuilder s = new StringBuilder();
        // The i + 2 bound drops a trailing partial triple, and & 255 turns Java's signed bytes
        // into 0..255.
        for (int i = 0; i + 2 < b.length; i += 3) {
            s.append(letter(Color.rgb(b[i] & 255, b[i + 1] & 255, b[i + 2] & 255)));
        }
        return s.toString();
    }

    static char letter(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // White is tested before black, then the largest channel wins. For example, (200, 40, 40)
        // has min 40, which is not over 150, and max 200, which is not under 60, so it gives 'R';
        // a tie between green and blue gives 'B'.
        return Math.min(r, Math.min(g, b)) > 150 ? 'W' : Math.max(r, Math.max(g, b)) < 60 ? 'K' : r > g && r > b ? 'R' : g > b ? 'G' : 'B';
    }

    static void touch(View grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, so this point is the cell's centre in the
        // grid's own coordinates.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    @Test
    public void draggedPhotosBecomeTheFirstVideoInTheArrangedOrder() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication())); // done by the photo picker
        File t = temp();
        jpeg(new File(t, "start.jpg"), 200, 200, Color.WHITE);
        String[] zim = new String[3];
        // Writing zim3 first means the grid order checked below cannot come from file creation
        // order.
        for (int i = 3; i >= 1; i--) {
            zim[i - 1] = jpeg(new File(t, "zim" + i + ".jpg"), 200, 100, new int[]{Color.RED, Color.GREEN, Color.BLUE}[i - 1]).getAbsolutePath();
        }
        Rox_Love_VideoMaker_Arrange_Image a = Robolectric.buildActivity(Rox_Love_VideoMaker_Arrange_Image.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DynamicGridView grid = a.findViewById(R.id.arrange_grid);
        BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) grid.getAdapter();
        // Only the three zim files fill the grid; start.jpg is not an item.
        assertEquals(3, grid.getChildCount());
        assertEquals(Arrays.asList(zim[0], zim[1], zim[2]), adapter.getItems());

        // Long press on the first cell, drag it onto the last one, lift.
        View first = grid.getChildAt(0), last = grid.getChildAt(2);
        touch(grid, MotionEvent.ACTION_DOWN, first);
        // Advancing the clock by a second passes the long-press delay, so the later move drags the
        // cell instead of scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_MOVE, last);
        touch(grid, MotionEvent.ACTION_UP, last);
        // The dragged first item goes to the end and the other two shift forward one place.
        assertEquals(Arrays.asList(zim[1], zim[2], zim[0]), adapter.getItems());

        int side = a.getResources().getDisplayMetrics().widthPixels;
        for (int view : new int[]{R.id.c_crop, R.id.regular}) {
            a.findViewById(view).performClick();
            a.findViewById(R.id.done).performClick();
            assertEquals(Rox_Love_VideoMaker_Video_Edit.class.getName(), awaitStarted(a).getComponent().getClassName());
            // d0 to d3 are four square frames: the start image plus the three photos.
            for (int i = 0; i <= 3; i++) {
                Bitmap d = BitmapFactory.decodeFile(new File(t, "d" + i + ".jpg").getPath());
                assertEquals(side, d.getWidth());
                assertEquals(side, d.getHeight());
            }
            // Crop fills the square with the photo; fit leaves black bars above and below it.
            char corner = letter(BitmapFactory.decodeFile(new File(t, "d1.jpg").getPath()).getPixel(2, 2));
            // d1 holds the first arranged photo, the green one. Cropping fills the square, while
            // fitting a 2:1 image into a square leaves the top rows black.
            assertEquals(view == R.id.c_crop ? 'G' : 'K', corner);
            // One letter per video frame, sampled at the centre: white start, then green, blue and
            // red in the arranged order.
            assertEquals("WGBR", frames(new File(a.getExternalFilesDir(null), "LoveVideoMaker/Video/temp.mp4"), "(iw-8)/2:(ih-8)/2"));
        }
    }

    @Test
    public void reorderMovesOneItemAndLeavesTheCallersListAlone() {
        List<String> items = Arrays.asList("a", "b", "c", "d");
        BaseDynamicGridAdapter adapter = new Rox_Love_VideoMaker_GalleryAdapter(RuntimeEnvironment.getApplication(), items, 2);
        // Moving index 0 to index 2 takes out "a" and reinserts it at index 2, giving b, c, a, d.
        adapter.reorderItems(0, 2);
        assertEquals(Arrays.asList("b", "c", "a", "d"), adapter.getItems());
        adapter.reorderItems(3, 0);
        assertEquals(Arrays.asList("d", "b", "c", "a"), adapter.getItems());
        // The caller's list must stay unchanged, so the adapter has to reorder its own copy.
        assertEquals(Arrays.asList("a", "b", "c", "d"), items);
    }

    @Test
    public void fitAndCropKeepTheShapeAndTheMiddle() {
        // The activity is only created, not set up, because only its bitmap helpers are called.
        Rox_Love_VideoMaker_Arrange_Image a = Robolectric.buildActivity(Rox_Love_VideoMaker_Arrange_Image.class).get();
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // The longer side becomes 50 and the ratio is kept: 200x100 gives 50x25.
        assertEquals("50x25", size(a.bitmapResize(wide, 50)));
        assertEquals("25x50", size(a.bitmapResize(tall, 50)));
        // Red sides around a green middle half: centre crop to a square keeps only the green.
        wide.eraseColor(Color.RED);
        for (int x = 50; x < 150; x++) {
            for (int y = 0; y < 100; y++) {
                wide.setPixel(x, y, Color.GREEN);
            }
        }
        // Scaling 200x100 to height 40 gives a width of 80. The middle 40 columns, 20..59, map
        // back to source columns 50..149, which are all green.
        Bitmap crop = a.scaleCenterCrop(wide, 40, 40);
        assertEquals("40x40", size(crop));
        assertEquals(Color.GREEN, crop.getPixel(1, 1));
        assertEquals(Color.GREEN, crop.getPixel(38, 38));
        // The arguments give height 40 and width 80, matching the source's 2:1 shape, so nothing
        // is cut away.
        assertEquals("80x40", size(a.scaleCenterCrop(wide, 40, 80)));
    }

    static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }
}
