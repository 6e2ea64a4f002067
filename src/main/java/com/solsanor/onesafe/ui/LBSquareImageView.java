/*
 * Image view that always measures as a square, sized to the smaller offered dimension and capped
 * by its maximum height.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LBSquareImageView extends AppCompatImageView {
    public LBSquareImageView(Context context) {
        super(context);
    }

    public LBSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int d = w > h ? h : w;

        // getMaxHeight is Integer.MAX_VALUE unless a maximum was set, so by default only the
        // smaller side counts; a 480 by 640 offer gives 480 by 480.
        d = Math.min(d, getMaxHeight());

        setMeasuredDimension(d, d);
    }
}
