package com.ixletia.ui.view.dataRequest.swipe;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * DragSortCallbacks  - wrapper class around ItemTouchHelper.Callback. It pretty much does the same thing regarding
 *                move operations. The difference is that it also provide a setter for long press drag and
 *                force the it to always return false for itemViewSwipeEnabled regardless of the parent.
 */
public class DragSortCallbacks extends ItemTouchHelper.Callback {

    /**
     * May be null; onMove then reports that no move happened.
     */
    private SwapCallback moveListener;
    private boolean longPressDragEnabled;
    /**
     * Has no setter, so swipe stays off for the whole life of this callback.
     */
    private boolean swipeEnabled;

    public DragSortCallbacks(SwapCallback moveListener) {
        super();
        longPressDragEnabled = false;
        swipeEnabled = false;
        this.moveListener = moveListener;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }

    /**
     * Drag is allowed only up and down, and only under a vertical LinearLayoutManager or subclass
     * such as GridLayoutManager. Any other or missing manager yields zero flags. Swipe flags are
     * always zero.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            // only vertical lists can be dragged
            final int flags = ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL ?
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN :
                    0;

            dragFlags = flags;
            swipeFlags = 0;
        }
        else {
            dragFlags = 0;
            swipeFlags = 0;
        }

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Adapter positions are passed through unchanged. The listener's return value tells
        // ItemTouchHelper whether the swap took place.
        return moveListener != null ? moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition()) : false;
    }

    /**
     * Nothing can swipe, because swipe flags are always zero.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}


    /**
     * This notifies the parent class when the item has been moved to another position.
     */
    public interface SwapCallback {
        /**
         * This is to notify the position of the source and target view holders.
         *
         * @param fromPosition The original position.
         * @param toPosition The current position which the view holder has been moved to.
         *
         * @return Returns a value indicating whether the position has been swapped.
         */
        boolean onItemMove(int fromPosition, int toPosition);
    }
}
