/*
 * Adapts grouped data from a Callback to an expandable list with a pinned group header. The
 * adapter keeps no data of its own: each group lookup asks the callback for a fresh copy of the
 * group list, and the callback also supplies each child's id, title, layout, image, description
 * and click listener. Child rows are ExpandableListItemView instances, and the adapter registers
 * each one as an edit-mode listener when it binds it, so onEditModeChange can pass the change on
 * to every registered row. Group headers are built from the callback's header layout and open
 * their group each time they are drawn.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.Setting;
import com.solsanor.onesafe.persistence.PersistenceContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExpandableListAdapter<T> extends BaseExpandableListAdapter implements PinnedHeaderExpListView.PinnedHeaderAdapter, EditModeListener {

    /**
     * Supplies everything the adapter shows. Group positions run from 0 to getGroupCount() - 1,
     * and child positions index into the list that getGroup returns for that group.
     */
    public interface Callback<T> {
        void afterPropertiesSet(ExpandableListItemView view, T entity);
        PersistenceContext getPersistenceContext(int groupPosition);
        Long getItemId(T item);
        List<T> getGroup(int groupPosition);
        int getGroupCount();
        Integer getGroupTitleId(int groupPosition);
        int getGroupHeaderLayoutId();
        String getItemTitle(T item);
        int getItemLayout(int groupPosition, int childPosition);
        View.OnClickListener getItemClickListener(int groupPosition, int childPosition);
        String getItemDescription(T item);
        Bitmap getItemImage(T item);
        boolean isItemSelected(T item);
        int getImageVisibility(T item);
    }

    private Context context;
    private Callback<T> callback;
    /**
     * Rows that receive edit-mode changes. getChildView adds rows to it, and a row is removed only
     * when its recycled view is replaced by a newly built one.
     */
    private Collection<EditModeListener> editModelisteners = new ArrayList<EditModeListener>();

    public ExpandableListAdapter(Context context, Callback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return callback.getItemId(getChild(groupPosition, childPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        T item = getChild(groupPosition, childPosition);
        long itemId = callback.getItemId(item);
        String tag = null;
        // Only a String tag is read; rows built below are tagged with their item id as text.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof String) {
            tag = (String) convertView.getTag();
        }

        ExpandableListItemView myView;
        // A recycled row is reused only if it is an ExpandableListItemView whose tag matches this
        // item's id. For example, a row tagged "12" offered for item 7 is dropped and a new row is
        // inflated, so the layout from getItemLayout matches the item.
        if (convertView == null || !(convertView instanceof ExpandableListItemView) || (tag != null && !tag.equals(String.valueOf(itemId)))) {
            // The dropped row stops receiving edit-mode changes. Removing null or a view that was
            // never registered leaves the collection unchanged.
            editModelisteners.remove(convertView);
            myView = new ExpandableListItemView(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutId = callback.getItemLayout(groupPosition, childPosition);
            // The item layout is inflated into the new row first, because the row's setters look
            // up their child views in it.
            inflater.inflate(layoutId, myView, true);
            myView.setTag(String.valueOf(itemId));
        } else {
            myView = (ExpandableListItemView) convertView;
        }

        myView.setTitle(callback.getItemTitle(item));
        Bitmap bitmap = callback.getItemImage(item);
        myView.setNotif(callback.getItemTitle(item), context);
        // Without a bitmap, the icon falls back to the item's own icon resource, which requires
        // the item to be a Setting here.
        if (bitmap != null) {
            myView.setIconImage(bitmap, callback.getImageVisibility(item));
        } else {
            myView.setIconImage(((Setting)item).getIconResId());
        }
        myView.setDescription(callback.getItemDescription(item));
        View.OnClickListener listener = callback.getItemClickListener(groupPosition, childPosition);
        myView.setOnClickListener(listener);

        // This guard registers a reused row only once, so it is not notified twice.
        if (!editModelisteners.contains(myView)) {
            editModelisteners.add(myView);
        }

        // The callback runs after the standard fields are set, so it can override any of them;
        // selection is applied last.
        callback.afterPropertiesSet(myView, item);
        myView.setItemSelected(callback.isItemSelected(item));
        return myView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).size();
    }

    @Override
    public List<T> getGroup(int groupPosition) {
        // Each call copies the callback's list, so getChild and getChildrenCount each make a fresh
        // copy, and callers cannot change the callback's list through the copy.
        return new ArrayList<T>(callback.getGroup(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return callback.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHeader header;
        if (convertView == null) {
            // A header is built from the callback's layout only when there is nothing to recycle;
            // otherwise the existing view is wrapped.
            header = new GroupHeader(context, callback.getGroupHeaderLayoutId());
        } else {
            header = new GroupHeader(convertView);
        }
        header.setTitle(callback.getGroupTitleId(groupPosition));
        ((ExpandableListView) parent).expandGroup(groupPosition);
        header.setClickable(false);

        return header.getView();
    }

    @Override
    public boolean hasStableIds() {
        // Child ids come from callback.getItemId and group ids from positions, so ids are reported
        // as stable.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onEditModeChange(boolean editMode, boolean lastInTheList) {
        // Only rows bound through getChildView receive the change.
        for (EditModeListener l : editModelisteners) {
            l.onEditModeChange(editMode, lastInTheList);
        }
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
        // The pinned header view must contain a TextView with id title. Its text is the string
        // resource of the group title at this position.
        TextView header = (TextView) v.findViewById(R.id.title);
        String title = context.getResources().getString(callback.getGroupTitleId(position));
        header.setText(title);
    }
}
