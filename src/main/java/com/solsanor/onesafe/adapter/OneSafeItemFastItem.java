/*
 * Represents one row of a FastAdapter list as either a section header or a stored item, and is
 * configured through chained with-calls before the adapter binds it. The type chosen with withType
 * selects both the view type and the layout. withItem fills the display name from the stored item.
 * bindView shows that name, loads a preview image for item rows through the supplied Glide request
 * builder and attaches the click listener, and unbindView clears these so a recycled holder
 * carries nothing over. Whenever an item is set on an item row, withGenerator must be called
 * before binding, since bindView uses the builder directly.
 */
package com.solsanor.onesafe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class OneSafeItemFastItem extends AbstractItem<OneSafeItemFastItem, OneSafeItemFastItem.ViewHolder> {

    /**
     * These ids are also the values withType expects; any other nonzero value makes getLayoutRes
     * return 0.
     */
    public static final int HEADER_TYPE = R.id.onesafe_item_header;
    public static final int ITEM_TYPE = R.id.onesafe_item;

    private final String LOG_TAG = getClass().getSimpleName();
    private com.solsanor.onesafe.persistence.Item item;
    private String name;
    private GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> generator;
    /**
     * Zero means no type was chosen; getLayoutRes then returns 0 and bindView does nothing.
     */
    private int type = 0;
    private boolean defaultSuggestion = false;
    private View.OnClickListener onClickListener;

    //Set type of fastItem (Header Or Item)
    public OneSafeItemFastItem withType(int type){
        this.type = type;
        return this;
    }

    //Set item of fastItem
    public OneSafeItemFastItem withItem(com.solsanor.onesafe.persistence.Item item){
        this.item = item;
        try {
            this.name = item.getItemName();
            this.name = AppUtils.getTranslatedString(name);
        } catch (CryptoException e) {
            OSLog.e(this.LOG_TAG, " Unable to decrypt itemName" ,e);
        }
        this.item.setTmpId(item.getItemId());
        return this;
    }

    //Set Name of fastItem(Header Or Item)
    public OneSafeItemFastItem withName(String name){
        this.name = name;
        return this;
    }

    public OneSafeItemFastItem withOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public OneSafeItemFastItem withDefaultSuggestion(boolean defaultSuggestion) {
        this.defaultSuggestion = defaultSuggestion;
        return this;
    }

    public OneSafeItemFastItem withGenerator(GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> generator) {
        this.generator = generator;
        return this;
    }

    public boolean isDefaultSuggestion() {
        return defaultSuggestion;
    }

    @Override
    public int getType() {
        return this.type;
    }

    /**
     * Text that search matching uses for this row. Headers and default suggestions return null, so
     * only ordinary named items take part.
     */
    public String getContentToSearch() {

        if (this.type == HEADER_TYPE) {

            return null;
        }

        if (defaultSuggestion) {
            return null;
        }

        return name;
    }

    @Override
    public int getLayoutRes() {
        if (this.type == HEADER_TYPE) {
            return R.layout.item_template_header;
        }
        else if (this.type ==  ITEM_TYPE) {
            return R.layout.item_template_item;
        }
        return 0;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        Context context = viewHolder.itemView.getContext();
        if (this.type != 0) {
            if (name != null) {
                viewHolder.textViewName.setText(name);
                viewHolder.textViewName.setVisibility(View.VISIBLE);
            }
            if (this.type == ITEM_TYPE) {
                if(item != null) {
                    final GenerateParams generateParams = new GenerateParams(item, context, 0, 0, false);
                    generateParams.setPreview(true);
                    generator.load(generateParams)
                            .placeholder(new ColorDrawable(Color.WHITE))
                            .into(viewHolder.imageView);
                }
                if(this.onClickListener != null) {
                    viewHolder.itemView.setOnClickListener(this.onClickListener);
                }
            }
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {

        if (holder.textViewName != null) {
            holder.textViewName.setText(null);
        }
        if (holder.imageView != null) {
            holder.imageView.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(null);
        super.unbindView(holder);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            this.textViewName = (TextView) view.findViewById(R.id.name);
            this.imageView = (ImageView) view.findViewById(R.id.icon);
        }
    }

}
