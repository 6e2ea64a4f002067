/*
 * Button that always measures as a square: the side is the smaller of the two offered sizes,
 * capped by getMaxHeight.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.util.AttributeSet;

public class LBSquareButton extends LBButton {
    public LBSquareButton(Context context) {
        super(context);
    }

    public LBSquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBSquareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // For a 300 by 200 offer, d is 200, then lowered to the maximum height if that is smaller.
        // Only the sizes of the specs are read, not their modes.
        int d = w > h ? h : w;

        int maxHeight = getMaxHeight();
        if (maxHeight >= 0) {
            d = Math.min(d, maxHeight);
        }

        setMeasuredDimension(d, d);
    }
}
