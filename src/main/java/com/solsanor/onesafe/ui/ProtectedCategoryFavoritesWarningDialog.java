/*
 * Warning shown when the user tries to flag as favourite an item of a protected category: the
 * favourites view lies outside the category's own passcode, so such items can't be in it.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;

public class ProtectedCategoryFavoritesWarningDialog {

    private final MaterialDialog dialog;

    public ProtectedCategoryFavoritesWarningDialog(Context context) {
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.warning)
                .iconRes(R.drawable.warning_logo)
                .content(R.string.cards_stored_in_a_protected_category_can_t_be_flagged_as_favorites)
                .positiveText(R.string.ok)
                .build();
    }

    /**
     * Shows the warning; the user closes it with OK.
     */
    public void show() {
        dialog.show();
    }
}
