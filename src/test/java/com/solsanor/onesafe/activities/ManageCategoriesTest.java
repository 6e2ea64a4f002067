/*
 * Goes from the home screen to the category list: a toolbar tap shows the category picker, and its
 * edit button starts the category screen, which is built here from that intent. On that screen a
 * floating button adds a category, a row tap edits its name and protection, an adapter move puts
 * it first, and a row's delete button removes it. Each change is checked in the list's rows and in
 * the categories loaded from every context.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ItemTouchHelperAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The category screen, opened from the home screen's picker, adds a category, renames and
 * protects it, moves it to the top, and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageCategoriesTest {

    @Test
    public void categoriesAreAddedEditedReorderedAndDeleted() throws Exception {
        logIn();
        ItemListMainActivity home = Robolectric.buildActivity(ItemListMainActivity.class).setup().get();
        settle();
        home.findViewById(R.id.toolbar).performClick();
        // The picker is a dialog fragment that appears after the tap, so the test waits for the
        // fragment manager to hold it under the tag "dialog".
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Fragment picker = home.getSupportFragmentManager().findFragmentByTag("dialog");
        picker.getView().findViewById(R.id.edit_category).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept so that the screen can be paused, stopped and resumed later.
        ActivityController<CategoryListActivity> controller = Robolectric.buildActivity(CategoryListActivity.class, next).setup();
        CategoryListActivity screen = controller.get();
        settle();
        RecyclerView list = screen.findViewById(R.id.categoryList);
        // The rows start in the same order as the stored categories.
        assertEquals(names(), texts(list, R.id.category_title));

        screen.findViewById(R.id.fab).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.categoryName)).setText("Travel");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(names().contains("Travel"));
        assertTrue(texts(list, R.id.category_title).contains("Travel"));

        // Tapping a row opens the same dialog, filled in with the category's name.
        row(list, R.id.category_title, "Travel").performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Travel", ((EditText) dialog.findViewById(R.id.categoryName)).getText().toString());
        ((EditText) dialog.findViewById(R.id.categoryName)).setText("Trips");
        ((Switch) dialog.findViewById(R.id.doubleProtectedSwitch)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        Category trips = find("Trips");
        assertTrue(trips.getMasterCodeProtected());
        // A rename keeps a single category: the old name is gone.
        assertFalse(names().contains("Travel"));

        List<String> before = texts(list, R.id.category_title);
        // Trips must not be first already, or moving it to 0 would prove nothing.
        assertTrue(before.indexOf("Trips") > 0);
        ((ItemTouchHelperAdapter) list.getAdapter()).onItemMove(before.indexOf("Trips"), 0);
        // The new order is checked after pause and stop, the point at which the test expects it to
        // be saved.
        controller.pause().stop();
        assertEquals("Trips", names().get(0));
        // The screen is resumed so that its rows can be used again for the delete.
        controller.start().resume();
        settle();

        // Each row has its own delete button; a confirmation dialog follows, and its positive
        // button removes the category.
        row(list, R.id.category_title, "Trips").findViewById(R.id.delete_category_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertFalse(names().contains("Trips"));
        assertFalse(texts(list, R.id.category_title).contains("Trips"));
    }

    /**
     * Names of all stored categories in load order, across every context and not only the current
     * one.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Category category : PersistenceManager.loadAllCategoriesInEveryContext()) {
            names.add(category.getName());
        }
        return names;
    }

    /**
     * The first category with that name, or an AssertionError when none matches.
     */
    private static Category find(String name) {
        for (Category category : PersistenceManager.loadAllCategoriesInEveryContext()) {
            if (name.equals(category.getName())) {
                return category;
            }
        }
        throw new AssertionError("no category " + name);
    }
}
