/*
 * Stand-in for com.tekle.oss.android.animation.AnimationFactory (the small "flip" animation helper
 * by Ephraim Tekle), which is not served by any public repository. Only what the app calls:
 * flipTransition(ViewAnimator, FlipDirection) turns the animator over to its other child, the
 * outgoing child shrinking to its edge and the incoming one growing from it (a flat flip).
 */
package com.tekle.oss.android.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory {

    /** Length of each half of a flip, in milliseconds. */
    private static final long HALF_FLIP_DURATION = 250;

    /**
     * The direction of a flip: RIGHT_LEFT shows the next child, LEFT_RIGHT the previous one.
     */
    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT
    }

    /**
     * Flips the view animator to its next (RIGHT_LEFT) or previous (LEFT_RIGHT) child.
     *
     * @param viewAnimator the animator holding the two faces
     * @param dir          the direction of the flip
     */
    public static void flipTransition(final ViewAnimator viewAnimator, FlipDirection dir) {
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(HALF_FLIP_DURATION);
        out.setInterpolator(new AccelerateInterpolator());
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        in.setDuration(HALF_FLIP_DURATION);
        in.setStartOffset(HALF_FLIP_DURATION);
        in.setInterpolator(new DecelerateInterpolator());
        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        if (dir == FlipDirection.LEFT_RIGHT) {
            viewAnimator.showPrevious();
        } else {
            viewAnimator.showNext();
        }
    }
}
