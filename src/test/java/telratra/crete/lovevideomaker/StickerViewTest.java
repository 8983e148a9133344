/*
 * Tests StickerView's touch handling and drawing. setUp gives it a 100x100 green bitmap in a
 * 400x400 layout and records listener calls as strings in order. tap sends a down and an up at one
 * point and returns whether the down was taken. countNonGreen renders the view and counts pixels
 * that are neither green nor transparent, which measures the drawn edit handles.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telratra.crete.lovevideomaker.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private StickerView view;
    /**
     * Holds the listener calls in order, so a test can compare them all at once with toString.
     */
    private final List<String> calls = new ArrayList<>();

    /** A green 100x100 sticker in a 400x400 view: placed at half the view, (100,100)-(300,300). */
    @Before
    public void setUp() {
        view = new StickerView(RuntimeEnvironment.getApplication());
        Bitmap green = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        view.SetStickBitmap(green);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() { calls.add("delete"); }
            public void onEdit(StickerView s) { calls.add("edit " + (s == view)); }
            public void onTop(StickerView s) { calls.add("top " + (s == view)); }
        });
    }

    private boolean tap(float x, float y) {
        // Only the down event's result is returned; the result of the up is ignored.
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }

    private int countNonGreen() {
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int n = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                int p = shot.getPixel(x, y);
                n += p != Color.GREEN && p != Color.TRANSPARENT ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void tapOnStickerNotInEditAsksForEditAndTopAndTouchesOffItPassThrough() {
        // (20,20) lies outside the sticker's square (100,100)-(300,300), so the view must decline
        // the touch.
        assertFalse(tap(20, 20));
        assertFalse(tap(94, 94)); // the delete corner does nothing while handles are hidden
        assertTrue(calls.isEmpty());
        // The centre is inside the sticker, and out of edit mode a tap gives edit and then top,
        // both for this same view.
        assertTrue(tap(200, 200));
        assertEquals("[edit true, top true]", calls.toString());
    }

    @Test
    public void deleteHandleOnlyWhileInEditAndCaptureShowsHandlesOnlyInEdit() {
        view.setInEdit(true);
        // In edit mode the handles are drawn, so some rendered pixels are neither green nor
        // transparent.
        assertTrue(countNonGreen() > 0);
        assertTrue(tap(200, 200));
        // A tap inside the sticker while it is already in edit calls no listener.
        assertTrue(calls.isEmpty());
        // (94,94) sits just outside the top-left corner at (100,100), where the delete handle is
        // expected to be.
        assertTrue(tap(94, 94));
        assertEquals("[delete]", calls.toString());
        view.setInEdit(false);
        // Out of edit mode only green and transparent pixels are drawn, so a capture carries no
        // handles.
        assertEquals(0, countNonGreen());
    }
}
