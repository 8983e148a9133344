package telratra.crete.lovevideomaker.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The square stage of the photo edit screen and of the intro and outro pages: stickers are added
 * to frame as Video_Edit adds them, and the stage is written as a JPEG with no sticker in edit.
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
                mViews.remove(stickerView);
                frame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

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
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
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
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        Bitmap bm = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }
    }
}
