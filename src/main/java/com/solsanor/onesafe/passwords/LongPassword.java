/*
 * Text-field password entry. The user types into a field inflated from a layout, and the text goes
 * to sendPasswordToCallback with the LongPasswordController type, either from the submit button or
 * from the keyboard's Go action. The view is its own TextWatcher, so the submit button is enabled
 * only while the field holds text. A PasswordStrengthView also watches the field but is shown only
 * in setup mode. Each constructor runs initView, whose steps must stay in order because the text
 * listener uses buttonSubmit and clearPassword uses textView.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.ui.PasswordStrengthView;

public class LongPassword extends PasswordView implements TextWatcher {
    private PasswordStrengthView quality = null;
    private View rootView;
    private TextView textView;
    private Button buttonSubmit;
    private View waitingView = null;

    public LongPassword(Context context) {
        super(context);
        initView();
    }

    public LongPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LongPassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot false and then added explicitly, so the layout params below
        // decide how it sits in this view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.password_long_password, this, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        buttonSubmit = (Button) findViewById(R.id.submitButton);
        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                sendPasswordToCallback(String.valueOf(textView.getText()), PasswordType.LongPasswordController);
            }
        });
        textView = (TextView) findViewById(R.id.passwordInput);
        textView.addTextChangedListener(this);
        // Runs after buttonSubmit is set and this watcher is attached, so the setText inside
        // clearPassword fires afterTextChanged and the button state matches the initial text,
        // disabled when it is empty.
        clearPassword();
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    sendPasswordToCallback(String.valueOf(textView.getText()), PasswordType.LongPasswordController);
                    handled = true;
                }
                // Returning false for any action other than Go leaves that action to the default
                // handling.
                return handled;
            }
        });
        textView.requestFocus();

        quality = (PasswordStrengthView) rootView.findViewById(R.id.passwordStrength);
        // Attached after the initial clearPassword, so the strength view only sees edits made
        // later.
        textView.addTextChangedListener(quality);
        // setupMode comes from the superclass; INVISIBLE keeps the meter's space in the layout,
        // and setSetupMode re-applies this rule whenever the mode changes.
        quality.setVisibility(setupMode ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void clearPassword() {
        super.clearPassword();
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
        // Called after every edit, including setText, so the button tracks the field: typing one
        // character enables it, and deleting that character disables it again.
        buttonSubmit.setEnabled(s.length() > 0);
    }

    @Override
    public void hideKeyBoard() {
        if (textView != null) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding is skipped when the input method manager reports no active input; the field's
            // window token identifies the window whose keyboard is closed.
            if (imm.isActive()) {
                final IBinder windowToken = textView.getWindowToken();
                imm.hideSoftInputFromWindow(windowToken, 0, null);
            }
        }
    }

    /**
     * Set the waitingview visible or gone
     *
     * @param visible
     */
    @Override
    public void setWaitingVisible(boolean visible) {
        // The waiting view is looked up once and cached; if the layout has none, calls do nothing.
        if (waitingView == null) {
            waitingView = rootView.findViewById(R.id.WaitingView);
        }

        if (waitingView != null) {
            if (visible) {
                // bringToFront moves it to the top of its parent's drawing order so it covers the
                // sibling views; GONE also frees its layout space.
                waitingView.bringToFront();
                waitingView.setVisibility(View.VISIBLE);
            } else {
                waitingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSetupMode(boolean setupMode) {
        super.setSetupMode(setupMode);
        quality.setVisibility(setupMode ? View.VISIBLE : View.INVISIBLE);
    }
}
