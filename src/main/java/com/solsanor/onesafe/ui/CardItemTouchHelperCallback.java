/*
 * Configures drag-to-reorder for cards in an Item_Adapter list: cards may be dragged in any
 * direction, no swipe direction is offered, and a one-time tip toast depends on the shared "tuto"
 * preference. Each completed move is forwarded to the adapter, which then leaves its move mode.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.Toast;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.Item_Adapter;

public class CardItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private Context context;
    private final Item_Adapter mAdapter;
    /**
     * Returned as the drag, long-press and swipe permission; true by default.
     */
    boolean moveEnable = true;


    public CardItemTouchHelperCallback(Item_Adapter adapter, Context context) {

        this.context = context;
        mAdapter = adapter;

    }

    public void setMoveEnable(boolean moveEnable) {
        this.moveEnable = moveEnable;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Dragging is allowed in all four directions; swipe flags of 0 give no swipe direction
        // even when isItemViewSwipeEnabled returns true.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        int swipeFlags = 0;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // A missing preference counts as true, so the tip shows until the first move stores false.
        Boolean tuto = prefs.getBoolean("tuto", true);
        if (tuto) {
            Toast.makeText(context, context.getString(R.string.success_move), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("tuto", false);
            editor.apply();
        }

        // Notify the adapter of the move
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Move mode ends after each step, while the return value still depends on moveEnable.
        mAdapter.setMovemode(false);
        return moveEnable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        Boolean tuto = prefs.getBoolean("tuto", true);
        // This hint toast appears each time the helper asks whether long-press drag is enabled, as
        // long as the tip preference is still true.
        if (moveEnable && tuto) {
            Toast.makeText(context, context.getString(R.string.item_move_enable), Toast.LENGTH_LONG).show();
        }
        return moveEnable;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return moveEnable;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        mAdapter.onSelectedChanged(viewHolder, actionState);
    }
}
