/*
 * Drag state is one position. startEditMode sets it, each move over another cell calls
 * reorderItems and advances it, and stopEditMode clears it. The adapter must implement
 * DynamicGridAdapterInterface, because it is cast to that on every move while dragging.
 */
package telratra.crete.lovevideomaker.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView whose adapter implements DynamicGridAdapterInterface. After startEditMode(position)
 * the item under the finger follows it: each cell it is moved over takes it through the adapter's
 * reorderItems. Lifting the finger tells the drop listener.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener mDragListener;
    private OnDropListener mDropListener;
    /**
     * INVALID_POSITION means no drag in progress.
     */
    private int mDragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    public void startEditMode(int position) {
        mDragPosition = position;
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        // Clears the drag without telling either listener.
        mDragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragPosition != INVALID_POSITION) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                // The cell under the finger, or INVALID_POSITION between or outside cells.
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
                if (position != INVALID_POSITION && position != mDragPosition && adapter.canReorder(position)) {
                    // One step per cell crossed. Jumping from 0 straight over cell 3 moves the
                    // item to index 3 and shifts items 1–3 back by one.
                    adapter.reorderItems(mDragPosition, position);
                    if (mDragListener != null) {
                        mDragListener.onDragPositionsChanged(mDragPosition, position);
                    }
                    // Follows the dragged item to its new index so the next step starts from
                    // there.
                    mDragPosition = position;
                }
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDropListener != null) {
                // Edit mode stays on after the drop; only stopEditMode ends it.
                mDropListener.onActionDrop();
            }
        }
        // The grid's own handling still gets every event, including during a drag.
        return super.onTouchEvent(event);
    }
}
