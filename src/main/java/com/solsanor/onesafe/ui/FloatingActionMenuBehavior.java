/*
 * Keeps a floating action menu above a Snackbar in a CoordinatorLayout by shifting the menu upward
 * as far as the snackbar rises. It watches only snackbar layouts and restores the offset when the
 * snackbar leaves.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

@SuppressWarnings("UnusedParameters")
public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {

    /**
     * This two-argument constructor lets the behavior be declared in XML layouts, where
     * CoordinatorLayout creates it by reflection.
     */
    public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        // Offset is the snackbar's top edge relative to its resting spot, capped at zero so the
        // menu only moves up. With height 120, translation 0 gives -120; translation 120 (fully
        // hidden) gives 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        // Capped at zero from below, so on removal the menu returns to its resting spot instead of
        // staying raised.
        float translationY = Math.max(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        super.onDependentViewRemoved(parent, child, dependency);
    }
}
