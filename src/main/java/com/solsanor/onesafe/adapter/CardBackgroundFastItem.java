/*
 * Describes one card background image in a FastAdapter list. Builder-style setters fill the
 * header, asset file name, selection state and callback. When bound, it loads the image from the
 * app's assets under XIBImages, shows or hides a selection overlay and check mark, and on a tap
 * passes the file name to the callback. The sticky header adapter reads the header to group items
 * into sections.
 */
package com.solsanor.onesafe.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solsanor.onesafe.R;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class CardBackgroundFastItem extends AbstractItem<CardBackgroundFastItem, CardBackgroundFastItem.ViewHolder> {

    /**
     * Section title used for grouping; null means the item starts no section.
     */
    private String header;
    private String fileName;
    private boolean selected;
    private CallBack callback;

    public CardBackgroundFastItem withHeader(String header) {
        this.header = header;
        return this;
    }

    public CardBackgroundFastItem withNameFile (String nameFile) {
        fileName = nameFile;
        return this;
    }

    public CardBackgroundFastItem withSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public String getHeader()   {
        return header;
    }

    public CardBackgroundFastItem withCallback(CallBack callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The view id serves as this item kind's type id in the adapter.
     */
    @Override
    public int getType() {
        return R.id.cardbackgroud_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_list_card_background;
    }

    @Override
    public void bindView(CardBackgroundFastItem.ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        // Both overlay views follow the flag together; GONE rather than INVISIBLE so they take no
        // space when unselected.
        if (selected) {
            holder.selectedBackground.setVisibility(View.VISIBLE);
            holder.selectedCheck.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBackground.setVisibility(View.GONE);
            holder.selectedCheck.setVisibility(View.GONE);
        }

        String assetUrl = "XIBImages/" + fileName;
        Glide.with(holder.itemView.getContext()).load(Uri.parse("file:///android_asset/" + assetUrl))
                .into(holder.card);

        // withCallback must be called before the item is shown, since the handler calls the
        // callback unconditionally.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.returnData(fileName);
            }
        });
    }

    @Override
    public void unbindView(CardBackgroundFastItem.ViewHolder holder) {
        super.unbindView(holder);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Caches the image view and the two overlay views looked up once per inflated row.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView card;
        View selectedBackground;
        View selectedCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.icon);
            selectedBackground = itemView.findViewById(R.id.itemInfoContainer);
            selectedCheck = itemView.findViewById(R.id.pictSelect);
        }
    }

    public interface CallBack {
        void returnData(String nameFile);
    }
}
