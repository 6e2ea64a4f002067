/*
 * Draws one dot of a pattern password and animates it in, either to stay or to fade back out. Each
 * constructor enables a hardware layer so alpha animations need no redraw of the view's content.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solsanor.onesafe.R;

/**
 * Custom view for the animation of password dot in PatternPasswordView.
 */
public class PatternFadingView extends View {
    public PatternFadingView(Context context){
        super(context);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public PatternFadingView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public PatternFadingView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs,defStyle);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Display a permanent or fading dot in the view
     */
    public void showActive(boolean permanent){
        // Both branches force the view visible at full opacity before animating, so a dot hidden
        // or faded by an earlier call starts from a visible state; they differ only in the
        // animation resource loaded.
        Animation anim = null;
        if (permanent){
            setVisibility(View.VISIBLE);
            setAlpha(1);
            this.invalidate();
            anim = AnimationUtils.loadAnimation(getContext(),R.anim.pattern_password_fading_in);
        }else {
            setVisibility(View.VISIBLE);
            setAlpha(1);
            this.invalidate();
            anim = AnimationUtils.loadAnimation(getContext(),R.anim.pattern_password_fading_in_out);
        }
        startAnimation(anim);
    }

}
