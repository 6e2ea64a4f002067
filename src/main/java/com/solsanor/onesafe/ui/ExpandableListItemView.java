/*
 * Binds one row of the expandable list: title, description, icon, a feedback notice and a selected
 * background. Each child view is looked up in the layout already inflated into this LinearLayout
 * and cached in a field on first use, so the layout must be in place before any setter is called.
 * The row also follows edit mode by disabling itself while edit mode is on.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.StringUtils;

public class ExpandableListItemView extends LinearLayout implements EditModeListener {

    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    private boolean editMode;
    private ViewGroup dataContainerView;

    public ExpandableListItemView(Context context) {
        super(context);
    }

    public ExpandableListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        // The title view is looked up once and cached; setTitle fails if the layout has no title
        // view.
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.title);
        }
        // A title without text is replaced by a single space before it is displayed.
        if (!StringUtils.hasText(title)) {
            title = " ";
        }
        titleView.setText(title);
        titleView.setVisibility(StringUtils.hasText(title) ? VISIBLE : GONE);
    }

    public void setDescription(String description) {
        if (descView == null) {
            descView = (TextView) findViewById(R.id.description);
        }
        if (!StringUtils.hasText(description)) {
            description = " ";
        }
        descView.setText(description);
        descView.setVisibility(StringUtils.hasText(description) ? VISIBLE : GONE);
    }

    /**
     * Shows the notice only on the row whose title equals the Feedback string, and only while the
     * default preference "feedback" is false or unset. title must not be null, and layouts without
     * a notif view are left alone.
     */
    public void setNotif(String title, Context context){
        final TextView notif = findViewById(R.id.notif);
        SharedPreferences preferenceManagerFeedback = PreferenceManager.
                getDefaultSharedPreferences(OneSafe.getAppContext());
        Boolean feedback = preferenceManagerFeedback.getBoolean("feedback",false);
        if(notif != null && !feedback && title.equals(context.getString(R.string.Feedback))){
                notif.setVisibility(VISIBLE);
        } else if (notif != null) {
                notif.setVisibility(GONE);
        }
    }

    public void setIconImage(Bitmap bitmap, int iconVisibility) {
        if (iconView == null) {
            iconView = (ImageView) findViewById(R.id.icon);
        }
        // A null bitmap keeps the current image, but the given visibility is still applied.
        if (iconView != null && bitmap != null) {
            iconView.setImageBitmap(bitmap);
        }
        if (iconView != null) {
            iconView.setVisibility(iconVisibility);
        }
    }

    /**
     * Shows a drawable resource and makes the icon visible; layouts without an icon view are
     * skipped.
     */
    public void setIconImage(int idmg) {
        if (iconView == null) {
            iconView = (ImageView) findViewById(R.id.icon);
        }
        if (iconView != null) {
            iconView.setImageResource(idmg);
        }
        if (iconView != null) {
            iconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns null when the layout has no icon view; otherwise it also makes the icon visible.
     */
    public ImageView getIconImage() {
        if (iconView == null) {
            iconView = (ImageView) findViewById(R.id.icon);
        }
        if (iconView != null) {
            iconView.setVisibility(VISIBLE);
        }
        return iconView;
    }

    @Override
    public void onEditModeChange(boolean editMode, boolean lastInTheList) {
        setEditMode(editMode, lastInTheList);
    }

    /**
     * The row is disabled while edit mode is on and enabled again when edit mode ends.
     */
    public void setEditMode(boolean editMode, boolean lastInTheList) {
        this.editMode = editMode;
        setEnabled(!editMode);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setItemSelected(boolean itemSelected) {
        // Requires a view group with id contentZone in the layout; its background switches between
        // the selected and unselected drawables.
        if (dataContainerView == null) {
            dataContainerView = (ViewGroup) findViewById(R.id.contentZone);
        }
        if (itemSelected) {
            dataContainerView.setBackgroundResource(R.drawable.list_item_selected);
        } else {
            dataContainerView.setBackgroundResource(R.drawable.list_item_unselected);
        }
    }
}
