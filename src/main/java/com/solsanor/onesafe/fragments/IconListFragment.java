/*
 * Shows the icons bundled under the assets folder Image/CategoryIcons/ in a five-column grid and
 * reports the tapped icon to the host activity. onCreateView lists the asset file names and wraps
 * each one in an IconItem that also carries the total icon count. The items are handed to a
 * FastItemAdapter. When a cell is bound, its grid position sets the padding: outer edges of the
 * grid get the full standard margin and the gaps between cells get half margins. Glide then loads
 * the asset into the cell.
 */
package com.solsanor.onesafe.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.IconChangeInterfaceActivity;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.FixedRatioRelativeLayout;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * this fragment show a list of availbales icons.
 */
public class IconListFragment extends Fragment
{

    /**
     * all views of icon are listed here, it allow to use cache view when scrolling
     */
    protected static class IconItem extends AbstractItem<IconItem, ViewHolder>
    {

        /**
         * File name relative to the CategoryIcons asset folder, used both to build the load URI
         * and to build the path reported on click.
         */
        String iconPath;
        /**
         * Total number of icons, used only to find the last grid row. At the default 0, (0 - 1) /
         * 5 truncates to 0, so the first row would be treated as last.
         */
        int listSize = 0;

        public IconItem withIconPath(String iconPath)
        {
            this.iconPath = iconPath;
            return this;
        }

        public IconItem withListSize(int listSize)
        {
            this.listSize = listSize;
            return this;
        }

        @Override
        public int getType()
        {
            // All items share one view type, so any recycled holder can show any icon.
            return 0;
        }

        @Override
        public int getLayoutRes()
        {
            return R.layout.item_category_icon;
        }

        @Override
        public void bindView(ViewHolder holder, List<Object> payloads)
        {
            super.bindView(holder, payloads);

            int padding = holder.itemView.getContext().getResources().
                    getDimensionPixelSize(R.dimen.standard_margin);

            int halfPadding = holder.itemView.getContext().getResources().
                    getDimensionPixelSize(R.dimen.half_margin);

            // position % 5 is the column because the grid has five spans. Column 0 gets the full
            // left margin and column 4 the full right margin; position 9, for example, is column
            // 4.
            if (holder.getLayoutPosition() % 5 == 0)
            {
                holder.container.setPadding(padding, halfPadding, halfPadding, halfPadding);
            }
            else if (holder.getLayoutPosition() % 5 == 4)
            {
                holder.container.setPadding(halfPadding, halfPadding, padding, halfPadding);
            }
            else
            {
                holder.container.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);
            }

            // Positions 0 to 4 form the first row and get the full top margin. The left and right
            // values set just above are kept.
            if (holder.getLayoutPosition() < 5)
            {
                holder.container.setPadding(holder.container.getPaddingLeft(), padding,
                                            holder.container.getPaddingRight(),
                                            holder.container.getPaddingBottom());
            }

            // Row index is position / 5. With 12 icons the last index is 11, so the last row is 11
            // / 5 = 2, and positions 10 and 11 get the full bottom margin.
            if (holder.getLayoutPosition() / 5 == (listSize - 1) / 5)
            {
                holder.container.setPadding(holder.container.getPaddingLeft(),
                                            holder.container.getPaddingTop(),
                                            holder.container.getPaddingRight(), padding);
            }

            Glide //use glide to load asset
                    .with(holder.itemView.getContext())
                    .load(Uri.parse("file:///android_asset/Image/CategoryIcons/" + iconPath))
                    .into(holder.iconView);
        }

        @Override
        public void unbindView(ViewHolder holder)
        {
            super.unbindView(holder);
            // Drops the drawable when the cell is unbound, so the recycled view keeps no reference
            // to the old icon.
            holder.iconView.setImageDrawable(null);
        }

        @Override
        public ViewHolder getViewHolder(View v)
        {
            return new ViewHolder(v);
        }
    }

    /**
     * view holder used with IconItem
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView iconView;
        FixedRatioRelativeLayout container;

        public ViewHolder(View view)
        {
            super(view);
            // Child views are looked up once per inflated cell and reused on every bind.
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.container = (FixedRatioRelativeLayout) view.findViewById(R.id.container);
        }
    }

    /* Create list view, fill it and it's adapter */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_category_icon_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        // The span count of 5 must match the % 5 and / 5 arithmetic in bindView, or the edge
        // padding lands on the wrong cells.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));

        FastItemAdapter adapter = new FastItemAdapter();

        adapter.withSelectable(true);

        adapter.withOnClickListener(new OnClickListener<IconItem>()
        {
            @Override
            public boolean onClick(View v, IAdapter<IconItem> adapter, IconItem item, int position)
            {
                // If the host does not implement IconChangeInterfaceActivity, the click is ignored
                // but still reported as handled by returning true.
                if (getActivity() instanceof IconChangeInterfaceActivity)
                {
                    IconChangeInterfaceActivity iconChangeInterfaceActivity
                            = (IconChangeInterfaceActivity) getActivity();

                    // The reported path omits the leading "Image/" that is used when loading the
                    // icon.
                    iconChangeInterfaceActivity.onImageSelect("CategoryIcons/"+item.iconPath);
                }
                return true;
            }
        });

        recyclerView.setAdapter(adapter);

        List<IconItem> items = new ArrayList<>();

        // Add items from assets

        List<String> assetsIconPath = AppUtils.listFolderInAssets("Image/CategoryIcons/");

        // Every item receives the same total size, so each one can tell which row is the last.
        for (String iconPath  : assetsIconPath)
        {
            items.add(new IconItem()
                    .withIconPath(iconPath)
                    .withListSize(assetsIconPath.size()));
        }


        // Replaces the adapter contents with the freshly built list.
        adapter.setNewList(items);

        return view;
    }

}
