/*
 * RelativeLayout whose height follows its width through the width_on_height_ratio attribute
 * (1 gives a square cell, as in the icon grid).
 */
package com.solsanor.onesafe.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solsanor.onesafe.R;

/**
 * Forces its measured height to the measured width divided by a ratio read once, in the
 * constructor, from its attributes.
 */
public class FixedRatioRelativeLayout extends RelativeLayout {

    /**
     * The one-argument constructor reads no attributes, so a layout built in code stays square.
     */
    private float widthOnHeightRatio = 1f;

    public FixedRatioRelativeLayout(Context context) {
        super(context);
    }

    public FixedRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioRelativeLayout, defStyleAttr, 0);
        try {
            float ratio = a.getFloat(R.styleable.FixedRatioRelativeLayout_width_on_height_ratio, 1f);
            // A zero or negative ratio is ignored, which keeps onMeasure from dividing by zero.
            if (ratio > 0) {
                widthOnHeightRatio = ratio;
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 300 with a ratio of 1.5 gives a height of 200.
        int height = Math.round(width / widthOnHeightRatio);
        // Both sizes are passed as EXACTLY, so the height requested in the layout is overridden.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
