/*
 * One long test walks the home screen after an unlock done straight through the password manager.
 * It saves an item in the second default category, switches to that category through the toolbar's
 * category picker, goes through the bottom tabs, switches the list to cards, searches and finally
 * locks. Each step waits on the main looper, either with a fixed settle or by polling a condition,
 * because the list loads in the background. The title, item list and row text helpers lay the list
 * out so its rows are bound before their texts are read.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.fragments.CategoryListFragment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * After unlock the home screen shows the default categories; the category picker switches
 * the list, the tabs show favourites and recents, the search finds items in every category, the
 * mode menu turns rows into cards, and the lock menu closes the safe.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theHomeScreenShowsCategoriesTabsSearchCardsAndLocks() throws Exception {
        logIn();
        List<Category> categories = PersistenceManager.getDefaultInstance().loadAllCategories();
        assertFalse("default categories", categories.isEmpty());
        // The item goes in the second category so that picking it changes both the title and the
        // list away from the first category the home screen opens on.
        Category other = categories.get(1);
        newItem(other, "My bank login");
        ItemListMainActivity home = Robolectric.buildActivity(ItemListMainActivity.class).setup().get();
        settle();
        assertEquals(categories.get(0).getName(), title(home));

        home.findViewById(R.id.toolbar).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        CategoryListFragment picker = (CategoryListFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView pickerList = picker.getView().findViewById(R.id.categoryList);
        List<String> shown = texts(pickerList, R.id.category_title);
        for (Category category : categories) {
            assertTrue(category.getName() + " in " + shown, shown.contains(category.getName()));
        }
        row(pickerList, R.id.category_title, other.getName()).performClick();
        waitFor(() -> items(home).contains("My bank login"));
        assertEquals(other.getName(), title(home));
        assertEquals(List.of("My bank login"), items(home));

        BottomBar tabs = home.findViewById(R.id.bottom_bar);
        tabs.getTabAtPosition(0).performClick();
        settle();
        // Nothing was marked as a favourite, so the first tab's list is empty; the third tab is
        // expected to bring the saved item back.
        assertTrue("favourites are empty", items(home).isEmpty());
        tabs.getTabAtPosition(1).performClick();
        settle();
        assertEquals(home.getString(R.string.recent), title(home));
        tabs.getTabAtPosition(2).performClick();
        waitFor(() -> items(home).contains("My bank login"));

        shadowOf(home).clickMenuItem(R.id.menu_mode);
        settle();
        assertTrue(home.isModeCard());
        // In card mode each row is a card cell, checked through the id of the first child view.
        assertEquals(R.id.fa_root_cell_list_item, list(home).getChildAt(0).getId());

        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        shadowOf(home).clickMenuItem(R.id.menu_search);
        // The search view is expanded by hand as well as through the menu click before a query is
        // set; the query is set without submitting, so results must come from the text alone.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bank", false);
        waitFor(() -> items(home).contains("My bank login"));
        assertTrue(home.isSearchUp());
        ((SearchView) search.getActionView()).setQuery("nothing like it", false);
        TextView empty = home.findViewById(R.id.emptyTextView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_search_results), empty.getText().toString());

        shadowOf(home).clickMenuItem(R.id.menu_lock);
        settle();
        assertFalse(DefaultPasswordManager.getInstance().isAuthenticated());
        // Locking drops authentication and starts the launcher activity, which is the door.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String title(ItemListMainActivity home) {
        return ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    static RecyclerView list(ItemListMainActivity home) {
        return home.findViewById(R.id.itemListView);
    }

    /**
     * Titles of the rows now bound in the item list; rows with empty titles are left out.
     */
    static List<String> items(ItemListMainActivity home) {
        return texts(list(home), R.id.title);
    }
}
