/*
 * Free-text password entry: a text field with a submit button, where either the button or the
 * keyboard's Go action hides the soft keyboard and sends the field's full text to the callback.
 * The inherited lock icons are hidden, the submit button is enabled only while the field is
 * non-empty, and a wrong answer shakes the entry area, empties the field and brings the keyboard
 * back.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;

public class LongPasswordView extends PasswordView implements TextWatcher {
    private View waitingView = null;
    private TextView textView;

    private View rootView;
    private ImageView buttonSubmit;

    public LongPasswordView(Context context, boolean fingerprint) {
        super(context, fingerprint);
        this.initView();
    }

    public LongPasswordView(Context context, AttributeSet attrs, boolean fingerprint) {
        super(context, attrs, fingerprint);
        this.initView();
    }

    public LongPasswordView(Context context, AttributeSet attrs, int defStyleAttr, boolean fingerprint) {
        super(context, attrs, defStyleAttr, fingerprint);
        this.initView();
    }

    private void initView() {
        // Inflated without attaching, then added with wrap-content parameters before any child
        // lookup.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.password_long_password, this, false);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);

        (rootView.findViewById(R.id.locks)).setVisibility(GONE);
        buttonSubmit = (ImageView) findViewById(R.id.submitButton);
        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click does not consult inputActive; it hides the keyboard first, then sends
                // whatever text the field holds.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                sendPasswordToCallback(String.valueOf(textView.getText()), PasswordType.LongPasswordController);
            }
        });
        // Run after the layout is added, since it finds the fingerprint button and lock icons
        // through the root view.
        initGeneric();

        textView = (TextView) findViewById(R.id.passwordInput);
        // The watcher is attached before clearPassword so that setting the empty text fires
        // afterTextChanged and disables submit from the start; clearPassword also needs textView
        // assigned, or its override would fail on null.
        textView.addTextChangedListener(this);
        clearPassword();
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits; returning false for any other action leaves it to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    sendPasswordToCallback(String.valueOf(textView.getText()), PasswordType.LongPasswordController);
                    return true;
                }
                return false;
            }
        });

        textView.requestFocus();
        // Focus and a forced soft keyboard make the field ready for typing as soon as the view is
        // built.
        InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void clearPassword() {
        super.clearPassword();
        // passwordString is empty after the superclass call, so this empties the field.
        textView.setText(passwordString);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing "a" enables submit, and deleting it disables submit again.
        buttonSubmit.setEnabled(s.length() > 0);
    }

    @Override
    public void hideKeyBoard() {
        // Skips the request when the field was never set up or the input method manager reports no
        // active input.
        if (textView != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0, null);
            }
        }
    }

    @Override
    public void setWaitingVisible(boolean visible) {
        // Cached after the first lookup; without a waiting view in the layout the call does
        // nothing, and logs nothing.
        if (waitingView == null) {
            waitingView = rootView.findViewById(R.id.WaitingView);
        }
        if (waitingView == null) {
            return;
        }
        if (visible) {
            waitingView.bringToFront();
            waitingView.setVisibility(VISIBLE);
        } else {
            waitingView.setVisibility(GONE);
        }
    }

    @Override
    public void animateWrongAnswer() {
        final Animation anim = AnimationUtils.loadAnimation(OneSafe.getAppContext(), R.anim.door_shaking);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the shake finishes the field is emptied, refocused, and the keyboard is
                // forced open again for the next attempt.
                LongPasswordView.this.clearPassword();
                textView.requestFocus();
                InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                anim.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        (rootView.findViewById(R.id.passcodeView)).startAnimation(anim);
    }
}
