/*
 * An ImageView whose measured size is forced square. After the normal measure, both sides become
 * the measured width, or preferedSize when one has been set. Squaring can be turned off by the
 * imageSquared XML attribute or by setImageSquared.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solsanor.onesafe.R;

public class SquaredImageView extends ImageView {
    private final static String LOG_TAG = "SquaredImageView";

    private boolean imageSquared = true;
    /**
     * -1 means no preferred size; any other value is used as the side length in pixels, whatever
     * limits the parent gave.
     */
    private int preferedSize = -1;

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
        setAdjustViewBounds(true);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs);
        setAdjustViewBounds(true);
    }

    /**
     * The attribute is read as a string: Boolean.valueOf gives true only for "true" in any letter
     * case, so other text turns squaring off, while a missing attribute keeps the default true.
     * Only the constructors that take attributes call this.
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquaredImageView);
        String imageSquared = a.getString(R.styleable.SquaredImageView_imageSquared);
        if (imageSquared != null) {
            this.imageSquared = Boolean.valueOf(imageSquared);
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The superclass measure runs first so getMeasuredWidth holds the width the ImageView
        // chose, e.g. 300 x 200 becomes 300 x 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (imageSquared) {
            if (preferedSize == -1) {
                // Set a square layout.
                setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
            } else {
                setMeasuredDimension(preferedSize, preferedSize);
            }
        }
    }

    public boolean isImageSquared() {
        return imageSquared;
    }

    /**
     * The setters only store the value; it takes effect at the next measure pass.
     */
    public void setImageSquared(boolean imageSquared) {
        this.imageSquared = imageSquared;
    }

    public int getPreferedSize() {
        return preferedSize;
    }

    public void setPreferedSize(int preferedSize) {
        this.preferedSize = preferedSize;
    }
}
