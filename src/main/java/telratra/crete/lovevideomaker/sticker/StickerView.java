/*
 * All placement is one Matrix from bitmap to view coordinates. place sets it once, a MOVE drag
 * adds translation, and a TURN drag rotates and scales around the bitmap's mapped centre. Corners
 * and hit tests are derived from that matrix, so they follow every turn. The listener is told
 * about deletes, and about a press on a sticker that is not in edit.
 */
package telratra.crete.lovevideomaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One bitmap over the whole parent: drag it to move, drag the blue corner handle to turn and
 * scale, tap the red corner handle to delete. Handles and border show only while in edit, so a
 * capture with no sticker in edit holds only the bitmaps. Touches off the bitmap are not taken,
 * so stickers underneath get them.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * What the current drag does: nothing, translate, or rotate-and-scale.
     */
    private static final int NONE = 0, MOVE = 1, TURN = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * placed stops later size changes from re-centring a sticker the user has already moved.
     */
    private boolean placed, inEdit;
    private OperationListener listener;
    private int mode = NONE;
    private float lastX, lastY;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        // Handle radius of 35 px per 1080 px of screen width, at least 8.
        radius = Math.max(8, context.getResources().getDisplayMetrics().widthPixels * 35 / 1080);
    }

    public void SetStickBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Cleared so a new bitmap is centred again.
        placed = false;
        place();
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Covers a bitmap set before layout, when the size was still 0.
        place();
    }

    /** Centres the bitmap, scaled to fit half the view, once the view has a size. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080×1920 view and a 400×200 bitmap give s = min(540/400, 960/200) = 1.35.
        // That makes it 540×270, moved to (270, 825).
        float s = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        placed = true;
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Point pairs for the four corners; mapPoints applies any turn and scale.
        float[] p = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || !placed) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        Path border = new Path();
        border.moveTo(c[0], c[1]);
        for (int i = 2; i < 8; i += 2) {
            border.lineTo(c[i], c[i + 1]);
        }
        border.close();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawPath(border, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The red delete handle sits on the top-left corner and the blue turn handle on the
        // bottom-right; both move with the bitmap.
        canvas.drawCircle(c[0], c[1], radius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], radius, paint);
        paint.setColor(Color.WHITE);
        float d = radius / 2;
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, paint);
        canvas.drawLine(c[0] + d, c[1] - d, c[0] - d, c[1] + d, paint);
    }

    private boolean near(float x, float y, float px, float py) {
        // Hit area is 1.5 × radius, larger than the drawn handle.
        return Math.hypot(x - px, y - py) <= radius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap space, so the test follows a rotated bitmap.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !placed) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Handles are tested first, and only in edit. A delete press still consumes the
                // gesture, but with NONE later moves do nothing.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                } else if (inEdit && near(x, y, c[4], c[5])) {
                    mode = TURN;
                } else if (onBitmap(x, y)) {
                    mode = MOVE;
                    // Pressing a sticker that is not in edit makes it the edited one.
                    if (!inEdit && listener != null) {
                        listener.onEdit(this);
                        listener.onTop(this);
                    }
                } else {
                    // Declining the press lets views underneath, such as other stickers, get the
                    // touch.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TURN) {
                    // The bitmap centre in view coordinates is the pivot for turning and scaling.
                    float[] m = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(m);
                    double before = Math.hypot(lastX - m[0], lastY - m[1]);
                    double after = Math.hypot(x - m[0], y - m[1]);
                    // Skips the step when the finger is within 1 px of the centre, where the angle
                    // and ratio jump. Example: moving from 100 px to 150 px away scales by 1.5.
                    if (before > 1 && after > 1) {
                        float turn = (float) Math.toDegrees(Math.atan2(y - m[1], x - m[0]) - Math.atan2(lastY - m[1], lastX - m[0]));
                        float s = (float) (after / before);
                        matrix.postRotate(turn, m[0], m[1]);
                        matrix.postScale(s, s, m[0], m[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Updated on every event, including the press, so the first move measures from the press
        // point.
        lastX = x;
        lastY = y;
        return true;
    }
}
