/*
 * Links an ItemTouchHelper to an ItemTouchHelperAdapter so that dragging rows up or down and
 * swiping them sideways are reported to that adapter. A single moveEnable flag, false at start and
 * changed through setBooleanMove, gates long-press drag, swipe, and the forwarding in onMove and
 * onSwiped.
 */
package com.solsanor.onesafe.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    boolean moveEnable = false;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return moveEnable;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return moveEnable;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // These flags are returned whatever moveEnable is; the enable checks elsewhere are what
        // block movement.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        if (moveEnable) {
            // source and target are view holders returned from onCreateViewHolder
            mAdapter.onItemMove(source.getAdapterPosition(),
                    target.getAdapterPosition());
        }
        // Returning false while moving is off tells ItemTouchHelper the move did not take place.
        return moveEnable;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // dismiss view holders returned from onCreateViewHolder when swipped (removed from adapter)
        if (moveEnable) {
            // Only the position is passed on; removing the item is left to the adapter.
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Nothing to do
    }

    public void setBooleanMove(boolean moveEnable) {
        this.moveEnable = moveEnable;
    }
}
