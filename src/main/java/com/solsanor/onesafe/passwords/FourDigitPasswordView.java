/*
 * Four-digit PIN entry built on the shared password view. Digit buttons from an inflated keypad
 * layout append to the inherited password string, a back button removes the last digit, and the
 * lock icons follow the current length. When the fourth digit arrives the PIN goes to the callback
 * and the string resets. A wrong answer shakes the lock row and then clears the entry, which also
 * rebinds the buttons and closes the locks.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.OSLog;

public class FourDigitPasswordView extends PasswordView {
    private final String LOG_TAG = "Four Digit Password View";

    private View mRootView = null;
    private View mWaitingView = null;
    private OnClickListener mClickListener;

    public FourDigitPasswordView(Context context, boolean fingerprint) {
        super(context, fingerprint);
        initView();
    }

    public FourDigitPasswordView(Context context, AttributeSet attrs, boolean fingerprint) {
        super(context, attrs, fingerprint);
        initView();
    }

    public FourDigitPasswordView(Context context, AttributeSet attrs, int defStyleAttr, boolean fingerprint) {
        super(context, attrs, defStyleAttr, fingerprint);
        initView();
    }

    private void initView() {
        // Inflated without attaching so it can be added with explicit wrap-content parameters;
        // this must come before the button binding and initGeneric, which look up views inside it.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.password_4_digit, this, false);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mRootView, layoutParams);
        bindClickListenerToButtons();
        initGeneric();
    }

    private OnClickListener getClickListenner() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored entirely, with no haptic feedback, while input is disabled.
                if (!inputActive) {
                    return;
                }

                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                int viewId = v.getId();

                if (viewId == R.id.number_0) {
                    passwordString = addCharToPassword("0");
                } else if (viewId == R.id.number_1) {
                    passwordString = addCharToPassword("1");
                } else if (viewId == R.id.number_2) {
                    passwordString = addCharToPassword("2");
                } else if (viewId == R.id.number_3) {
                    passwordString = addCharToPassword("3");
                } else if (viewId == R.id.number_4) {
                    passwordString = addCharToPassword("4");
                } else if (viewId == R.id.number_5) {
                    passwordString = addCharToPassword("5");
                } else if (viewId == R.id.number_6) {
                    passwordString = addCharToPassword("6");
                } else if (viewId == R.id.number_7) {
                    passwordString = addCharToPassword("7");
                } else if (viewId == R.id.number_8) {
                    passwordString = addCharToPassword("8");
                } else if (viewId == R.id.number_9) {
                    passwordString = addCharToPassword("9");
                } else if (viewId == R.id.number_back) {
                    // Back on an empty entry does nothing; any other unmatched view id changes
                    // nothing but still refreshes the locks.
                    if (!passwordString.isEmpty()) {
                        passwordString = passwordString.substring(0, passwordString.length() - 1);
                    }
                }
                refreshPin(passwordString.length());

                // Example: with "123" entered, tapping 4 gives "1234", refreshPin(4) opens the
                // fourth lock, the PIN is sent and the string resets to empty while all four locks
                // stay open; the next digit makes the length 1, and refreshPin(1) closes locks two
                // to four.
                if (passwordString.length() == 4) {
                    sendPasswordToCallback(passwordString, PasswordType.FourDigitController);
                    passwordString = "";
                }
            }
        };
    }

    private void bindClickListenerToButtons() {
        // A new listener is created on every call, including each clearPassword, and replaces the
        // previous one on every button.
        mClickListener = getClickListenner();

        if (mRootView == null)
            return;

        Resources res = mRootView.getContext().getResources();
        String packageName = mRootView.getContext().getPackageName();

        // Bind 0..9 buttons
        for (int i = 0; i < 10; i++) {
            String resourceName = "number_" + i;
            // Digit buttons are found by building the id names number_0 to number_9 and resolving
            // them at run time; a digit missing from the layout is skipped.
            int buttonResourceId = res.getIdentifier(resourceName, "id", packageName);
            Button button = mRootView.findViewById(buttonResourceId);
            if (button != null) {
                button.setOnClickListener(mClickListener);
            }
        }

        // Bind back button
        {
            String resourceName = "number_back";
            int buttonResourceId = res.getIdentifier(resourceName, "id", packageName);
            ImageView backSpace = mRootView.findViewById(buttonResourceId);
            backSpace.setOnClickListener(mClickListener);
        }
    }

    private String addCharToPassword(String c) {
        // Keeps the string at four characters or fewer: at four or more it is cut to four and the
        // new digit is dropped, otherwise the digit is appended. It updates the field itself and
        // also returns it.
        if (passwordString.length() >= 4) {
            passwordString = passwordString.substring(0, 4);
        } else {
            passwordString += c;
        }
        return passwordString;
    }

    @Override
    public void clearPassword() {
        // Resets the string, reattaches the button listeners and closes any open locks through
        // refreshPin(0).
        super.clearPassword();
        bindClickListenerToButtons();
        refreshPin(0);
    }

    @Override
    public void setWaitingVisible(boolean visible) {
        // The waiting overlay is looked up once and cached; bringToFront keeps it drawn above the
        // keypad while it is visible.
        if (mWaitingView == null) {
            mWaitingView = mRootView.findViewById(R.id.WaitingView);
        }
        if (mWaitingView == null) {
            OSLog.e("PATTERN VIEW", "no waiting view");
            return;
        }
        if (visible) {
            mWaitingView.bringToFront();
            mWaitingView.setVisibility(VISIBLE);
        } else {
            mWaitingView.setVisibility(GONE);
        }
    }

    @Override
    public void animateWrongAnswer() {
        // Shakes the lock row; the entry is cleared only when the animation ends, and the listener
        // then detaches itself from the animation.
        final Animation anim = AnimationUtils.loadAnimation(OneSafe.getAppContext(), R.anim.door_shaking);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FourDigitPasswordView.this.clearPassword();
                anim.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        findViewById(R.id.locks).startAnimation(anim);
    }
}
