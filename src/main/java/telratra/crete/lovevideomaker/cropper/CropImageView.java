/*
 * All geometry is kept in view coordinates. reset fits the bitmap into image and places crop
 * inside it, touch handling moves or resizes crop only within image, and getCroppedImage divides
 * by scale to map crop back to bitmap pixels. reset runs after a decode, a size change and a ratio
 * change, so whichever comes last lays the view out.
 */
package telratra.crete.lovevideomaker.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Shows an image fitted inside the view under a crop rectangle that is moved by dragging inside
 * it and resized by its edges and corners (kept square when the aspect ratio is fixed).
 * getCroppedImage returns the full-resolution pixels under the rectangle.
 */
public class CropImageView extends View {

    /**
     * Bit flags, so a corner grab combines two of them, such as LEFT | TOP; MOVE is never
     * combined.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    private boolean fixed;
    /**
     * View pixels per bitmap pixel. It stays 0 until the first reset with a bitmap and a size, and
     * the draw, touch and crop paths test for that.
     */
    private float scale;
    private final RectF image = new RectF(), crop = new RectF();
    private int mode;
    private float lastX, lastY;
    /**
     * Grab distance around the crop edges, 50 px per 1080 px of screen width and at least 12. On a
     * 720-wide screen it is 36000 / 1080 = 33 after integer division.
     */
    private final float touch;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touch = Math.max(12, context.getResources().getDisplayMetrics().widthPixels * 50 / 1080);
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    /** Decodes the image on a background thread; it shows once decoded. */
    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // Any read or decode failure leaves bitmap null, so the view draws nothing and
                    // refuses touches.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                bitmap = result;
                reset();
            }
        }.execute();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixed = fixed;
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /** Fits the image centre-inside and puts the rectangle over all of it (the centred square when fixed). */
    private void reset() {
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // Example: a 1080×1080 view and a 2000×1000 bitmap give scale = min(0.54, 1.08) =
            // 0.54. The bitmap is drawn 1080×540 at image = (0, 270, 1080, 810), and the fixed
            // square is (270, 270, 810, 810).
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            float s = Math.min(w, h) / 2;
            crop.set(fixed ? new RectF(image.centerX() - s, image.centerY() - s, image.centerX() + s, image.centerY() + s) : image);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || scale == 0) {
            return;
        }
        canvas.drawBitmap(bitmap, null, image, paint);
        Paint p = new Paint();
        p.setColor(0x99000000);
        // Four dark bands surround crop. The side bands span only crop's height, so they don't
        // overlap the top and bottom bands.
        canvas.drawRect(0, 0, getWidth(), crop.top, p);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), p);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, p);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, p);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3);
        canvas.drawRect(crop, p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale == 0) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The edge tests allow touch of slack past each end of the edge, so a press just
                // outside a corner still grabs it.
                boolean inY = y > crop.top - touch && y < crop.bottom + touch;
                boolean inX = x > crop.left - touch && x < crop.right + touch;
                mode = 0;
                // Left is tested before right, so on a rectangle narrower than 2 × touch the left
                // edge wins. The same holds for top over bottom.
                if (inY && Math.abs(x - crop.left) < touch) mode |= LEFT;
                else if (inY && Math.abs(x - crop.right) < touch) mode |= RIGHT;
                if (inX && Math.abs(y - crop.top) < touch) mode |= TOP;
                else if (inX && Math.abs(y - crop.bottom) < touch) mode |= BOTTOM;
                if (mode == 0 && crop.contains(x, y)) mode = MOVE;
                // Returning false on ACTION_DOWN means the rest of this gesture is not delivered
                // here.
                if (mode == 0) return false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                if (mode == MOVE) {
                    // Clamps the shift so crop stays inside image. With crop.left 100 and
                    // image.left 0, dx can be no less than -100.
                    dx = Math.max(image.left - crop.left, Math.min(image.right - crop.right, dx));
                    dy = Math.max(image.top - crop.top, Math.min(image.bottom - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    resize(dx, dy);
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged edges within the image, keeping at least twice the touch size. */
    private void resize(float dx, float dy) {
        // Smallest side allowed, 2 × touch (66 when touch is 33), but never more than the image's
        // shorter side.
        float min = Math.min(touch * 2, Math.min(image.width(), image.height()));
        RectF r = new RectF(crop);
        if ((mode & LEFT) != 0) r.left = Math.max(image.left, Math.min(r.right - min, r.left + dx));
        if ((mode & RIGHT) != 0) r.right = Math.min(image.right, Math.max(r.left + min, r.right + dx));
        if ((mode & TOP) != 0) r.top = Math.max(image.top, Math.min(r.bottom - min, r.top + dy));
        if ((mode & BOTTOM) != 0) r.bottom = Math.min(image.bottom, Math.max(r.top + min, r.bottom + dy));
        if (fixed) {
            boolean h = (mode & (LEFT | RIGHT)) != 0, v = (mode & (TOP | BOTTOM)) != 0;
            // A corner drag takes the larger side; an edge drag takes the side along the axis
            // being dragged.
            float s = h && v ? Math.max(r.width(), r.height()) : h ? r.width() : r.height();
            // The side grows from the fixed opposite edge, or from the centre when no edge on that axis moves.
            float cx = (mode & LEFT) != 0 ? r.right : (mode & RIGHT) != 0 ? r.left : r.centerX();
            float cy = (mode & TOP) != 0 ? r.bottom : (mode & BOTTOM) != 0 ? r.top : r.centerY();
            // Room is the space from the anchor to the image border. A centred axis gets twice its
            // smaller half. Example: image (0, 270, 1080, 810), square (270, 270, 810, 810), right
            // edge dragged +100. Then s = 640, roomX = 810 and roomY = 2 × min(270, 270) = 540. So
            // s stays 540 and the square does not change.
            float roomX = (mode & LEFT) != 0 ? cx - image.left : (mode & RIGHT) != 0 ? image.right - cx : 2 * Math.min(cx - image.left, image.right - cx);
            float roomY = (mode & TOP) != 0 ? cy - image.top : (mode & BOTTOM) != 0 ? image.bottom - cy : 2 * Math.min(cy - image.top, image.bottom - cy);
            s = Math.min(s, Math.min(roomX, roomY));
            r.left = (mode & LEFT) != 0 ? cx - s : (mode & RIGHT) != 0 ? cx : cx - s / 2;
            r.top = (mode & TOP) != 0 ? cy - s : (mode & BOTTOM) != 0 ? cy : cy - s / 2;
            r.right = r.left + s;
            r.bottom = r.top + s;
        }
        crop.set(r);
    }

    /** The full-resolution pixels under the rectangle, or null before the image is loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || scale == 0) {
            return null;
        }
        // Each edge is mapped back to bitmap pixels by subtracting image's origin and dividing by
        // scale, then clamped so at least 1×1 pixel remains. With the square above, the result is
        // left 500, top 0, right 1500 and bottom 1000, a 1000×1000 crop.
        int left = Math.max(0, Math.min(bitmap.getWidth() - 1, Math.round((crop.left - image.left) / scale)));
        int top = Math.max(0, Math.min(bitmap.getHeight() - 1, Math.round((crop.top - image.top) / scale)));
        int right = Math.max(left + 1, Math.min(bitmap.getWidth(), Math.round((crop.right - image.left) / scale)));
        int bottom = Math.max(top + 1, Math.min(bitmap.getHeight(), Math.round((crop.bottom - image.top) / scale)));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
