/*
 * Shows a lock-out message with a countdown number in place of password input, and can shake
 * itself when an answer is refused. Every constructor inflates the same layout and shows 15 as the
 * starting value. Callers then update the number through setTimeLeft and may swap the message
 * resource.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;

import java.util.Timer;

public class TooMuchTriesWaitPasswordView extends PasswordView {
    private View rootView = null;

    private int messageId = R.string.still_x_s;
    Timer myTimer;

    public TooMuchTriesWaitPasswordView(Context context, AttributeSet attrs, boolean passive) {
        super(context, attrs, passive);
        initView();
    }

    public TooMuchTriesWaitPasswordView(Context context, boolean passive) {
        super(context, passive);
        initView();
    }

    public TooMuchTriesWaitPasswordView(Context context, AttributeSet attrs, int defStyle, boolean passive) {
        super(context, attrs, defStyle, passive);
        initView();
    }

    public TooMuchTriesWaitPasswordView(Context context, AttributeSet attrs) {
        // Used when inflated from XML, where no passive flag is given, so it defaults to false.
        super(context, attrs, false);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.password_wait_too_much_tries, this, false);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, param);
        setTimeLeft(15);
    }

    public void setTimeLeft(int left) {
        TextView locked = findViewById(R.id.warningText);
        Resources res = getResources();
        // The message resource must be a format string taking one integer; with left = 15, the
        // number 15 is placed into it. Changing messageId alone does not redraw the text: the new
        // message appears on the next setTimeLeft call.
        String string = String.format(res.getString(messageId), left);
        locked.setText(string);
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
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
                clearPassword();
                anim.setAnimationListener(null);
            }
        });
        // Here the whole inflated layout shakes, and the password is cleared only when the shake
        // ends.
        rootView.startAnimation(anim);
    }
}
