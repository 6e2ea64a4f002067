package com.solsanor.onesafe.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PassphraseStrength;

/**
 * Strength meter under a password field (password_strength_layout): a bar and the level's name
 * in the level's colour. It watches the field it is added to as a TextWatcher and rates each new
 * text with PassphraseStrength.
 */
public class PasswordStrengthView extends LinearLayout implements TextWatcher {

    /** The highest score of PassphraseStrength. */
    private static final int MAX_SCORE = 5;

    private final ProgressBar strengthBar;
    private final TextView qualityView;

    public PasswordStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.password_strength_layout, this, true);
        strengthBar = (ProgressBar) findViewById(R.id.strength);
        strengthBar.setMax(MAX_SCORE);
        qualityView = (TextView) findViewById(R.id.quality);
        showStrength("");
    }

    /**
     * Rates the password and shows its level.
     *
     * @param password the password typed
     */
    private void showStrength(String password) {
        int color = PassphraseStrength.evaluateQuality(qualityView, password);
        qualityView.setTextColor(color);
        strengthBar.setProgress(PassphraseStrength.scorePassphrase(password));
        strengthBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showStrength(s.toString());
    }
}
