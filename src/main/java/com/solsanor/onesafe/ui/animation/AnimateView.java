/*
 * Small view animations of the home screen, e.g. the white veil faded in behind the opened
 * floating action menu and faded out when it closes.
 */
package com.solsanor.onesafe.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimateView {

    /**
     * Told when an animation has run to its end.
     */
    public interface OnAnimationCompleteListener {
        /**
         * @param view the animated view
         */
        void done(View view);
    }

    private AnimateView() {
    }

    /**
     * Fades a view in (from transparent to alpha) or out (from alpha to transparent).
     *
     * @param alpha      the opaque end of the fade
     * @param view       the view to fade
     * @param fadeIn     true to fade in, false to fade out
     * @param durationMs the duration in milliseconds
     * @param listener   told at the end, may be null
     */
    public static void animateViewAlphaWithAlphaDurationAndCompletion(float alpha, final View view, boolean fadeIn,
                                                                      int durationMs,
                                                                      final OnAnimationCompleteListener listener) {
        view.animate().setListener(null);
        view.animate().cancel();
        view.setAlpha(fadeIn ? 0f : alpha);
        view.animate()
            .alpha(fadeIn ? alpha : 0f)
            .setDuration(durationMs)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.animate().setListener(null);
                    if (listener != null) {
                        listener.done(view);
                    }
                }
            })
            .start();
    }
}
