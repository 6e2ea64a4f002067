/*
 * Renders one item as a list row or card: its title, a description that depends on the sort order,
 * an asynchronously loaded thumbnail and a favorite heart. Its views come from a View_Holder_item,
 * which is either passed in or built over the layout inflated in init. setItem binds an item and
 * starts a thumbnail load tagged with a fresh random request id. ImageManager then calls
 * setIconImage, which applies the bitmap only if that id still matches, so a late result for an
 * item the row no longer shows is ignored. A decryption failure while binding blanks the row and
 * is reported back to the caller.
 */
package com.solsanor.onesafe.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.View_Holder.View_Holder_item;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemSortBy;

import java.util.UUID;

@Deprecated
public class ItemListItemView extends RelativeLayout implements ImageManager.BitmapCallback {

    public interface CallBack{
        public void IconnotifyItemChanged(int id);
    }

    private CallBack calback;
    private TextView titleView;

    private ItemDescriptionView descriptionView;
    private ImageView favoriteView;
    private ImageView iconView;
    private ViewGroup vg;

    /**
     * Sorting by title is the default until the adapter sets an order.
     */
    private ItemSortBy currentSelectedSortBy = ItemSortBy.Title;

    private Item item;
    public boolean itemSelected = false;
    /**
     * Identifies the newest thumbnail request; setItem replaces it before each load it starts.
     */
    private String requestId = UUID.randomUUID().toString();

    private boolean modeCard;

    private View_Holder_item holder;

    private int position;

    /**
     * The constructors that take attributes leave modeCard false and the holder null, so they
     * inflate the list layout.
     */
    public ItemListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemListItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ItemListItemView(final Context context, final boolean modeCard, View_Holder_item holder_item, int position) {
        super(context);
        this.modeCard = modeCard;
        this.holder = holder_item;
        this.position = position;
        calback = null;
        init(context);
    }

    public ItemListItemView(final Context context,final boolean modeCard, View_Holder_item holder_item, int position, CallBack callback) {
        super(context);
        this.modeCard = modeCard;
        this.holder = holder_item;
        this.position = position;
        calback = callback;
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The card and list layouts must both provide the views that the holder looks up.
        if (modeCard){
            inflater.inflate(R.layout.item_list_item_card, this, true);
        }else{
            inflater.inflate(R.layout.item_list_item, this, true);
        }

        // If no holder was passed in, one is built over the layout just inflated into this view.
        if (holder == null) {
            holder = new View_Holder_item(this);
        }
        vg = holder.getVg();
        // vg may be absent; when it is present, changes to its children are animated.
        if(vg != null) {
            vg.setLayoutTransition(new LayoutTransition());
        }
        iconView = holder.getIconView();
        iconView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * @param title the title name
     */
    public void setTitle(final String title) {
        if (titleView == null) {
            titleView = holder.getTitleView();
        }
        titleView.setText(title);
    }

    /**
     * Uses the current sort order and item, so both must be set before this runs.
     */
    private void setDescription() {
        getDescriptionView().setSortBy(currentSelectedSortBy);
        getDescriptionView().setItem(item);
    }

    private ItemDescriptionView getDescriptionView() {
        if (descriptionView == null) {
            descriptionView = holder.getDescriptionView();
        }
        return descriptionView;
    }

    /**
     * @param imageIcon : bitmap icon to set
     */
    @Override
    public void setIconImage(Bitmap imageIcon, String reqid, BaseEntity entit) {
        iconView = holder.getIconView();

        // Only the response to the latest request updates the icon; a null bitmap in that response
        // shows the loading placeholder.
        if(requestId.equals(reqid)) {
            if (imageIcon != null) {
                iconView.setImageBitmap(imageIcon);
                iconView.setVisibility(VISIBLE);
            } else {
                BitmapDrawable d = new BitmapDrawable(getResources(), (ImageManager.getInstance().getResource(R.drawable.loading2)));
                iconView.setImageDrawable(d);
                iconView.refreshDrawableState();
            }
            invalidate();
        }else if (iconView.getDrawable() == null) {
            BitmapDrawable d = new BitmapDrawable(getResources(), (ImageManager.getInstance().getResource(R.drawable.loading2)));
            iconView.setImageDrawable(d);
        }
    }

    public void setFavorite(Boolean favorite) {
        if (favoriteView == null) {
            favoriteView = holder.getFavoriteView();
        }
        // A null favorite counts as not favorite and clears the heart.
        if (favorite == Boolean.TRUE) {
            Bitmap bm = ImageManager.getInstance().getResource(getResources(), R.drawable.heartred);
            BitmapDrawable d = new BitmapDrawable(getResources(),bm);
            favoriteView.setImageDrawable(d);
        } else {
            favoriteView.setImageDrawable(null);
        }
    }

    public void setItemSelected(boolean isItemSelected) {
        this.itemSelected = isItemSelected;
        // Layouts without itemInfoContainer keep the flag but show no background change.
        final View v = findViewById(R.id.itemInfoContainer);
        if (v != null) {
            if (isItemSelected) {
                v.setBackgroundResource(R.drawable.list_item_selected);
            }
            else {
                v.setBackgroundResource(R.drawable.list_item_unselected);
            }
        }
    }

    public Item getItem() {
        return item;
    }

    public boolean setItem(final Item item) {
        this.item = item;
        boolean decryptionError = false;
        if (iconView == null) {
            iconView = holder.getIconView();
        }
        // A null item is stored, and the method returns false without touching the views.
        if (item != null) {
            try {
                setTitle(item.getItemName());
                setDescription();
                // A new id is made before the load starts, so responses to earlier loads on this
                // recycled row no longer match.
                requestId = UUID.randomUUID().toString();
                ImageManager.getInstance().loadThumbnail(item, requestId, ItemListItemView.this);

            } catch (CryptoException e) {
                decryptionError = true;
                setTitle("");
                getDescriptionView().setVisibility(View.GONE);
            }
            // The favorite heart is set even after a decryption error.
            setFavorite(item.getFavorite());
        }
        return decryptionError;
    }

    public ItemSortBy getCurrentSelectedSortBy() {
        return currentSelectedSortBy;
    }

    public void setCurrentSelectedSortBy(final ItemSortBy currentSelectedSortBy) {
        this.currentSelectedSortBy = currentSelectedSortBy;
    }
}
