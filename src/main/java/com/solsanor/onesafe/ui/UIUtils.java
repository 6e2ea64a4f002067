/*
 * Helpers shared by the app's screens: text of views, the busy state of a tapped row, the
 * localized entries of the typed arrays behind the settings pickers, and the launchers of other
 * screens and apps (icon chooser, calendar, mail, browser, dialer).
 */
package com.solsanor.onesafe.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.OSLog;

public class UIUtils {

    private static final String LOG_TAG = "UIUtils";

    /** The icon chooser; named, not linked, so that this class doesn't pull in the screen. */
    private static final String ICON_CHOOSER_ACTIVITY = "com.solsanor.onesafe.activities.IconChangeInterfaceActivity";
    /** Request code of the category icon chooser (CategoryListFragment.onActivityResult). */
    private static final int REQUEST_CODE_CATEGORY_ICON = 1006;
    /** Request code of the item icon chooser (StandardItemFragment.onActivityResult). */
    private static final int REQUEST_CODE_ITEM_ICON = 1200;
    /** Display mask of the icon chooser: bit 1 = the local icon list, bit 2 = the image search. */
    private static final int DISPLAY_LOCAL_ICONS = 1;
    private static final int DISPLAY_IMAGE_SEARCH = 2;

    /**
     * Look of a group header in the category lists: the smart views (favourites, all items) or
     * the user's categories.
     */
    public enum UIGroupData {
        DEFAULT(R.string.categories, "\u25A0"),
        SMARTVIEW(R.string.smart_view, "\u2605");

        private final int titleId;
        private final String icon;

        UIGroupData(int titleId, String icon) {
            this.titleId = titleId;
            this.icon = icon;
        }

        /**
         * @return the localized title of the group
         */
        public String getGroupTitle() {
            return OneSafe.getAppContext().getString(titleId);
        }

        /**
         * @return the symbol shown before the group title
         */
        public String getGroupdIcon() {
            return icon;
        }
    }

    private UIUtils() {
    }

    /**
     * Shows or hides the busy state of a tapped row: the row is disabled and its waiting_panel,
     * if it has one, shown while the next screen opens.
     */
    public static void setWaitingMode(View view, boolean waiting) {
        if (view == null) {
            return;
        }
        view.setEnabled(!waiting);
        View panel = view.findViewById(R.id.waiting_panel);
        if (panel != null) {
            panel.setVisibility(waiting ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the text of a text view; null empties it.
     */
    public static void setViewText(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * Sets the text of the text view with the given id under root.
     */
    public static void setViewText(View root, int id, String text) {
        if (root != null) {
            setViewText((TextView) root.findViewById(id), text);
        }
    }

    /**
     * Sets the text colour of the text view with the given id under root.
     */
    public static void setViewTextColor(View root, int id, int color) {
        TextView view = root == null ? null : (TextView) root.findViewById(id);
        if (view != null) {
            view.setTextColor(color);
        }
    }

    /**
     * The resource id at index of a typed array (e.g. the string of a timeout enum constant,
     * the arrays listing one entry per constant in ordinal order).
     *
     * @return the resource id, 0 when the index is out of the array
     */
    public static int getResourceIdFromArray(int arrayId, int index) {
        TypedArray array = OneSafe.getAppContext().getResources().obtainTypedArray(arrayId);
        try {
            return index >= 0 && index < array.length() ? array.getResourceId(index, 0) : 0;
        } finally {
            array.recycle();
        }
    }

    /**
     * The localized text at index of a typed array of strings.
     *
     * @return the text, "" when the index is out of the array
     */
    public static String getLocalizedStringFromArray(int arrayId, int index) {
        TypedArray array = OneSafe.getAppContext().getResources().obtainTypedArray(arrayId);
        try {
            CharSequence text = index >= 0 && index < array.length() ? array.getText(index) : null;
            return text == null ? "" : text.toString();
        } finally {
            array.recycle();
        }
    }

    /**
     * Opens the icon chooser on the local icons and an image search for query, for a category
     * icon; the result (request 1006: "icon_name" or "google_Bitmap") reaches the fragment.
     */
    public static void launchLocalAndSearchGoogleImagesActivity(String query, Fragment fragment) {
        launchIconChooser(query, fragment, DISPLAY_LOCAL_ICONS | DISPLAY_IMAGE_SEARCH, REQUEST_CODE_CATEGORY_ICON);
    }

    /**
     * Opens the icon chooser on an image search for query, for an item icon; the result
     * (request 1200: "google_Bitmap") reaches the fragment.
     */
    public static void launchSearchGoogleImagesActivity(String query, Fragment fragment) {
        launchIconChooser(query, fragment, DISPLAY_IMAGE_SEARCH, REQUEST_CODE_ITEM_ICON);
    }

    /**
     * The hosting activities hand raw request codes on to their fragments (ItemActivity doesn't
     * call super.onActivityResult), so the chooser is started through the activity.
     */
    private static void launchIconChooser(String query, Fragment fragment, int displayMask, int requestCode) {
        Activity activity = fragment.requireActivity();
        Intent intent = new Intent();
        intent.setClassName(activity, ICON_CHOOSER_ACTIVITY);
        intent.putExtra("com.solsanor.onesafe.google.searchstring", query);
        intent.putExtra("com.solsanor.onesafe.google.search_icon_display_mask", displayMask);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the calendar app on a new all-day event with the given title and day.
     */
    public static void launchCalendarActivity(String title, long timeMillis, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, timeMillis);
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        startOutside(activity, intent);
    }

    /**
     * Opens the mail app on a new mail to the address.
     */
    public static void launchMailActivity(String address, Activity activity) {
        startOutside(activity, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address.trim(), null)));
    }

    /**
     * Opens the browser on the address; "http://" is put before an address without a scheme.
     */
    public static void launchBrowserActivity(String url, Activity activity) {
        String address = url.trim();
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        startOutside(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    /**
     * Opens the dialer on the number.
     */
    public static void launchCallActivity(String number, Activity activity) {
        startOutside(activity, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null)));
    }

    private static void startOutside(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            OSLog.w(LOG_TAG, "No app to handle " + intent);
        }
    }
}
