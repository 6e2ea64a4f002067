/*
 * Contract between a RecyclerView adapter and a drag-and-swipe touch callback: the callback
 * reports moves and swipes through it and asks it whether dragging and swiping are allowed, so the
 * adapter, which owns the data, also supplies that policy.
 */
package com.solsanor.onesafe.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface to listen for a move or dismissal event from a {@link ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and <strong>not</strong> at the end of a "drop" event.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
     * adjusting the underlying data to reflect this move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition Then resolved position of the moved item.
     *
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when an item has been dismissed by a swipe.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemRemoved(int)} after
     * adjusting the underlying data to reflect this removal.
     *
     * @param position The position of the item dismissed.
     *
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    void onItemDismiss(int position);


    /**
     * These have the same signatures as ItemTouchHelper.Callback's methods of these names, so a
     * callback can return the adapter's answer.
     */
    boolean isLongPressDragEnabled();
    boolean isItemViewSwipeEnabled();

    /**
     * Same signature as ItemTouchHelper.Callback.onSelectedChanged; actionState is one of
     * ItemTouchHelper's ACTION_STATE constants.
     */
    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
