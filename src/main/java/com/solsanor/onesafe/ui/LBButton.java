/*
 * Button that applies a named LBTypeFace font, read from the typeFace attribute of the
 * LBTextView styleable when the view is built from XML (not in the layout editor's preview).
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class LBButton extends AppCompatButton {

    public LBButton(Context context) {
        super(context);
    }

    public LBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LBTextView.applyTypeFace(this, context, attrs);
    }

    public LBButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LBTextView.applyTypeFace(this, context, attrs);
    }
}
