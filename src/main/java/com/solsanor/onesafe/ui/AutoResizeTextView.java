/*
 * TextView that lowers its text size, down to a floor, until its text fits the view: in width
 * only (one line, e.g. a long password shown big) when setOnlyCheckWidth(true), else in width and
 * height.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {

    /**
     * The floor of the search, in sp; fitText converts it to pixels from the display metrics, for
     * example 16 px when font scale times density is 2.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * The starting size of every search, read once from the XML or style size; setTextSize lowers
     * getTextSize but not this value, so shorter text can grow back.
     */
    private final float maxTextSize;
    private boolean onlyCheckWidth;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    /**
     * @param onlyCheckWidth true to fit the text on one line, ignoring the height
     */
    public void setOnlyCheckWidth(boolean onlyCheckWidth) {
        this.onlyCheckWidth = onlyCheckWidth;
        if (onlyCheckWidth) {
            setMaxLines(1);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits the text to the content area, which is the laid-out size minus the compound
        // paddings; a 300 px wide view with 16 px on each side leaves 268.
        fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    private void fitText(int width, int height) {
        CharSequence text = getText();
        // The width is 0 before the first layout; nothing is fitted then, or when the text is
        // empty.
        if (width <= 0 || text == null || text.length() == 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                                                  getResources().getDisplayMetrics());
        // Trial sizes are set on a copy, so the view's own paint keeps its size until setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down 1 px at a time from maxTextSize: with a maximum of 48 and text that fits at
        // 40, nine sizes are tested. The loop ends once the size is at or under the floor, so the
        // result can be under minSize by up to 1 px.
        while (size > minSize && !fits(text, paint, size, width, height)) {
            size -= 1f;
        }
        // A change of size lays the view out again and calls fitText once more; that pass finds
        // the same size and stops here.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        if (onlyCheckWidth) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                                                  .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                                  .build();
        // A height of 0 or less counts as no limit, so only the wrapped width matters.
        return height <= 0 || layout.getHeight() <= height;
    }
}
