/*
 * Lockout notice shown after too many attempts. It inflates a warning layout and writes a
 * countdown message whose seconds come from setTimeLeft, starting at 15 with the default message
 * resource.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsanor.onesafe.R;

import java.util.Timer;

public class TooMuchTriesWaitPassword extends PasswordView {
    Timer myTimer;
    private View rootView;
    private int messageId = R.string.too_much_tries_wait_15s_and_try_again;

    public TooMuchTriesWaitPassword(Context context) {
        super(context);
        initView();
    }

    public TooMuchTriesWaitPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TooMuchTriesWaitPassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.password_wait_too_much_tries, this, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        setTimeLeft(15);
    }

    public void setTimeLeft(int timeLeft) {
        TextView tv = (TextView) findViewById(R.id.warningText);

        // The resource string is used as a format pattern with timeLeft as its argument, so
        // setTimeLeft(15) formats it with 15.
        String message = String.format(getResources().getString(messageId), timeLeft);
        tv.setText(message);
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        // Changing the message does not redraw the warning; the new resource is used from the next
        // setTimeLeft call.
        this.messageId = messageId;
    }
}
