/*
 * Wraps a FastAdapter so a RecyclerView can show sticky section headers over its rows. Every list
 * call is forwarded to the wrapped adapter, while header ids and header views are computed here
 * from the rows. The static sort field picks the grouping and is shared by every instance.
 * getHeaderIdForItem and onBindHeaderViewHolder must agree, so rows that share an id also share
 * the same header text. wrap must be called before the adapter is used, since the forwarding
 * methods call the wrapped adapter without a null check.
 */
package com.solsanor.onesafe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.BaseActivity;
import com.solsanor.onesafe.crypto.PassphraseStrength;
import com.solsanor.onesafe.ui.bottombar.MiscUtils;
import com.solsanor.onesafe.utils.DateUtils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.Date;
import java.util.List;

@SuppressWarnings("rawtypes")
public class StickyHeaderAdapter<Item extends IItem> extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter {

    /**
     * Grouping mode read by both header methods: 0 is title, 1 modified date, 2 password strength,
     * 3 username and 5 last opening date. Any other value gives header id -1 and leaves the header
     * text unchanged.
     */
    public static int sort;
    private FastAdapter<Item> mFastAdapter;
    /**
     * Number of grid columns; it must be at least 1 because getHeaderId takes the position modulo
     * this value.
     */
    private int numColumns = 1;

    //This initialize the headerId with default values
    @Override
    public long getHeaderId(int position) {
        int column = position % numColumns;
        if (column != 0) {
            //This header is underneath the column actually, should apply same value
            return getHeaderId(position - column);
        }
        Item i = this.getItem(position);

        if (i instanceof FaItem) {
            FaItem fi = (FaItem) i;
            if (fi.getItem() != null) {
                return getHeaderIdForItem(fi);
            }
        }
        return -1;
    }

    /**
     * Maps a row to a numeric group id under the current sort mode. For titles the id is 1000 plus
     * the code of the upper-cased first character, so "apple" gives 1000 + 65 = 1065; titles that
     * are empty or start with a digit all share 1001. Usernames map to 10000 plus the absolute
     * hash, with 10001 for none. Dates and strength are bucketed by DateUtils and
     * PassphraseStrength, and a missing last opening date is treated as the current time.
     */
    public static long getHeaderIdForItem(FaItem fi) {
        switch (sort) {
            case(0):
                String title = fi.getTitle();

                if (title != null && !title.isEmpty()) {
                    char c = title.charAt(0);
                    if (!Character.isDigit(c)) {
                        return 1000 + title.toUpperCase().charAt(0);
                    } else {
                        return 1001;
                    }
                }
                return 1001;
            case(1):
                Date lastUpdate = fi.getItem().getModifiedDate();
                return DateUtils.getItemModifiedHeaderId(lastUpdate.getTime());
            case(2):
                Integer quality = fi.getItem().getPasswordStrength();
                return PassphraseStrength.getPasswordQualityId(quality!=null?quality:0);
            case(3):
                String username = fi.getUsername();
                if (username != null && !username.isEmpty()) {
                    int d = username.hashCode()>0?username.hashCode():username.hashCode()*-1;
                    return 10000+d;
                }
                return 10001;
            case(5):
                Date lastOpening = fi.getItem().getLastOpeningDate();
                if (lastOpening == null)
                    lastOpening = new Date();
                return DateUtils.getItemOpenedHeaderId(lastOpening.getTime());
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false);
        if (((BaseActivity) parent.getContext()).isDarkTheme()) {
            v.setBackgroundColor(MiscUtils.getColor(parent.getContext(),(androidx.appcompat.R.attr.colorPrimaryDark)));
            ((TextView)v).setTextColor(ContextCompat.getColor(parent.getContext(),R.color.white));
        }
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        Item i = this.getItem(position);
        String defaultHeaderText = "#";

        if (i instanceof FaItem) {
            FaItem fi = (FaItem) i;
            if (fi.getItem() != null) {
                switch (sort) {
                    case(2):
                        Integer quality = fi.getItem().getPasswordStrength();
                        PassphraseStrength.getPasswordQuality(textView, quality!=null?quality:0);
                        break;
                    case(1):
                        Date lastUpdate = fi.getItem().getModifiedDate();
                        DateUtils.getItemModifiedHeader(textView, lastUpdate.getTime());
                        break;
                    case(5):
                        Date lastOpening = fi.getItem().getLastOpeningDate();
                        if (lastOpening == null)
                            lastOpening = new Date();
                        DateUtils.getItemOpenedHeader(textView, lastOpening.getTime());
                        break;
                    case(0):
                        String title = fi.getTitle();
                        String headerTitle = defaultHeaderText;
                        if (title != null && !title.isEmpty()) {
                            char c = title.charAt(0);
                            if (!Character.isDigit(c)) {
                                headerTitle = title;
                            }
                        }
                        // Only the first letter is shown, upper-cased, so "apple" gives "A". Empty
                        // or digit-leading titles show "#", matching their shared id 1001.
                        textView.setText(headerTitle.toUpperCase().substring(0, 1));
                        break;
                    case(3):
                        String username = fi.getUsername();
                        // The full username is the header text, or "#" when there is none,
                        // matching id 10001.
                        String headerUsername = username != null && !username.isEmpty() ? username : defaultHeaderText;
                        textView.setText(headerUsername);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public StickyHeaderAdapter<Item> wrap(FastAdapter fastAdapter) {
        this.mFastAdapter = fastAdapter;
        return this;
    }

    /**
     * Observers are also registered on the wrapped adapter so that change notifications it raises
     * reach whoever observes this adapter; unregistering mirrors this.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        if (mFastAdapter != null) {
            mFastAdapter.registerAdapterDataObserver(observer);
        }
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);

        if (mFastAdapter != null) {
            mFastAdapter.unregisterAdapterDataObserver(observer);
        }
    }

    /**
     * From here on, each override forwards to the wrapped adapter, which owns the items, the view
     * holders and the binding.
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mFastAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mFastAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        mFastAdapter.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Forwarded so the wrapped adapter, which also supplies getItemId, holds the stable-id
     * setting.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        mFastAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return mFastAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        mFastAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mFastAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mFastAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
