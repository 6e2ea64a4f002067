/*
 * One tab of the bottom bar: an icon and a title (layout bb_bottom_bar_item_fixed) with an
 * optional round badge counting what is new behind the tab.
 */
package com.solsanor.onesafe.ui.bottombar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.solsanor.onesafe.R;

/**
 * Inflates the icon and title layout into itself, then stacks a badge view on top of it. BottomBar
 * drives a tab's look through setColors, on each selection change, and through
 * setBadgeBackgroundColor. Callers show or hide the count with setBadgeCount.
 */
public class BottomBarTab extends FrameLayout {

    private final int tabId;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;
    private final GradientDrawable badgeBackground;

    BottomBarTab(Context context, int tabId, Drawable icon, CharSequence title) {
        super(context);
        this.tabId = tabId;
        LayoutInflater.from(context).inflate(R.layout.bb_bottom_bar_item_fixed, this, true);
        iconView = (ImageView) findViewById(R.id.bb_bottom_bar_icon);
        titleView = (TextView) findViewById(R.id.bb_bottom_bar_title);
        if (icon != null) {
            // The icon is mutated so that tinting this tab leaves the drawable shared with other
            // users of the same resource untouched; it is wrapped so that DrawableCompat.setTint
            // works on it.
            iconView.setImageDrawable(DrawableCompat.wrap(icon.mutate()));
        }
        titleView.setText(title);

        // The badge view keeps this drawable as its background, so a later setColor changes the
        // badge in place.
        badgeBackground = new GradientDrawable();
        badgeBackground.setShape(GradientDrawable.OVAL);
        badgeView = new TextView(context);
        badgeView.setTextAppearance(R.style.BB_BottomBarBadge_Text);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackground(badgeBackground);
        // The height is 18dp, and the minimum width equals it, so a one-digit count sits in a
        // circle while longer counts widen it into an oval.
        int size = MiscUtils.dpToPixel(context, 18);
        badgeView.setMinWidth(size);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The left margin moves the badge right of the horizontal centre, off the middle of the
        // icon.
        params.leftMargin = size;
        addView(badgeView, params);
        badgeView.setVisibility(View.GONE);
    }

    /**
     * @return the id given to the tab in the tab XML resource
     */
    public int getTabId() {
        return tabId;
    }

    /**
     * Shows the badge with the given count; a count below 1 removes it.
     */
    public void setBadgeCount(int count) {
        // For example, a count of 0 or -3 hides the badge instead of showing the number.
        if (count <= 0) {
            removeBadge();
            return;
        }
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the badge.
     */
    public void removeBadge() {
        badgeView.setText(null);
        badgeView.setVisibility(View.GONE);
    }

    void setBadgeBackgroundColor(int color) {
        badgeBackground.setColor(color);
    }

    /**
     * Colour goes to the tint and the text, while alpha is set on both views, so the inactive
     * dimming applies to the icon and the title alike.
     */
    void setColors(int color, float alpha) {
        if (iconView.getDrawable() != null) {
            DrawableCompat.setTint(iconView.getDrawable(), color);
        }
        titleView.setTextColor(color);
        iconView.setAlpha(alpha);
        titleView.setAlpha(alpha);
    }
}
