package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.ui.ICItem;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Drives the backup and share screens for their job tests: password dialogs, list rows, and
 * items made through the item screens.
 */
final class BackupDriver {

    private BackupDriver() {
    }

    /**
     * A saved web login with the given name and username in an editable category, made from the
     * "Web Login" template as the item screen makes it.
     */
    static Item savedItem(String name, String username) throws Exception {
        Item template = PersistenceManager.getConfigInstance().findByItemId("TEMPLATE-WEB-LOGIN");
        assertNotNull("no Web Login template", template);
        Category category = ItemDriver.editableCategory();
        ICItem item = new ICItem(category.getCallback().getPersistenceContext());
        item.setPreview(template);
        item.setCategory(category);
        item.setItemName(name);
        item.createFieldValue("Username", false).setStringContent(username);
        item.save();
        idle(500);
        return findItem(name);
    }

    /** The item of the default safe with the given name, or null. */
    static Item findItem(String name) throws Exception {
        for (Item item : PersistenceManager.getDefaultInstance().loadAllItems()) {
            if (name.equals(item.getItemName())) {
                return item;
            }
        }
        return null;
    }

    /** Whether the safe holds the item with the given name and its username (imported in full). */
    static boolean imported(String name) {
        try {
            Item item = findItem(name);
            return item != null && item.getFieldValueByFieldName("Username") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Types a key in the password dialog on screen (and its confirmation when shown) and confirms.
     *
     * @return the password dialog
     */
    static Dialog enterKey(String key) {
        await("key dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ClearableEditText) dialog.findViewById(R.id.password)).getEditText().setText(key);
        ClearableEditText confirm = dialog.findViewById(R.id.passwordConfirm);
        if (confirm != null && confirm.getVisibility() == View.VISIBLE) {
            confirm.getEditText().setText(key);
        }
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        idle(1000);
        return dialog;
    }

    /**
     * Runs the main looper until the condition holds steadily, for work on background threads that may take
     * long on a loaded machine: up to a minute of real time, 30 s of the virtual clock (the auto-lock
     * stays far).
     */
    static void awaitWork(String what, BooleanSupplier condition) {
        // the condition must hold on three checks in a row: work still running may pass it on the way
        for (int i = 0, held = 0; i < 300 && held < 3; i++) {
            held = condition.getAsBoolean() ? held + 1 : 0;
            idle(100);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Waits for a dialog other than the given one and returns it. */
    static MaterialDialog nextDialog(Dialog previous) {
        awaitWork("a new dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The row at the given adapter position of a list, once laid out. */
    static View rowAt(RecyclerView list, int position) {
        await("row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertNotNull(row);
        return row;
    }

    static void assertShowing(String what, Dialog dialog) {
        assertTrue(what, dialog != null && dialog.isShowing());
    }
}
