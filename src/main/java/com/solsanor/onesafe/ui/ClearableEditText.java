/*
 * Wraps an EditText from an inflated layout together with a clear button and an optional second
 * button, and keeps their visibility in step with the text and the enabled state. The view
 * registers itself as its own TextWatcher, so onTextChanged shows the clear button when enabled
 * text is non-empty and hides it otherwise. The second button starts GONE and is toggled between
 * VISIBLE and INVISIBLE only after a caller has made it visible or invisible, so GONE acts as an
 * opt-out.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.ThemeUtils;

/**
 * An Edittext with a clear button to remove text.
 */
public class ClearableEditText extends RelativeLayout implements TextWatcher {

    private EditText editText;
    private ImageButton actionButton;
    private ImageButton secondActionButton;
    private LayoutInflater inflater = null;

    public ClearableEditText(Context context) {
        super(context);
        initViews();
    }
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        if (!this.isInEditMode()) {
            setTypeFace(context, attrs);
        }
    }
    public ClearableEditText(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs);
        initViews();

        if (!this.isInEditMode()) {
            setTypeFace(context, attrs);
        }
    }

    /**
     * Reads the typeFace attribute of the LBTextView styleable and hands it to LBTypeFace. The
     * recycle call returns the TypedArray, which must not be used afterwards.
     */
    private void setTypeFace(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LBTextView);


        String typeFace = a.getString(R.styleable.LBTextView_typeFace);
        setTypeFace(typeFace);
        a.recycle();
    }

    public boolean setTypeFace(String typeface) {
        return LBTypeFace.setTypeFace(editText, typeface);
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clearable_edit_text, this, true);

        editText = (EditText) this.findViewById(R.id.edit_text);
        editText.addTextChangedListener(this);
        // mutate gives this view its own copy of the background drawable, so tinting it with the
        // theme accent color does not change other views that share that drawable.
        editText.getBackground().mutate().setColorFilter(ThemeUtils.getThemeAccentColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        secondActionButton = (ImageButton) this.findViewById(R.id.button_show);
        secondActionButton.setVisibility(GONE);

        actionButton = (ImageButton) this.findViewById(R.id.button_clear);
        // INVISIBLE keeps the button's space in the layout while it is hidden.
        actionButton.setVisibility(INVISIBLE);
        // Clearing through setText fires onTextChanged with empty text, which hides the button
        // again.
        actionButton.setOnClickListener(view -> editText.setText(""));

        editText.setOnFocusChangeListener((view, hasfocus) -> {
            editText.setBackgroundResource(hasfocus? R.drawable.textfield_bottom_line_focus : R.drawable.textfield_bottom_line);
        });
    }

    public Editable getText() {
        return editText.getText();
    }
    public EditText getEditText() {
        return editText;
    }
    public ImageButton getActionButton() { return actionButton;  }
    public ImageButton getSecondActionButton() {
        return secondActionButton;
    }
    /**
     * Pairs with removeDefaultTextWatcher: while the watcher is removed, text changes no longer
     * update either button.
     */
    public void addDefaultTextWatcher() {
        editText.addTextChangedListener(this);
    }
    public void removeDefaultTextWatcher() {
        editText.removeTextChangedListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        // When disabled, the clear button becomes GONE rather than INVISIBLE. A later text change
        // while disabled sets it back to INVISIBLE.
        actionButton.setVisibility(enabled && (editText.getText().length() > 0) ? VISIBLE : GONE);

        // Only touch the second button if it was opted in, so a GONE button stays GONE.
        if (secondActionButton.getVisibility() == INVISIBLE || secondActionButton.getVisibility() == VISIBLE) {
            secondActionButton.setVisibility(enabled && (editText.getText().length() > 0) ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editText.isEnabled() && s.length() > 0) {
            actionButton.setVisibility(VISIBLE);

            if (secondActionButton.getVisibility() == INVISIBLE) {
                secondActionButton.setVisibility(VISIBLE);
            }
        }
        else {
            actionButton.setVisibility(INVISIBLE);

            if (secondActionButton.getVisibility() == VISIBLE) {
                secondActionButton.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The first argument is passed as the unit of EditText.setTextSize, for example
     * TypedValue.COMPLEX_UNIT_SP with 14f.
     */
    public void setTextSize(int textSize, float valueSP) {
        editText.setTextSize(textSize, valueSP);
    }


}
