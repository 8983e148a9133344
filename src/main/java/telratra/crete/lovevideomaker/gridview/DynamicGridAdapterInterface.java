/*
 * Adapter contract for a reorderable grid: movable items, moving, column count.
 */
package telratra.crete.lovevideomaker.gridview;

public interface DynamicGridAdapterInterface {
    boolean canReorder(int position);
    void reorderItems(final int originalPosition, final int newPosition);
    public int getColumnCount();
}
