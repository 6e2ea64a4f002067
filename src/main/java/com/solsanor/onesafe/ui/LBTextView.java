/*
 * TextView that applies a named LBTypeFace font, read from the typeFace attribute of the
 * LBTextView styleable when the view is built from XML (not in the layout editor's preview).
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.solsanor.onesafe.R;

public class LBTextView extends AppCompatTextView {

    public LBTextView(Context context) {
        super(context);
    }

    public LBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeFace(this, context, attrs);
    }

    public LBTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeFace(this, context, attrs);
    }

    /** Applies the font named by the typeFace attribute to a text view (LBButton's too). */
    static void applyTypeFace(TextView view, Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LBTextView);
        String tf = typedArray.getString(R.styleable.LBTextView_typeFace);
        typedArray.recycle();
        if (!view.isInEditMode()) {
            LBTypeFace.setTypeFace(view, tf);
        }
    }
}
