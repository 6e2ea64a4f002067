/*
 * Hides a category's details behind a DoubleProtectedView until the category is authenticated. The
 * constructor finds both views inside the given root view and registers itself as the view's
 * workflow listener. When the category has a password set and is not yet authenticated, it hides
 * the details and shows the protected view. onAuthenticationComplete later swaps them back.
 */
package com.solsanor.onesafe.fragments;

import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.ui.DoubleProtectedView;
import com.solsanor.onesafe.utils.OSLog;

public class DoubleProtectedCategoryFragment implements DoubleProtectedView.AuthenticationWorkflowListener {
    private static final String LOG_TAG = DoubleProtectedCategoryFragment.class.getSimpleName();

    private DoubleProtectedView doubleProtectedView;
    private View rootView;
    private View categoryDetails;


    public DoubleProtectedCategoryFragment(View rootView, Category category) {
        this.rootView = rootView;
        categoryDetails = rootView.findViewById(R.id.category_details);
        doubleProtectedView = (DoubleProtectedView) rootView.findViewById(R.id.doubleProtected);

        doubleProtectedView.setAuthWorkflowListener(this);
        // Hidden by default, so a null, password-free or already authenticated category shows its
        // details with no prompt.
        doubleProtectedView.setVisibility(View.GONE);

        if (category != null && category.isPasswordSet() && !category.isAuthenticated()) {
            doubleProtectedView.setCategory(category);
            categoryDetails.setVisibility(View.GONE);
            doubleProtectedView.setVisibility(View.VISIBLE);
            rootView.invalidate();
        }
    }


    @Override
    public FragmentActivity getActivity() {
        return null;
    }

    @Override
    public void onAuthenticationStart() {
        OSLog.e(LOG_TAG, "onAuthenticationStart");
    }

    @Override
    public void onAuthenticationComplete() {
        OSLog.e(LOG_TAG, "onAuthenticationComplete");
        categoryDetails.setVisibility(View.VISIBLE);
        doubleProtectedView.setVisibility(View.GONE);
        rootView.invalidate();
    }
}
