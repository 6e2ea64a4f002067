/*
 * Shows a pattern-lock grid inside the password view and turns each finished drawing into a digit
 * string, which is passed on with the pattern password type. The constructor inflates the layout
 * and makes this class the grid's listener, then runs the shared setup from the parent class. A
 * wrong answer shakes the passcode area, and once the shake ends both the stored password and the
 * drawn pattern are cleared. A waiting overlay can also be shown or hidden over the grid.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.OSLog;

import java.util.List;

import me.zhanghai.android.patternlock.LBPatternView;
import me.zhanghai.android.patternlock.PatternView;

/**
 * UI to enter a pattern password.
 */
public class PatternPasswordView extends PasswordView implements PatternView.OnPatternListener {
    private final String LOG_TAG = PatternPasswordView.class.getSimpleName();

    private View rootView = null;
    private View waitingView = null;
    private LBPatternView mPatternView;

    public PatternPasswordView(Context context, boolean passive) {
        super(context, passive);
        initView();
        initGeneric();
    }

    private void initView() {
        // Inflated without attaching, so it can be added next with explicit wrap-content sizing;
        // the locks area of the shared layout is then hidden for this input type.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.password_pattern, this, false);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        addView(rootView, param);
        rootView.findViewById(R.id.locks).setVisibility(View.GONE);

        initPattern();
    }

    private void initPattern() {
        mPatternView = (LBPatternView) rootView.findViewById(R.id.patternView);
        mPatternView.setInStealthMode(false);
        mPatternView.setOnPatternListener(this);
    }


    @Override
    public void onPatternStart() {
        // Each new drawing starts in the normal display mode, whatever mode the grid was last left
        // in.
        mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        String password = "";
        for (PatternView.Cell cell : pattern) {
            // Cells are numbered row by row, three per row, starting at 1: row 0 column 0 gives 1
            // and row 1 column 2 gives 3+2+1 = 6, so drawing top-left, centre, bottom-right yields
            // "159".
            password += Integer.toString(3 * cell.getRow() + cell.getColumn() + 1);
        }
        sendPasswordToCallback(password, PasswordType.PatternLockController);
    }

    @Override
    public void clearPassword() {
        super.clearPassword();
        mPatternView.clearPattern();
    }

    @Override
    public void setWaitingVisible(boolean isVisible) {
        // The overlay is looked up once and cached; if the layout has none, the call only logs.
        if (waitingView == null) {
            OSLog.e(LOG_TAG, "waiting is null");
            waitingView = rootView.findViewById(R.id.WaitingView);
        }
        if (waitingView != null) {
            if (isVisible) {
                waitingView.bringToFront();
                waitingView.setVisibility(View.VISIBLE);
            } else
                waitingView.setVisibility(View.GONE);
        } else {
            OSLog.e("PATTERN VIEW", "no waiting view");
        }
    }

    public void animateWrongAnswer() {
        final Animation anim = AnimationUtils.loadAnimation(OneSafe.getAppContext(), R.anim.door_shaking);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener detaches itself after the clear, so it runs once per shake.
                clearPassword();
                anim.setAnimationListener(null);
            }
        });

        rootView.findViewById(R.id.passcodeView).startAnimation(anim);
    }

}
