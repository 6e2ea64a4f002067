/*
 * Hosts CategoryListFragment in a frameless dialog style themed by the current tint colour, and
 * forwards activity results to it. The callback methods are no-ops or return fixed values.
 */
package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.fragments.CategoryFragmentCallback;
import com.solsanor.onesafe.fragments.CategoryListFragment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.utils.ThemeUtils;

import java.util.List;

public class CategoryListActivity extends LBActivity implements CategoryFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_category_list);
        CategoryListFragment categoryListFragment = CategoryListFragment.newInstance(false);
        categoryListFragment.setStyle(DialogFragment.STYLE_NO_FRAME, ThemeUtils.getCurrentTintColor(CategoryListActivity.this).themeTransparentResId);

        // Adds the fragment only when none with the tag exists, so a recreated activity keeps its
        // restored fragment and the new instance goes unused.
        if (this.getSupportFragmentManager().findFragmentByTag("categoryList") == null) {
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, categoryListFragment, "categoryList")
                    .commit();
        }
    }

    /**
     * Runs the back behaviour, then the default up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks the fragment up by the same tag used when adding it and passes results on to it.
        this.getSupportFragmentManager().findFragmentByTag("categoryList").onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selection and creation callbacks do nothing here; the selection queries report no selection
     * and return null.
     */
    @Override
    public void onCategorySelected(Action action, Category category, boolean extraValidation, boolean shouldDismiss) {

    }

    @Override
    public boolean isCategorySelected(Category category) {
        return false;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSettingClicked() {


    }

    @Override
    public List<Item> getSelectedItems() {
        return null;
    }

    @Override
    public void createItem(Category category) {
    }
}
