/*
 * Extends FastAdapter's combined swipe and drag callback so swiping can be switched off and is
 * limited to FaItem row entries. Drag handling and the swipe drawing are left to the superclass.
 * The two chained background and leave-behind setters are overridden only so chained calls keep
 * this class's type.
 */
package com.solsanor.onesafe.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeCallback;
import com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeDragCallback;

public class LBSimpleSwipeDragCallback extends SimpleSwipeDragCallback {

    /**
     * Read on each getSwipeDirs call, so a change takes effect from the next touch.
     */
    private boolean mIsSwipeEnabled = true;

    public LBSimpleSwipeDragCallback(ItemTouchCallback itemTouchCallback, SimpleSwipeCallback.ItemSwipeCallback itemSwipeCallback, Drawable leaveBehindDrawable) {
        super(itemTouchCallback, itemSwipeCallback, leaveBehindDrawable);
    }

    public LBSimpleSwipeDragCallback(ItemTouchCallback itemTouchCallback, SimpleSwipeCallback.ItemSwipeCallback itemSwipeCallback, Drawable leaveBehindDrawable, @ColorInt int backgroundColor) {
        super(itemTouchCallback, itemSwipeCallback, leaveBehindDrawable, backgroundColor);
    }

    public LBSimpleSwipeDragCallback(ItemTouchCallback itemTouchCallback, SimpleSwipeCallback.ItemSwipeCallback itemSwipeCallback, Drawable leaveBehindDrawable, @ColorInt int backgroundColor, @ColorInt int backgroundColorMoveTo) {
        super(itemTouchCallback, itemSwipeCallback, leaveBehindDrawable, backgroundColor, backgroundColorMoveTo);
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Null arguments go straight to the superclass without any filtering.
        if (recyclerView == null || viewHolder == null) {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }
        // Only the row view type can swipe; returning 0 disables swiping for cards and empty
        // cells, and for every entry while swiping is switched off.
        if ((viewHolder.getItemViewType() == R.id.fa_root_item_list_item) && mIsSwipeEnabled) {
            return super.getSwipeDirs(recyclerView, viewHolder);
        } else {
            return 0;
        }
    }

    @Override
    public LBSimpleSwipeDragCallback withBackgroundSwipeRight(@ColorInt int backgroundSwipeRight) {
        // Narrows the return type so further chained calls still return this class.
        return (LBSimpleSwipeDragCallback) super.withBackgroundSwipeRight(backgroundSwipeRight);
    }

    @Override
    public LBSimpleSwipeDragCallback withLeaveBehindSwipeRight(@Nullable Drawable leaveBehindSwipeRight) {
        return (LBSimpleSwipeDragCallback)super.withLeaveBehindSwipeRight(leaveBehindSwipeRight);
    }

    public void setIsSwipeEnabled(boolean isSwipeEnabled) {
        mIsSwipeEnabled = isSwipeEnabled;
    }
}
