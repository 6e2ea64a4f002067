/*
 * Represents one row of the import list for FastAdapter, as one of three kinds: header, backup
 * item or footer. The owner builds each row through the with-methods, setting its kind and the
 * item, listeners and callbacks it needs. The kind then picks the view type id, the layout and
 * what bindView attaches. Item rows show a title, a description and the parent directory, tint the
 * row when it is selected, and report icon taps with the adapter position. The footer only wires
 * its scan button.
 */
package com.solsanor.onesafe.settings;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.ThemeUtils;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class ImportFastItem extends AbstractItem<ImportFastItem, ImportFastItem.ViewHolder> {

    /**
     * These kind constants are local to this class, and getType maps them to resource ids for the
     * adapter. Any other value gives 0 for both the type and the layout.
     */
    public static final int HEADER = 2;
    public static final int ITEM = 3;
    public static final int FOOTER = 4;

    int type;
    ImportActivity.ImportItem importItem;
    View.OnClickListener onItemClickListener;
    View.OnLongClickListener onItemLongClickListener;
    IconListener iconListener;
    View.OnClickListener onFooterClick;

    /**
     * The with-methods return this, so a row can be built in one chain. The type has to be set
     * before the adapter calls getType or getLayoutRes.
     */
    ImportFastItem withType(final int type) {
        this.type = type;
        return this;
    }

    ImportFastItem withItem(final ImportActivity.ImportItem item) {
        this.importItem = item;
        return this;
    }

    ImportFastItem withItemClick(final View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    ImportFastItem withItemLongClick(final View.OnLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
        return this;
    }

    ImportFastItem withIconListener(final IconListener iconListener) {
        this.iconListener = iconListener;
        return this;
    }

    ImportFastItem withFooterClick(final View.OnClickListener onFooterClick) {
        this.onFooterClick = onFooterClick;
        return this;
    }

    @Override
    public int getType() {
        // Separate view type ids give each kind its own RecyclerView pool, so a header view is
        // never recycled into an item row.
        switch (type) {
            case HEADER:
                return R.id.import_header;
            case FOOTER:
                return R.id.import_footer;
            case ITEM:
                return R.id.import_item;
        }
        return 0;
    }

    @Override
    public int getLayoutRes() {
        switch (type) {
            case HEADER:
                return R.layout.item_import_header;
            case FOOTER:
                return R.layout.item_import_footer;
            case ITEM:
                return R.layout.item_import_item;
        }
        return 0;
    }

    @Override
    public void bindView(final ViewHolder holder, final List<Object> payloads) {
        super.bindView(holder, payloads);
        // Headers bind nothing beyond the base class. Item rows need importItem and their
        // listeners set beforehand, because bindItem reads them directly.
        switch (type) {
            case ITEM:
                holder.bindItem(importItem, onItemClickListener, onItemLongClickListener, iconListener);
                break;
            case FOOTER:
                holder.bindFooter(onFooterClick);
                break;
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // Only item rows are cleared on unbind, so footer listeners stay attached to recycled
        // views.
        switch (type) {
            case ITEM:
                holder.unbindItem();
                break;
        }
    }

    @Override
    public ViewHolder getViewHolder(final View v) {
        return new ViewHolder(v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;
        TextView location;
        ImageView icon;
        LinearLayout mainLayout;
        Button scanButton;

        public ViewHolder(final View itemView) {
            super(itemView);
            // Every lookup runs for every layout, so fields that a layout lacks stay null. Each
            // bind method uses only the views its own layout has.
            mainLayout = itemView.findViewById(R.id.main_layout);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            location = itemView.findViewById(R.id.location);
            description = itemView.findViewById(R.id.description);
            scanButton = itemView.findViewById(R.id.scann_button);
        }

        public void bindItem(final ImportActivity.ImportItem item,
                             final View.OnClickListener clickListener,
                             final View.OnLongClickListener longClickListener,
                             final IconListener iconListener) {
            title.setText(item.getTitle());
            description.setText(item.getDescription());
            // Shows the parent folder of the backup file, formatted through the shared directory
            // string.
            location.setText(location.getContext().getString(R.string.directory_with_param, item.getFile().getParentFile()));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, so it stays
                    // correct after rows are inserted or removed above.
                    iconListener.onIconClicked(mainLayout, item, getAdapterPosition());
                    Log.d("ICON", "POSITION : " + getAdapterPosition() );
                }
            });
            mainLayout.setOnClickListener(clickListener);
            mainLayout.setOnLongClickListener(longClickListener);

            // Views are recycled, so both branches set the background on every bind. Unselected
            // rows get the theme's selectable background, and selected rows get a dimmed accent
            // color.
            if (!item.isSelected()) {
                final TypedValue outValue = new TypedValue();
                itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                mainLayout.setBackgroundResource(outValue.resourceId);
            } else {
                mainLayout.setBackgroundColor(ThemeUtils.getThemeDimmedOutAccentColor(itemView.getContext()));
            }
        }

        public void bindFooter(final View.OnClickListener onClickListener) {
            scanButton.setOnClickListener(onClickListener);
        }

        /**
         * Clearing listeners on unbind stops a recycled view from firing callbacks for the item it
         * showed before.
         */
        public void unbindItem() {
            title.setText(null);
            description.setText(null);
            icon.setOnClickListener(null);
            mainLayout.setOnClickListener(null);
            mainLayout.setOnLongClickListener(null);
        }

        public void unbindFooter() {
            scanButton.setOnClickListener(null);
        }
    }

    /**
     * Implemented by the owner of the list to react to a tap on a row's icon. It receives the
     * row's main layout, its item and its adapter position.
     */
    public interface IconListener {
        public void onIconClicked(final View expandedView, final ImportActivity.ImportItem item, final int position);
    }
}
