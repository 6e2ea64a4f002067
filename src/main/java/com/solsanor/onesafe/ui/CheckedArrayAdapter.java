/*
 * Binds items to rows that have a checkable label and an optional icon, and leaves the label text
 * and icon choice to subclasses. Each time a row is bound, the callback is asked for the current
 * selection, and the row shows a checked or unchecked mark depending on whether that list contains
 * the item.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.solsanor.onesafe.R;

import java.util.List;

public abstract class CheckedArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * Supplies the selection list; it is read on every row binding, so changes appear once the
     * list redraws.
     */
    public interface Callback<T> {
        List<T> getSelectedItem();
    }

    private static final int LAYOUT_ID = R.layout.checked_item_layout;
    private static final int TEXTFIELD_ID = R.id.item_label;
    private static final int IMAGEVIEW_ID = R.id.item_icon;

    private LayoutInflater inflater;

    private Callback<T> callback;

    /**
     * The varargs values become the adapter's items, and LAYOUT_ID and TEXTFIELD_ID let the base
     * ArrayAdapter find the label.
     */
    public CheckedArrayAdapter(Context context, Callback<T> callback, T... values) {
        super(context, LAYOUT_ID, TEXTFIELD_ID, values);
        this.callback = callback;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    abstract public String getDisplayResourceName(T item, int position);

    /**
     * Return 0 for no icon. The icon view is then hidden, and it is shown again when a recycled
     * row is bound to an item with an icon.
     */
    abstract public int getDisplayResourceIcon(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        T item = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(LAYOUT_ID, parent, false);
        }
        // The row's tag holds its item and is replaced each time a recycled view is bound again.
        convertView.setTag(item); // Remplir le tag


        // Remplis le libellé
        CheckedTextView text = convertView.findViewById(TEXTFIELD_ID);
        String name = getDisplayResourceName(item, position);
        text.setText(name);

        // Remplis l'image
        ImageView icon = ((ImageView) convertView.findViewById(IMAGEVIEW_ID));
        int iconResource = getDisplayResourceIcon(position);
        if (iconResource != 0) {
            icon.setImageDrawable(this.getContext().getResources().getDrawable(iconResource));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Réglage de l'état de la case (cochée ou non)
        boolean checkState = false;
        int drawId = R.drawable.icon_action_dark_unchecked;
        // Membership is tested with the list's contains, so items are matched by equals; with no
        // match the unchecked drawable stays.
        if (this.callback.getSelectedItem().contains(item)) {
            checkState = true;
            drawId = R.drawable.icon_action_dark_checked;
        }
        text.setChecked(checkState);
        text.setCheckMarkDrawable(drawId);

        return convertView;
    }

    public Callback<T> getCallback() {
        return callback;
    }

    /**
     * A replaced callback only affects rows bound afterwards.
     */
    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }
}
