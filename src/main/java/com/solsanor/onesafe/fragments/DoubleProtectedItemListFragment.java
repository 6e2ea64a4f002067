/*
 * Shows the items of a password-protected category, placing a DoubleProtectedView in front of the
 * list until the category is authenticated. refreshListView decides which of the two to show.
 * While the protected view is up, the FAB and the search, sort and mode menu entries are hidden.
 * When DoubleProtectedView reports authentication complete, every loaded item loses its protected
 * flag, the list is refreshed and the menu is rebuilt. Back presses go to the protected view
 * first.
 */
package com.solsanor.onesafe.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.adapter.FaItem;
import com.solsanor.onesafe.ui.DoubleProtectedView;
import com.solsanor.onesafe.ui.ProtectedCategoryFavoritesWarningDialog;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

/**
 * Class displaying an {@link com.solsanor.onesafe.persistence.Item} if user is authenticated correctly.
 */
public class DoubleProtectedItemListFragment extends ItemListFragment implements DoubleProtectedView.AuthenticationWorkflowListener {

    private DoubleProtectedView doubleProtected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view is null-checked because super.onCreateView may return null, in which case
        // doubleProtected stays null.
        doubleProtected = view != null ? (DoubleProtectedView) view.findViewById(R.id.doubleProtected) : null;
        if (doubleProtected != null) {
            doubleProtected.setAuthWorkflowListener(this);
        }
        // The FAB starts hidden; onResume shows it only once the category is authenticated.
        displayFab(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListView();
        displayFab(category != null && category.isAuthenticated());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_list_protected_fragment;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.item_list_protected_action_menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        if (menu == null) {
            return;
        }
        final int hiddenItems[] = {R.id.menu_search, R.id.menu_sort, R.id.menu_mode};
        // While the protected view is showing, list tools are hidden, and the overflow appears
        // only as !(authenticated || !retrievable). For example, with the user not yet
        // authenticated and the password retrievable, this gives !(false || false), so the
        // overflow is shown.
        if (doubleProtected != null && doubleProtected.getVisibility() == View.VISIBLE) {
            for (int hiddenItem : hiddenItems) {
                MenuItem item = menu.findItem(hiddenItem);
                if (item != null) {
                    item.setVisible(false);
                }
            }
            MenuItem item = menu.findItem(R.id.menu_overflow);
            if (item != null) {
                item.setVisible(doubleProtected.isAuthenticated() || !category.isPasswordRetrievable() ? false : true);
            }
        } else {
            // Once the list is showing, the overflow is hidden and the list tools come back.
            MenuItem item = menu.findItem(R.id.menu_overflow);
            if (item != null) {
                item.setVisible(false);
            }
            for (int i = 0; i < hiddenItems.length; i++) {
                item = menu.findItem(hiddenItems[i]);
                if (item != null) {
                    item.setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.menu_category_password_reset) {
            doubleProtected.resetPassword();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (doubleProtected != null) {
            doubleProtected.onComplete();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Lets the protected view go back one step first; the parent handles Back only when
        // stepBack returns false.
        return doubleProtected.stepBack() || super.onBackPressed();
    }

    @Override
    protected void showConfirmDeleteDialog() {
        super.showConfirmDeleteDialog();
    }


    @Override
    public void refreshListView() {
        // we should display a secured view (if it is a secured category protected by a password)
        if (category != null && !category.isAuthenticated() && getActivity() != null) {
            showPasswordProtected(false);
        } else if (getActivity() != null) {
            // the category is already authenticated, always show the item list
            doubleProtected.setVisibility(View.GONE);
            displayFab(true);
            super.refreshListView();
        }
    }

    /**
     * Only a true argument opens the side menu. This hides the recycler view and gives the
     * protected view the current category.
     */
    private void showPasswordProtected(boolean refresh) {
        if (refresh) {
            callback.toggleSideMenu(true);
        }
        if (mItemRecyclerView != null) {
            mItemRecyclerView.setVisibility(View.GONE);
        }
        if (doubleProtected != null) {
            doubleProtected.setCategory(category);
            doubleProtected.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAuthenticationStart() {
        // Sliding is turned off while the user authenticates and turned back on in
        // onAuthenticationComplete.
        callback.setSlidingEnabled(false);
    }

    @Override
    public void onAuthenticationComplete() {
        callback.setSlidingEnabled(true);

        final FastAdapter<FaItem> fastAdapter = getFastApdater();
        // The items already in the adapter are unlocked here because they were loaded while the
        // category was still locked; getItemList does the same for items loaded later.
        for (int i = 0; i < fastAdapter.getItemCount(); i++) {

            fastAdapter.getItem(i).setProtected(false);
        }

        refreshListView();
        // Rebuilds the menu so onPrepareOptionsMenu runs again and shows the list tools now that
        // the protected view is gone.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public List<FaItem> getItemList() {
        List<FaItem> list = super.getItemList();
        if (category != null && category.isAuthenticated()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setProtected(false);
            }
        }
        return list;
    }


    @Override
    protected void markedSelectedAsFavorites(boolean state) {
        // No item is marked as a favorite here: a warning dialog is shown and the list goes back
        // to normal mode.
        ProtectedCategoryFavoritesWarningDialog d = new ProtectedCategoryFavoritesWarningDialog(getActivity());
        d.show();
        refreshAllAndBackToNormalMode();
    }

}
