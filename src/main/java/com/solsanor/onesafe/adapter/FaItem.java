/*
 * A FastAdapter list entry that shows one stored Item in one of three layouts: an empty cell, a
 * card cell or a list row. Callers chain the with methods to supply the context, Glide preview
 * generator, item and layout flags before the adapter binds it. withItem reads the title,
 * username, favorite flag, web link and protection from the Item, and switches to error mode if
 * any read throws. bindView masks protected titles, loads the icon, applies selection colours and
 * the favorite marker, and rows also get swipe-undo and link state. unbindView resets a recycled
 * holder so it keeps nothing of the previous entry.
 */
package com.solsanor.onesafe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.ui.LBTextView;
import com.solsanor.onesafe.utils.OSLog;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter_extensions.drag.IDraggable;

import java.util.List;

public class FaItem extends AbstractItem<FaItem, FaItem.ViewHolder> implements IDraggable {
    private static final String TAG = "FaItem";
    /**
     * Turns GenerateParams into preview bitmaps; configIcon calls load on it for items that are
     * neither protected nor in error, so it must be set through withGenerator before such an item
     * is bound.
     */
    private GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> generator;
    /**
     * Used for Glide requests and colour lookups during binding, so with(context) must be called
     * before the first bind.
     */
    private Context context;
    private GenerateParams generateParams;
    /**
     * The icon and root views of the most recently bound holder, exposed through getIcon and
     * getCard; each bind replaces them and unbind leaves them as they are.
     */
    private View mIcon;
    private View mCard;
    /**
     * An empty string means the item has no link, and configLink then hides the link icon;
     * withItem never leaves it null.
     */
    private String urlWeb = "";
    private boolean isCard = false;
    private boolean isEmpty = false;
    private boolean isProtected;
    /**
     * 0 means not swiped; ItemTouchHelper.LEFT shows the delete label and any other nonzero value
     * shows the share label.
     */
    private int swipedDirection;
    private String undoTextSwipeFromLeft;
    private String undoTextSwipeFromRight;

    /**
     * Set when withItem throws; configIcon checks it before protection, so a failed item shows the
     * missing-key icon even when protected.
     */
    private boolean inErrorMode = false;
    private boolean isFavorite = false;
    private boolean draggable;

    private Runnable swipedAction;
    private Item item;
    private String title;
    private String username;

    @Override
    public int getType () {
        // The empty flag is tested before the card flag here and in getLayoutRes, so an item
        // marked both empty and card gets the empty layout; the distinct ids keep the three
        // layouts from sharing recycled holders.
        if (isEmpty) return R.id.fa_root_cell_empty_item;
        if (isCard) return R.id.fa_root_cell_list_item;
        return R.id.fa_root_item_list_item;
    }

    @Override
    public int getLayoutRes () {
        if (isEmpty) return R.layout.fa_cell_empty_item;
        if (isCard) return R.layout.fa_cell_list_item;
        return R.layout.fa_item_list_item;
    }

    @Override
    public void bindView (ViewHolder holder, List<Object> payloads) {
        // The base item applies its own binding first, then the item-specific setup below.
        super.bindView(holder, payloads);
        // Empty cells get no title, icon or selection setup.
        if (isEmpty) {
            return;
        }
        configTitle(holder, title);
        configIcon(holder);
        // Runs after configIcon so that a selected row's check mark replaces the preview that
        // configIcon just requested.
        configSelection(holder);
        configFavorite(holder);

        // Swipe and link views exist only in the row layout.
        if (!isCard) {
            configSwipe(holder);
            configLink(holder);
        }
        mIcon = holder.icon;
        mCard = holder.itemView;
        // Visibility is set on every bind, whatever state the recycled view was left in.
        mCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void unbindView (ViewHolder holder) {
        super.unbindView(holder);
        //Return viewHolder to initial state
        if(holder.title !=null){
            configTitle(holder, null);
        }

        if(holder.link !=null){
            // Resource id 0 clears the link image.
            holder.link.setImageResource(0);
        }
        if (!isCard) {
            holder.swipedAction.setText(null);
            holder.swipedText.setText(null);
            // Clearing the runnable stops a recycled row's undo button from running the previous
            // item's action.
            holder.swipedActionRunnable = null;
        }
    }

    @Override
    public ViewHolder getViewHolder (View v) {
        return new ViewHolder(v);
    }


    private void configTitle (ViewHolder holder,
                              String title) {
        // Protected titles are masked with bullets, for example title "Bank" with a non-empty item
        // name becomes "Ba" plus 7 bullets; an empty item name or a one-character title gives 9
        // bullets and no prefix.
        if(isProtected && title!=null){
            try {
                String pattern;
                if(item.getItemName()==null  || item.getItemName().isEmpty()
                        || title.length() < 2){
                    pattern= getProtectedName(9, "");
                    holder.title.setText(pattern);
                }else{
                    pattern = getProtectedName(7  , title.substring(0, 2));
                    holder.title.setText(pattern);
                }
            } catch(CryptoException e){
                // On a decryption failure the title view keeps whatever text it already had.
                e.printStackTrace();
            }
        }else{
            holder.title.setText(title);
        }

    }

    /**
     * Appends count bullets after the prefix; a count of 0 returns the prefix alone.
     */
    private String getProtectedName (int count, String prefix) {

        StringBuilder stringBuilder = new StringBuilder();
        for (int j = 0; j < count; j++){
            stringBuilder.append("•");
        }
          return prefix + stringBuilder.toString();


    }
    private void configLink (ViewHolder holder) {
        holder.link
                .setVisibility(urlWeb.equals("") ? View.GONE : View.VISIBLE);
    }

    private void configSwipe (ViewHolder holder) {
        // The undo strip shows only after a swipe, and its background colour is set only in that
        // case.
        holder.swipeResultContent.setVisibility(swipedDirection != 0 ? View.VISIBLE : View.GONE);
        String swipeAction = null;
        String swipeText = null;
        int swipeColor;
        if (swipedDirection != 0) {
            swipeAction = holder.itemView.getContext().getString(R.string.undo);
            if (swipedDirection == ItemTouchHelper.LEFT) {
                swipeText = holder.itemView.getContext().getString(R.string.delete);
                swipeColor = ContextCompat.getColor(holder.itemView.getContext(), com.mikepenz.materialize.R.color.md_red_900);
            } else {
                swipeText = holder.itemView.getContext().getString(R.string.share);
                swipeColor = ContextCompat.getColor(holder.itemView.getContext(), com.mikepenz.materialize.R.color.md_blue_900);
            }
            holder.swipeResultContent.setBackgroundColor(swipeColor);
        }

        // Empty strings are used when not swiped so text from a previous item is replaced.
        holder.swipedAction.setText(swipeAction == null ? "" : swipeAction);
        holder.swipedText.setText(swipeText == null ? "" : swipeText);
        // The holder's click listener reads this field at click time, so the runnable from the
        // latest bind is the one that runs.
        holder.swipedActionRunnable = swipedAction;
    }

    private void configIcon (final ViewHolder holder) {
        // The icon is chosen in priority order: missing-key icon for errors, then the locked icon
        // without disk caching, then a generated preview behind the default placeholder.
        if(inErrorMode){
            Glide.with(context).load(R.drawable.cardstatusmissingkey).into(holder.icon);
        } else if(isProtected){
            Glide.with(context)
                    .load(R.drawable.cardstatuslocked)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.icon);
            if(isCard){
                // A locked card loses its title overlay background; configSelectionCard skips the
                // overlay colour for protected items, so the overlay stays clear.
                holder.titleOverlay.setBackground(null);
            }
        }else{
            // A new GenerateParams is built on every bind from the current item; the last argument
            // is true for rows and false for cards.
            generateParams = new GenerateParams(item, context, 0, 0, !isCard);
            generator.load(generateParams)
                    .placeholder(R.drawable.default_card)
                    .into(holder.icon);

        }


    }

    private void configFavorite(final ViewHolder holder) {

        if (isFavorite) {
            if (isCard) {
                // A favorite card with no title hides the title view entirely, while a
                // non-favorite card always shows it.
                if(getTitle() == null || getTitle().equals("")) holder.title.setVisibility(View.GONE);
                else holder.title.setVisibility(View.VISIBLE);
            }
            holder.favorite.setVisibility(View.VISIBLE);
        } else {
            if (isCard) holder.title.setVisibility(View.VISIBLE);
            holder.favorite.setVisibility(View.GONE);
        }
    }

    private void configSelection (ViewHolder holder) {
        // The selection flag comes from the FastAdapter base item.
        if (isSelected()) {
            configSelected(holder);
        } else {
            configUnselected(holder);
        }
    }

    private void configUnselected (ViewHolder holder) {
        if (isCard) {
            configSelectionCard(holder, false);
        } else {
            // An unselected row gets a white background and has its icon reloaded through
            // configIcon.
            configSelectionRow(holder, ContextCompat.getColor(context, R.color.white), false);
        }


        holder.title.setTextColor(
                ResourcesCompat.getColor(context.getResources(), R.color.text_light_black, null));
        holder.link.setImageResource(R.drawable.call_made);
        holder.favorite.setColorFilter(ContextCompat.getColor(context, R.color.defaultBlack));
    }

    /**
     * A selected row shows a check mark in the icon slot instead of the item's preview.
     */
    private void configSelectionRow(ViewHolder holder, int color, boolean activated) {
        holder.itemView.setBackgroundColor(color);
        if (activated)
            holder.icon.setImageResource(R.drawable.check);
        else
            configIcon(holder);
    }

    private void configSelectionCard(ViewHolder holder, boolean activated) {
        if (activated) {
            // Protected cards keep the overlay that configIcon cleared, so only the selection
            // overlay changes.
            if (!isProtected) holder.titleOverlay.setBackgroundColor(ContextCompat.getColor(context, R.color.black_trans_90));
            holder.selectOverlay.setVisibility(View.VISIBLE);
        } else {
            if (!isProtected) holder.titleOverlay.setBackgroundColor(ContextCompat.getColor(context, R.color.cardTitleOverlayUnselected));
            holder.selectOverlay.setVisibility(View.GONE);
        }

    }

    private void configSelected (ViewHolder holder) {
        if (isCard) {
            configSelectionCard(holder, true);
        } else {
            configSelectionRow(holder, ContextCompat.getColor(context, R.color.black_trans_90), true);
        }

        // Selected items use white text, the light link icon and a white favorite tint to stand
        // out on the dark selected background.
        holder.title.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        holder.link.setImageResource(R.drawable.call_made_write);
        holder.favorite.setColorFilter(ContextCompat.getColor(context, R.color.white));
    }

    public FaItem with (Context context) {
        this.context = context;
        return this;
    }

    public FaItem withGenerator (GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> generator) {
        this.generator = generator;
        return this;
    }

    /**
     * Any exception while reading the item puts the entry in error mode with blank title, username
     * and link and no favorite; protection is only ever switched on here, never back off.
     */
    public FaItem withItem (final Item item) {
        this.item = item;
        try {
            if (item.getFieldValueByFieldName("Username") != null) {
                username = item.getFieldValueByFieldName("Username").getStringContent();
            }
            title = item.getItemName();

            Boolean favorite = item.getFavorite();
            if (favorite != null) isFavorite = favorite;


            if(item.tourldString()!=null){
                urlWeb = "https://" + item.tourldString();
            } else {
                urlWeb = "";
            }

            // A category protected by the master code marks every item in it as protected.
            if(item.getCategory().getMasterCodeProtected()) isProtected =true;
        } catch (Exception e) {
            inErrorMode=true;
            title = "";
            username = "";
            isFavorite = false;
            urlWeb = "";
            OSLog.e(TAG, "error while getting the username of the item", e);
        }
        return this;
    }

    public FaItem withIsCard (boolean card) {
        isCard = card;
        return this;
    }

    public FaItem withIsEmpty (boolean empty) {
        isEmpty = empty;
        return this;
    }


    public View getIcon () {
        return mIcon;
    }

    public View getCard () {
        return mCard;
    }

    public Item getItem () {
        return item;
    }

    /**
     * Replaces only the item; the title, username, link and protection read by withItem stay as
     * they were.
     */
    public void setItem (Item item) {
        this.item = item;
    }


    public String getUrlWeb () {
        return urlWeb;
    }


    public String getUsername () {
        return username;
    }

    public void setUsername (String username) {
        this.username = username;
    }

    public String getTitle () {
        return title;
    }

    public void setTitle (String title) {
        this.title = title;
    }

    public boolean isCard () {
        return isCard;
    }

    public void setCard (boolean card) {
        isCard = card;
    }

    public boolean isFavorite () {
        return isFavorite;
    }

    public void setFavorite (boolean favorite) {
        isFavorite = favorite;
    }

    public void setEmpty (boolean empty) {
        isEmpty = empty;
    }

    /**
     * Like the other setters, this takes effect only at the next bind.
     */
    public void setSwipedDirection (int swipedDirection) {
        this.swipedDirection = swipedDirection;
    }

    public void setSwipedAction (Runnable swipedAction) {
        this.swipedAction = swipedAction;
    }

    public boolean isInErrorMode () {
        return inErrorMode;
    }

    public boolean isProtected () {
        return isProtected;
    }

    public void setProtected (boolean aProtected) {
        isProtected = aProtected;
    }

    @Override
    public boolean isDraggable () {
        return draggable;
    }

    /**
     * Read by FastAdapter's drag extension to decide whether this entry can be dragged.
     */
    @Override
    public FaItem withIsDraggable (boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * findViewById returns null for ids the inflated layout lacks, so fields here can be null,
     * which is why bind and unbind check title, link and swipedAction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout selectOverlay;
        FrameLayout titleOverlay;
        protected LBTextView title;
        protected ImageView icon;
        public ImageView link;
        protected ImageView favorite;
        View swipeResultContent;
        TextView swipedText;
        TextView swipedAction;
        Runnable swipedActionRunnable;

        public ViewHolder (View view) {
            super(view);
            this.icon = view.findViewById(R.id.icon);
            this.selectOverlay = view.findViewById(R.id.selectOverlay);
            this.titleOverlay = view.findViewById(R.id.title_overlay);
            this.title = view.findViewById(R.id.title);
            this.link = view.findViewById(R.id.link);
            this.favorite = view.findViewById(R.id.favorite);
            this.swipeResultContent = view.findViewById(R.id.swipeResultContent);
            this.swipedText = view.findViewById(R.id.swipedText);
            this.swipedAction = view.findViewById(R.id.swipedAction);
            // The listener is installed once per holder and defers to swipedActionRunnable, which
            // bind and unbind swap as the holder is reused.
            if (swipedAction != null) {
                swipedAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (swipedActionRunnable != null) {
                            swipedActionRunnable.run();
                        }
                    }
                });
            }
        }
    }
}
