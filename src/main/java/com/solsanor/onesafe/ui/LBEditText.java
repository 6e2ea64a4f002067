/*
 * EditText that applies a named LBTypeFace font, read from the typeFace attribute of the
 * LBTextView styleable when the view is built from XML. The font is skipped in the layout editor's
 * preview, and setTypeFace(String) can change it later, returning whether it was applied.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solsanor.onesafe.R;

public class LBEditText extends EditText {

	public LBEditText(Context context) {
		super(context);
	}

    public LBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context, attrs);
    }

	public LBEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeFace(context, attrs);
        }
	}

	/**
	 * The isInEditMode check here also covers the two-argument constructor, and the TypedArray is
	 * recycled after reading.
	 */
	private void setTypeFace(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.LBTextView);
		String tf = typedArray
				.getString(R.styleable.LBTextView_typeFace);
		if (!isInEditMode()) {
			setTypeFace(tf);
		}

		typedArray.recycle();
	}

	public boolean setTypeFace(String typeFaceName) {
		return LBTypeFace.setTypeFace(this, typeFaceName);
	}
}
