/*
 * Drives the home screen's item list through one long scenario on a single activity, so each step
 * starts from the state the previous step left behind. Three items are created in the first
 * category, and the second category is the target for the move and the copy. Rows are found by
 * their visible titles. Actions run through the contextual action bar that a long press opens,
 * which is read out of the fragment by reflection. After each step the test checks the rows on
 * screen and, where it matters, what the persistence manager loads.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.HomeTest.items;
import static com.solsanor.onesafe.activities.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.fragments.ItemListFragment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The item list's actions: sort by title, delete with undo (and for good once the snackbar
 * has gone), favourite, move and copy to another category, and reorder by dragging in the user's
 * order.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListActionsTest {

    @Test
    public void theListSortsDeletesWithUndoFavouritesMovesAndReorders() throws Exception {
        logIn();
        List<Category> categories = PersistenceManager.getDefaultInstance().loadAllCategories();
        // The first category is the source and the second the target of the move and copy, so at
        // least two default categories must exist.
        Category home0 = categories.get(0), other = categories.get(1);
        newItem(home0, "Charlie");
        newItem(home0, "Alpha");
        newItem(home0, "Bravo");
        ItemListMainActivity home = Robolectric.buildActivity(ItemListMainActivity.class).setup().get();
        // The list fills after setup returns, so the test waits for all three rows before checking
        // their order.
        waitFor(() -> items(home).size() == 3);
        assertEquals("the user's order: creation order", List.of("Charlie", "Alpha", "Bravo"), items(home));

        shadowOf(home).clickMenuItem(R.id.menu_sort);
        chooseInDialog(0);
        waitFor(() -> items(home).equals(List.of("Alpha", "Bravo", "Charlie")));
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), items(home));

        actionOn(home, "Bravo", R.id.menu_delete);
        waitFor(() -> !items(home).contains("Bravo"));
        assertEquals(List.of("Alpha", "Charlie"), items(home));
        // The snackbar action found in the decor view belongs to the delete just made, and tapping
        // it brings Bravo back.
        home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> items(home).contains("Bravo"));
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), items(home));
        // No new long press: the action bar still open from the first delete is used again, and
        // the expected Alpha and Charlie show that it deletes Bravo.
        action(home, R.id.menu_delete);
        // Several settle rounds let the snackbar go away, after which the delete is final, so the
        // database holds two items and not just the list.
        for (int i = 0; i < 5; i++) {
            settle();
        }
        assertEquals(List.of("Alpha", "Charlie"), items(home));
        assertEquals(2, PersistenceManager.getDefaultInstance().findItemsForCategory(home0).size());

        actionOn(home, "Alpha", R.id.menu_favorite);
        settle();
        assertTrue(find(home0, "Alpha").getFavorite());

        actionOn(home, "Charlie", R.id.menu_move);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The move dialog lists categories; the target's row is found by its title, and its
        // content zone is tapped rather than the row itself.
        row(dialog.getRecyclerView(), R.id.category_title, other.getName()).findViewById(R.id.contentZone).performClick();
        waitFor(() -> items(home).equals(List.of("Alpha")));
        assertEquals(List.of("Alpha"), items(home));
        // longValue unboxes the Long id so that it compares as a number with the item's category
        // id.
        assertEquals(other.getId().longValue(), find(other, "Charlie").getCategoryId());

        actionOn(home, "Alpha", R.id.menu_copy);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        row(dialog.getRecyclerView(), R.id.category_title, other.getName()).findViewById(R.id.contentZone).performClick();
        // the copy ends on screen: its progress closes
        Dialog copying = ShadowDialog.getLatestDialog();
        waitFor(() -> !copying.isShowing());
        assertEquals("a copy leaves the item where it is", List.of("Alpha"), items(home));
        // The other category now holds Charlie, moved there before, plus the copy of Alpha: two
        // items.
        assertEquals(2, PersistenceManager.getDefaultInstance().findItemsForCategory(other).size());

        // Delta is created directly in the database while the activity runs; the sort and the wait
        // below bring it into the list.
        newItem(home0, "Delta");
        shadowOf(home).clickMenuItem(R.id.menu_sort);
        chooseInDialog(4);
        waitFor(() -> items(home).equals(List.of("Alpha", "Delta")));
        ItemListFragment list = (ItemListFragment) home.getSupportFragmentManager().findFragmentByTag("ITEMLIST");
        // The drag is simulated by calling the fragment's touch callbacks directly, moving
        // position 1 onto 0 and dropping it there. The refresh then re-reads the list, and the
        // stored order values must put Delta before Alpha.
        list.itemTouchOnMove(1, 0);
        list.itemTouchDropped(1, 0);
        list.refreshAndNotify();
        waitFor(() -> items(home).equals(List.of("Delta", "Alpha")));
        assertEquals(List.of("Delta", "Alpha"), items(home));
        assertTrue(find(home0, "Delta").getOrder() < find(home0, "Alpha").getOrder());
    }

    /** Long-presses the row of the item, which selects it, then picks the action. */
    static void actionOn(ItemListMainActivity home, String name, int action) throws Exception {
        // Rows are matched by the text of their title view, so the name must be unique in the
        // list.
        row(HomeTest.list(home), R.id.title, name).performLongClick();
        settle();
        action(home, action);
    }

    /** Picks an action in the contextual action bar of the selected items. */
    private static void action(ItemListMainActivity home, int action) throws Exception {
        ItemListFragment list = (ItemListFragment) home.getSupportFragmentManager().findFragmentByTag("ITEMLIST");
        // mActionMode is private in the fragment, so reflection reads it; it is null unless a long
        // press has started a selection, and the menu call below would then throw a
        // NullPointerException.
        Field field = ItemListFragment.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(list);
        // Checking visibility first also proves that the action is offered for the current
        // selection.
        assertTrue(mode.getMenu().findItem(action).isVisible());
        mode.getMenu().performIdentifierAction(action, 0);
        settle();
    }

    /** Taps a line of the single choice dialog on screen. */
    private static void chooseInDialog(int index) throws Exception {
        settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView lines = dialog.getRecyclerView();
        texts(lines, View.NO_ID);
        // findViewHolderForAdapterPosition returns null for a line that is not laid out, so the
        // index must be one of the lines shown.
        lines.findViewHolderForAdapterPosition(index).itemView.performClick();
        settle();
    }

    /**
     * Looks the name up among the category's stored items; when names repeat, the first loaded
     * wins, and an AssertionError fails the test when none matches.
     */
    private static Item find(Category category, String name) throws Exception {
        for (Item item : PersistenceManager.getDefaultInstance().findItemsForCategory(category)) {
            if (name.equals(item.getItemName())) {
                return item;
            }
        }
        throw new AssertionError("no item " + name);
    }
}
