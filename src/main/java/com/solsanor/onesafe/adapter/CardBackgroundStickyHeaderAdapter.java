/*
 * Wraps a FastAdapter so a two-column grid of card backgrounds can show sticky section headers.
 * Ordinary RecyclerView adapter calls are forwarded to the wrapped adapter, while the header
 * methods group rows by the header text of the first item in each row. Header ids are the absolute
 * hash of that text, so rows whose first items share a header share one header id; rows without a
 * header get -1. wrap must be called before the adapter is used, because most forwarding methods
 * use the wrapped adapter without a null check.
 */
package com.solsanor.onesafe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.BaseActivity;
import com.solsanor.onesafe.ui.bottombar.MiscUtils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

// 1. extend the interface StickyRecyclerHeadersAdapter
public class CardBackgroundStickyHeaderAdapter<Item extends IItem>
        extends RecyclerView.Adapter
        implements StickyRecyclerHeadersAdapter {

    private FastAdapter<Item> mFastAdapter;

    /**
     * Position arithmetic in getHeaderId assumes rows of this many items.
     */
    private int numColumns = 2;

    // 2. override the method `getHeaderId` (only needed if you have headers in your recyclerview)
    @Override
    public long getHeaderId(int position) {
        // Each position defers to the first item of its row, e.g. position 5 gives distance 1 and
        // takes the id of position 4, whose distance is 0, so the recursion goes one level at
        // most.
        int distance = position % numColumns;
        if (distance == 0) {
            Item item = getItem(position);
            if ((item instanceof  CardBackgroundFastItem) && (((CardBackgroundFastItem) item).getHeader() != null))   {
                CardBackgroundFastItem item2 = (CardBackgroundFastItem) item;
                return (getHeaderIdForItem(item2));
            } else {
                // Covers both non-card items and card items without a header.
                return (-1);
            }
        } else {
            return getHeaderId(position - distance);
        }
    }

    // 3. override the method `getHeaderViewHolder` to return the correct viewholder for your header view, and optionally also bind your header viewholder
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false);
        // Requires the parent's context to be a BaseActivity, or the cast fails.
        final boolean isDarkTheme = ((BaseActivity)parent.getContext()).isDarkTheme();
        // In dark theme the header background takes colorPrimaryDark and the text turns white;
        // otherwise the layout's own colours stay.
        if (isDarkTheme) {
            final int surfaceColor = MiscUtils.getColor(parent.getContext(), androidx.appcompat.R.attr.colorPrimaryDark);
            view.setBackgroundColor(surfaceColor);
            ((TextView) view).setTextColor(ContextCompat.getColor(parent.getContext(), R.color.white));
        }
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };



    }

    // 4. override the method `onBindHeaderViewHolder` to bind your view to the header view
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The header layout's root is itself the TextView.
        TextView tv = (TextView)viewholder.itemView;
        Item item = getItem(position);
        // Without a header the text is left as it was, which can be the text of a previous
        // binding.
        if ((item instanceof  CardBackgroundFastItem) && (((CardBackgroundFastItem) item).getHeader() != null)) {
            CardBackgroundFastItem item2 = (CardBackgroundFastItem) item;
            tv.setText(item2.getHeader());
        }
    }

    // wraps the FastAdapter that provides the items and views
    public CardBackgroundStickyHeaderAdapter<Item> wrap(FastAdapter fastAdapter) {
        // Accepts a raw FastAdapter and returns this, so it can be chained right after
        // construction.
        this.mFastAdapter = fastAdapter;
        return this;
    }

    /**
     * Observers are added to both this adapter and the wrapped one, so change notifications sent
     * by the FastAdapter reach the RecyclerView.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        if (mFastAdapter != null) mFastAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        if (mFastAdapter != null) mFastAdapter.unregisterAdapterDataObserver(observer);
    }

    /**
     * This and the following overrides pass each call straight to the wrapped adapter, so items,
     * views and recycling are handled entirely by it.
     */
    @Override
    public int getItemViewType(int position) {
        return mFastAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mFastAdapter.getItemId(position);
    }

    public FastAdapter<Item> getFastAdapter() {
        return mFastAdapter;
    }

    public Item getItem(int position) {
        return mFastAdapter.getItem(position);
    }

    @Override
    public int getItemCount() {
        return mFastAdapter.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mFastAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mFastAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        mFastAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        mFastAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return mFastAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mFastAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mFastAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * E.g. every item with header Nature gets the same id, because equal strings hash alike; abs
     * keeps the id apart from -1.
     */
    public static long getHeaderIdForItem(CardBackgroundFastItem item) {
        return Math.abs(item.getHeader().hashCode());
    }

    /**
     * Returns the literal 2, not the numColumns field.
     */
    public int getNumColumns() {
        return 2;
    }
}
