/*
 * Bottom navigation bar of the home screen. Its tabs come from the XML resource named by the
 * bb_tabXmlResource attribute (<tabs><tab id="@+id/..." icon="@drawable/..." title="..."/></tabs>);
 * the first tab starts selected. Selecting another tab, by touch or by selectTabAtPosition, tells
 * the OnTabSelectListener the tab's id. A tab can carry a badge (see BottomBarTab).
 */
package com.solsanor.onesafe.ui.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.solsanor.onesafe.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its tabs out in one horizontal row and keeps exactly one of them marked as the current one.
 * The constructor reads the colours, then builds the tabs through readTabs and addTab. Each tab's
 * click listener calls selectTabAtPosition with the position it had when it was added. Every
 * colour change goes through updateColors, which compares each index with currentTabPosition. The
 * badge colour is applied only after the tabs exist, because setBadgeBackgroundColor reaches only
 * tabs already in the list.
 */
public class BottomBar extends LinearLayout {

    /**
     * Tabs are kept in XML order, and a tab's index here is the position that the click listeners
     * and selectTabAtPosition use.
     */
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private OnTabSelectListener onTabSelectListener;
    /**
     * Starts at 0, so the first tab is drawn as active without the listener being told.
     */
    private int currentTabPosition;
    private int activeTabColor;
    private int inActiveTabColor;
    private float activeTabAlpha;
    private float inActiveTabAlpha;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar, defStyleAttr, 0);
        int tabXmlResource;
        int badgeColor;
        try {
            tabXmlResource = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
            // The default active colour is the theme's colorAccent, resolved through
            // MiscUtils.getColor.
            activeTabColor = a.getColor(R.styleable.BottomBar_bb_activeTabColor,
                                        MiscUtils.getColor(context, androidx.appcompat.R.attr.colorAccent));
            inActiveTabColor = a.getColor(R.styleable.BottomBar_bb_inActiveTabColor,
                                          ContextCompat.getColor(context, R.color.bb_inActiveBottomBarItemColor));
            activeTabAlpha = a.getFloat(R.styleable.BottomBar_bb_activeTabAlpha, 1f);
            inActiveTabAlpha = a.getFloat(R.styleable.BottomBar_bb_inActiveTabAlpha, 0.6f);
            // The badge colour defaults to the active tab colour; it is only stored here, since no
            // tabs exist yet to receive it.
            badgeColor = a.getColor(R.styleable.BottomBar_bb_badgeBackgroundColor, activeTabColor);
        } finally {
            a.recycle();
        }
        // Without bb_tabXmlResource the bar has no tabs, and every call to selectTabAtPosition
        // throws.
        if (tabXmlResource != 0) {
            readTabs(tabXmlResource);
        }
        setBadgeBackgroundColor(badgeColor);
        updateColors();
    }

    private void readTabs(int xmlResource) {
        Context context = getContext();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResource)) {
            int event = parser.getEventType();
            // Walks the whole document; only start tags named tab create a tab, and every other
            // element is skipped.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    // A tab with no id gets View.NO_ID, and that is what the listener will receive
                    // for it.
                    int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
                    int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    // A title given as a string resource is localized; otherwise the attribute's
                    // literal text is used.
                    CharSequence title = titleRes != 0 ? context.getText(titleRes)
                            : parser.getAttributeValue(null, "title");
                    Drawable icon = iconRes != 0 ? ContextCompat.getDrawable(context, iconRes) : null;
                    addTab(new BottomBarTab(context, id, icon, title));
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any parse or resource failure aborts building the view rather than leaving the bar
            // half filled.
            throw new IllegalStateException("Could not read the bottom bar tabs", e);
        }
    }

    private void addTab(final BottomBarTab tab) {
        // The position is taken before the add, so it equals the tab's index in the list; the
        // shown code never removes tabs, so it stays valid.
        final int position = tabs.size();
        tabs.add(tab);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position);
            }
        });
        // A width of 0 with weight 1 gives every tab an equal share of the bar's width.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateColors() {
        for (int i = 0; i < tabs.size(); i++) {
            // Only the current position gets the active colour and alpha; every other tab gets the
            // inactive values (alpha 0.6 by default).
            boolean active = i == currentTabPosition;
            tabs.get(i).setColors(active ? activeTabColor : inActiveTabColor, active ? activeTabAlpha : inActiveTabAlpha);
            tabs.get(i).setSelected(active);
        }
    }

    /**
     * Sets the listener told of each change of the selected tab.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }

    /**
     * Selects the tab at the given position; the listener hears of it when the selection changes.
     */
    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            // Also throws on a bar with no tabs, where the size is 0.
            throw new IndexOutOfBoundsException("Can't select tab at position " + position + ", the bar has " + tabs.size() + " tabs");
        }
        // Tapping the already selected tab, e.g. position 0 at start, still refreshes the colours
        // but does not call the listener.
        boolean changed = position != currentTabPosition;
        currentTabPosition = position;
        updateColors();
        if (changed && onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(position).getTabId());
        }
    }

    /**
     * @return the tab at the given position
     */
    public BottomBarTab getTabAtPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return tabs.get(position);
    }

    /**
     * @return the position of the selected tab
     */
    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    /**
     * Sets the colour of every tab's badge.
     */
    public void setBadgeBackgroundColor(int color) {
        for (BottomBarTab tab : tabs) {
            tab.setBadgeBackgroundColor(color);
        }
    }
}
