/*
 * Recovery screen that asks a security question and sends the typed answer to
 * sendPasswordToCallback, tagged with the current passwordType, which starts as answerQuestion1.
 * setPasswordType chooses which question is being answered. For the first question it fills in
 * both the title and the question text from DefaultPasswordManager; for the second it sets only
 * the title and leaves the question to setQuestion. Views are looked up by id on each call rather
 * than cached.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.OSLog;

public class RetrievePassword extends PasswordView {
    private final String LOG_TAG = "Long Password View";
    private View rootView = null;
    private PasswordType passwordType = PasswordType.answerQuestion1;

    public RetrievePassword(Context context) {
        super(context);
        initView();
    }

    public RetrievePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RetrievePassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.password_retrieve_password_question, this, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        initClickListener();
    }

    private void initClickListener() {
        Button b = (Button) findViewById(R.id.submitButton);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Perform action on click
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The answer field is read at click time, so the text and passwordType sent are
                // those current when the button is pressed.
                TextView tv = (TextView) findViewById(R.id.answerInput);

                sendPasswordToCallback(String.valueOf(tv.getText()), passwordType);
            }
        });
    }


    @Override
    public void clearPassword() {
        super.clearPassword();
        TextView tv = (TextView) findViewById(R.id.answerInput);
        // The lookup can yield null, in which case only the superclass part of clearing runs.
        if (tv != null) {
            tv.setText("");
        }
    }

    public void setQuestion(String question) {
        TextView tvQuestion = (TextView) findViewById(R.id.retrievePasswordQuestion);
        tvQuestion.setText(question);
    }

    public PasswordType getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(PasswordType passwordType) {
        this.passwordType = passwordType;
        TextView tvTitle = (TextView) findViewById(R.id.retrievePasswordTitle);
        TextView tvQuestion = (TextView) findViewById(R.id.retrievePasswordQuestion);
        EditText tvAnswer = (EditText) findViewById(R.id.answerInput);
        if (passwordType == PasswordType.answerQuestion1) {
            tvTitle.setText(R.string.answer_this_first_question);

            // Set the first question
            try {
                // On a CryptoException the error is only logged and the question view keeps its
                // previous text.
                tvQuestion.setText(DefaultPasswordManager.getInstance().getQuestion1());
            } catch (CryptoException e) {
                OSLog.e(LOG_TAG, "cryptoException while trying to retieve the firstQuestion");
            }
        } else if (passwordType == PasswordType.answerQuestion2) {
            // No question text is set here, so the caller supplies it through setQuestion; any
            // other type changes neither title nor question.
            tvTitle.setText(R.string.answer_this_second_question);
        }

        // Focus moves to the answer field for every type.
        tvAnswer.requestFocus();
    }

}
