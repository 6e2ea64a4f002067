/*
 * Adapts a list of Item objects to a plain list, building one ItemListItemView per row in card or
 * list form. The list starts empty and is replaced as a whole through setItemList. The callback
 * supplies the sort order and the selection state for each row. It is then told when each row has
 * been bound, including whether decrypting the item failed.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemSortBy;

import java.util.Collections;
import java.util.List;

public class ItemListBaseAdapter extends BaseAdapter {
    public interface CallBack {
        void onDrop();
        void onItemViewCreated(ItemListItemView itemView, Item item, boolean decryptionError);
        ItemSortBy getCurrentSelectedSortBy();
        Category getCategory();
        boolean isItemSelected(ItemListItemView itemView);
    }

    private CallBack callback = null;
    private List<Item> itemList = null;

    private Context context = null;

    private boolean modeCard;

    /**
     * modeCard is fixed for the adapter's lifetime and passed to every row it creates.
     */
    public ItemListBaseAdapter(Context context, CallBack callback, boolean modeCard) {
        super();
        this.callback = callback;
        this.context = context;

        itemList = Collections.emptyList();
        this.modeCard = modeCard;
    }

    private Item getItemAtLocation(final int location) {
        Item item = null;
        if (location >= 0 && location < itemList.size()) {
            item = itemList.get(location);
        }
        return item;
    }

    @Override
    public int getCount() {
        return getItemList().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemList().get(position);
    }

    @Override
    public long getItemId(int position) {
        long retval = 0;
        // A position outside the list yields id 0 instead of failing.
        if (position >= 0 && position < getItemList().size()) {
            retval = (getItemList().get(position)).getId();
        }
        return retval;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty list still returns a blank View, so the list always gets a view to show.
        if (getItemList().isEmpty()) {
            convertView = new View(context); //Item list empty.
        } else if (position != -1) {
            final Item item = getItemList().get(position);

            ItemListItemView myView = null;
            if (convertView != null && convertView instanceof ItemListItemView) {
                myView = (ItemListItemView) convertView;
            } else {
                myView = new ItemListItemView(context, modeCard, null, position);
            }

            // The sort order must be set before setItem, because binding the description reads it.
            myView.setCurrentSelectedSortBy(callback.getCurrentSelectedSortBy());
            final boolean decryptionError = myView.setItem(item);
            myView.setItemSelected(callback.isItemSelected(myView));

            callback.onItemViewCreated(myView, item, decryptionError);

            convertView = myView;
        }
        return convertView;
    }

    public List<Item> getItemList() {
        // A null list, including one passed to setItemList, reads as empty, so getCount returns 0.
        if (itemList == null) {
            itemList = Collections.emptyList();
        }
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        // The list is kept by reference, so later changes to it appear the next time getView or
        // getCount reads it.
        this.itemList = itemList;
    }
}
