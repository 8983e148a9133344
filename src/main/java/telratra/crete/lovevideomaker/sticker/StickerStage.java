package telratra.crete.lovevideomaker.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The stickers of the photo edit screen, the intro and outro pages and the video edit screen, each
 * filling frame. The photo edit screen and the pages write the stage as a JPEG with no sticker in
 * edit.
 */
public class StickerStage {
    final FrameLayout frame;
    StickerView mCurrentView;
    private ArrayList<View> mViews = new ArrayList<View>();

    public StickerStage(FrameLayout frame) {
        this.frame = frame;
    }

    /**
     * The new sticker fills frame and becomes the one in edit.
     */
    public void addStickerView(Bitmap stickBit) {
        final StickerView stickerView = new StickerView(frame.getContext());
        stickerView.SetStickBitmap(stickBit);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both the list and the container.
                mViews.remove(stickerView);
                frame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            // Moves the sticker to the end of mViews only; the child order inside frame stays the
            // same.
            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        frame.addView(stickerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        endEdit();
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /** Takes the sticker in edit, if any, out of edit. */
    public void endEdit() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    /** Removes every sticker. */
    public void clear() {
        for (View v : mViews) {
            frame.removeView(v);
        }
        mViews.clear();
        mCurrentView = null;
    }

    /**
     * Captures the stage with no sticker in edit, so it holds no handles or border, and writes it
     * to f as a JPEG.
     */
    public void save(File f) throws Exception {
        endEdit();
        Bitmap bm = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }
    }
}
