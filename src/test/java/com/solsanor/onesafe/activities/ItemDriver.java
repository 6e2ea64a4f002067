package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.fragments.ItemFragment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.fieldtypes.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the item screens for the item job tests: from the home screen to the template
 * catalogue, its lists, and the fields of an item screen.
 */
final class ItemDriver {

    private ItemDriver() {
    }

    /** First run with a PIN, then the home screen. */
    static ItemListMainActivity home() {
        return follow(firstRun(PasswordType.FourDigitController, "2580"), ItemListMainActivity.class);
    }

    /** A category items can be created in. */
    static Category editableCategory() {
        for (Category category : PersistenceManager.getDefaultInstance().loadAllCategories()) {
            if (category.isEditable()) {
                return category;
            }
        }
        throw new AssertionError("no editable category");
    }

    /** The template catalogue, opened from the home screen for an editable category. */
    static NewItemActivity catalogue(ItemListMainActivity home) {
        home.createItem(editableCategory());
        return follow(home, NewItemActivity.class);
    }

    /** From the catalogue: a group, then one of its templates, as a new item. */
    static ItemActivity newItem(ItemListMainActivity home, String group, String template) {
        NewItemActivity catalogue = catalogue(home);
        row(catalogue.findViewById(R.id.recycler_view), group).performClick();
        PreviewListActivity previews = follow(catalogue, PreviewListActivity.class);
        row(previews.findViewById(R.id.recycler_view), template).performClick();
        return follow(previews, ItemActivity.class);
    }

    /** Locks the app, then opens one of the home screen's launcher shortcuts and unlocks. */
    static MainActivity shortcut(String key) {
        Intent target = null;
        for (ShortcutInfo shortcut : OneSafe.getAppContext().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (key.equals(shortcut.getIntent().getStringExtra("shortcut_intent_key"))) {
                target = shortcut.getIntent();
            }
        }
        assertNotNull("no shortcut " + key, target);
        OneSafe.INSTANCE.logout();
        // the open screens sent the user to the door: drop those starts, the shortcut opens it
        idle(100);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        MainActivity main = launch(target);
        unlockWith(main, PasswordType.FourDigitController, "2580");
        return main;
    }

    /**
     * The row of a list showing the given name (R.id.name); the screens show catalogue names
     * through their string resources, which may change their case.
     */
    static View row(RecyclerView list, String name) {
        for (int attempt = 0; attempt < 2; attempt++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.name);
                if (text != null && name.equalsIgnoreCase(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            idle(500);
        }
        fail("no row " + name);
        return null;
    }

    /** Picks the first category of the dialog an item opened without one asks for on saving. */
    static void pickCategory() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no category dialog", dialog instanceof MaterialDialog && dialog.isShowing());
        RecyclerView categories = ((MaterialDialog) dialog).getRecyclerView();
        categories.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1080, 2000);
        categories.getChildAt(0).findViewById(R.id.contentZone).performClick();
        idle(500);
    }

    static ItemFragment fragment(ItemActivity item) {
        return (ItemFragment) item.getSupportFragmentManager().findFragmentByTag("ItemFragment");
    }

    /** The field of the item screen with the given template name, once the fields are drawn. */
    static Field field(ItemActivity item, String name) {
        await("fields of the item", () -> fragment(item).getFieldsMap() != null && !fragment(item).getFieldsMap().isEmpty());
        for (Field field : fragment(item).getFieldsMap().values()) {
            if (name.equals(field.getItemField().getFieldName())) {
                return field;
            }
        }
        throw new AssertionError("no field " + name);
    }
}
