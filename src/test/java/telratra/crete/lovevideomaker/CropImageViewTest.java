/*
 * Checks that drags on the cropper view become crops in full-resolution source pixels. load draws
 * a four-colour 400x200 image, saves it as PNG and loads it asynchronously into a view laid out at
 * exactly 200x200. It then polls the main looper until a cropped image exists. drag sends one
 * down, move and up sequence, and assertRegion checks the crop's size and the pixel just inside
 * two opposite corners.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telratra.crete.lovevideomaker.cropper.CropImageView;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    /** A 400x200 image in quadrants (red, green / blue, yellow) in a 200x200 view: shown at 0.5, 50 px from the top. */
    private CropImageView load(boolean fixed) throws Exception {
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(src);
        Paint p = new Paint();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colours[i]);
            // i % 2 picks the column and i / 2 the row; for example, i = 3 fills
            // (200,100)-(400,200) with yellow.
            c.drawRect(i % 2 * 200, i / 2 * 100, i % 2 * 200 + 200, i / 2 * 100 + 100, p);
        }
        File f = File.createTempFile("crop", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageUriAsync(Uri.fromFile(f));
        view.setFixedAspectRatio(fixed);
        // The view needs a real size before it can fit the image: 400 wide at scale 0.5 is 200x100
        // view px, centred at y 50..150.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // Polls for up to 200 rounds of 20 ms while the image decodes off the main thread.
        for (int i = 0; i < 200 && view.getCroppedImage() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getCroppedImage());
        return view;
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void assertRegion(Bitmap b, int w, int h, int topLeft, int bottomRight) {
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        // Sampling one pixel in from each corner tests the colour at the crop's edges.
        assertEquals(topLeft, b.getPixel(1, 1));
        assertEquals(bottomRight, b.getPixel(w - 2, h - 2));
    }

    @Test
    public void cornerResizeAndClampedMoveMapToFullResolutionPixels() throws Exception {
        CropImageView view = load(false);
        assertRegion(view.getCroppedImage(), 400, 200, Color.RED, Color.YELLOW);
        // Bottom-right corner from (200,150) to (100,100): the red quadrant, 200x100 source pixels.
        drag(view, 199, 149, 99, 99);
        assertRegion(view.getCroppedImage(), 200, 100, Color.RED, Color.RED);
        // Dragged inside, further than the image allows: it stops on the yellow quadrant.
        drag(view, 50, 75, 200, 175);
        assertRegion(view.getCroppedImage(), 200, 100, Color.YELLOW, Color.YELLOW);
    }

    @Test
    public void fixedRatioStartsOnTheCentredSquareAndStaysSquare() throws Exception {
        CropImageView view = load(true);
        // A fixed ratio starts on the centred 200x200 source square, which is view x 50..150, so
        // it spans both top and both bottom quadrants.
        assertRegion(view.getCroppedImage(), 200, 200, Color.RED, Color.YELLOW);
        // The left edge pulled right by 20 view px shrinks the square by 40 source px each way.
        drag(view, 50, 100, 70, 100);
        assertRegion(view.getCroppedImage(), 160, 160, Color.RED, Color.YELLOW);
    }
}
