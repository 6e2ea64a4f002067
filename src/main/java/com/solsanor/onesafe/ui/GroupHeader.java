/*
 * Wraps a header view showing a title and a description taken from string resources, either around
 * an existing view or by inflating a layout. Each setter hides its own text view when given null;
 * given a resource, it shows that text view and sets the whole header visible only if the text is
 * non-blank.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.StringUtils;

/**
 * Decontextualized group header able to display a title and a description.
 */
public class GroupHeader {

    private View view;
    private Context context;

    /**
     * Wraps an existing view and makes it non-clickable; the context field stays null on this
     * path.
     */
    public GroupHeader(View headerView) {
        this.view = headerView;
        setClickable(false);
    }

    /**
     * The inflated header starts hidden and becomes visible once a setter supplies non-blank text.
     */
    public GroupHeader(Context context, int headerLayoutId) {
        this.context = context;
        this.view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(headerLayoutId, null);
        view.setVisibility(View.GONE);
    }

    public void setTitle(Integer value) {
        if (value != null) {
            view.findViewById(R.id.title).setVisibility(View.VISIBLE);
            String text = AppUtils.getString(value);
            UIUtils.setViewText(view, R.id.title, text);
            // The whole header's visibility follows this text, so whichever setter runs last
            // decides it.
            view.setVisibility(StringUtils.hasText(text) ? View.VISIBLE : View.GONE);
        } else {
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }
    }

    public void setDescription(Integer value) {
        if (value != null) {
            view.findViewById(R.id.description).setVisibility(View.VISIBLE);
            String text = AppUtils.getString(value);
            UIUtils.setViewText(view, R.id.description, text);
            // Same rule as setTitle: a blank description hides the whole header even if a title is
            // present.
            view.setVisibility(StringUtils.hasText(text) ? View.VISIBLE : View.GONE);
        } else {
            view.findViewById(R.id.description).setVisibility(View.GONE);
        }
    }

    public void setClickable(boolean clickable) {
        view.setClickable(clickable);
    }

    public View getView() {
        return view;
    }
}
