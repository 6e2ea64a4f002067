/*
 * Opens the new-item catalogue from the home screen and checks the item screen it leads to. One
 * path goes through a group and its template; the other goes through the toolbar's search, which
 * swaps the group list for a results list.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.ItemDriver.*;
import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new item from the template catalogue, through its groups and the preview set list, or
 * through the search.
 */
@RunWith(RobolectricTestRunner.class)
public class NewItemTest {

    @Test
    public void aTemplateOfAGroupOpensAsANewItem() throws Exception {
        ItemActivity item = newItem(home(), "Web Accounts", "Email Account");

        // A freshly opened template is in the same state that the search path below reaches.
        assertEquals(1, item.getCurrentState());
        // The item name comes from the template and differs in case from the catalogue label
        // "Email Account".
        assertEquals("Email account", item.getItem().getItemName());
    }

    @Test
    public void theSearchListsTheMatchingTemplatesAndTheAnyWebsiteSuggestion() {
        NewItemActivity catalogue = catalogue(home());
        Toolbar toolbar = catalogue.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();

        // setQuery with submit false filters as the text changes; results appear in their own list
        // while the group list is hidden.
        search.setQuery("bank", false);
        RecyclerView results = catalogue.findViewById(R.id.search_recycler_view);
        await("search results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, catalogue.findViewById(R.id.recycler_view).getVisibility());
        assertNotNull(row(results, "Bank Account"));

        // A query that matches no template still offers the Website row, which opens a new item.
        search.setQuery("nothing like this", false);
        idle(1000);
        row(results, "Website").performClick();
        assertEquals(1, follow(catalogue, ItemActivity.class).getCurrentState());
    }
}
