/*
 * Shows a dialog that generates a random password with a PassphraseGenerator and lets the user
 * tune its length with a slider and its character classes with four checkboxes. Settings are read
 * from the default shared preferences when the dialog is built and written back in onPause.
 * Digits-only mode differs: it hides the checkboxes, reads only the stored length and stores
 * nothing. The checkBoxes map holds only the checked classes, and genPassword splits the length
 * across them before each generation. Every slider move or checkbox toggle regenerates the
 * password and retints the slider by strength, and OK hands the shown text to the confirm
 * listener. The setters take effect only when called before the dialog is created.
 */
package com.solsanor.onesafe.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PassphraseGenerator;
import com.solsanor.onesafe.crypto.PassphraseStrength;
import com.solsanor.onesafe.utils.AppUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class PasswordGeneratorView extends DialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final int DEFAULT_MIN_PASSWORD_LENGTH = 5;
    private static final int SLIDER_MAX_VALUE = 20;
    private View rootView;
    /**
     * Slider offset: progress 0 maps to this length, so with the defaults 5 and 20 the slider runs
     * 0..15 and a stored length of 12 sits at progress 7.
     */
    private int minPasswordLength = DEFAULT_MIN_PASSWORD_LENGTH;
    private int maxPasswordLength = SLIDER_MAX_VALUE;
    private TextView passwordView;
    private TextView qualityView;
    private PassphraseGenerator generator;
    private SeekBar slider;
    private PasswordDialog.OnConfirmClickListener onConfirmClickListener;
    private int positiveButtonTitle = R.string.ok;
    /**
     * Holds only the currently checked class checkboxes, keyed by the enum parsed from each box's
     * tag; its size is the divisor in genPassword and decides in enableCheckBoxes whether the
     * boxes may be unchecked.
     */
    private Map<CheckBoxTag, CheckBox> checkBoxes = new LinkedHashMap<>();
    private boolean digitsOnly;

    public PasswordGeneratorView() {
    }

    /**
     * Constant names must equal the tag strings set on the checkbox views, since
     * CheckBoxTag.valueOf parses those tags and throws IllegalArgumentException on any other text.
     */
    public enum CheckBoxTag {
        CheckboxUpper,
        CheckboxLower,
        CheckboxDigits,
        CheckboxSpecial
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        //create the root view
        this.rootView = getActivity().getLayoutInflater().inflate(R.layout.password_gen, null);
        this.passwordView = (TextView) this.rootView.findViewById(R.id.password);
        this.qualityView = (TextView) this.rootView.findViewById(R.id.quality);

        builder.title(R.string.protect_your_data_with_a_strong_password);
        builder.customView(this.rootView, true);

        builder.negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AppUtils.showInputMethod(dialog.getView());
                        dismiss();
                    }
                });
        builder.positiveText(this.positiveButtonTitle).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // OK passes whatever password text is currently displayed; with no listener set it
                // just closes.
                if (onConfirmClickListener != null)
                    onConfirmClickListener.onConfirmClick(String.valueOf(passwordView.getText()));
                dismiss();
            }
        });

        // Must run after the root view is inflated because it looks up and fills the checkbox
        // views, and before the slider setup, which reads the generator's length.
        initPasswordGenerator();

        this.slider = (SeekBar) this.rootView.findViewById(R.id.slider);
        // The slider only covers the span between the bounds, e.g. min 5 and max 20 give a max of
        // 15, and length 12 gives progress 7.
        this.slider.setMax(this.maxPasswordLength - this.minPasswordLength);
        this.slider.setProgress(this.generator.getLength() - this.minPasswordLength);
        // The listener is attached only after the initial progress is set, so setup triggers no
        // extra generation.
        this.slider.setOnSeekBarChangeListener(this);

        // Runs after the slider is assigned because setQuality tints it.
        genPassword();
        return builder.build();
    }

    /**
     * Checks or clears the box and adds it to checkBoxes only when checked; the change listener is
     * attached after setChecked, so this initial state does not run onCheckedChanged.
     */
    private void initCheckBox(int id, boolean checked) {
        final CheckBox cb = this.rootView.findViewById(id);
        cb.setChecked(checked);
        if (cb.isChecked()) {
            this.checkBoxes.put(CheckBoxTag.valueOf(String.valueOf(cb.getTag())), cb);
        }
        cb.setOnCheckedChangeListener(PasswordGeneratorView.this);
    }

    /**
     * init the password generator object
     */
    private void initPasswordGenerator() {

        this.generator = new PassphraseGenerator();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());

        // Digits-only: every character must be a digit, by setting the minimum digit count to the
        // full length and the other minimums to zero.
        if (this.digitsOnly) {
            rootView.findViewById(R.id.checkboxLayout1).setVisibility(View.GONE);
            rootView.findViewById(R.id.checkboxLayout2).setVisibility(View.GONE);

            this.generator.setLength(prefs.getInt("com.solsanor.onesafe.preferences.password-gen.lenth", 12));
            this.generator.setMinDigitCount(this.generator.getLength());
            this.generator.setMinLowercaseCount(0);
            this.generator.setMinUppercaseCount(0);
            this.generator.setMinSpecialCharCount(0);
        } else {


            //read stored values
            this.generator.setMinUppercaseCount(prefs.getInt("com.solsanor.onesafe.preferences.password-gen.min-uppercase", 3));
            this.generator.setMinLowercaseCount(prefs.getInt("com.solsanor.onesafe.preferences.password-gen.min-lowercase", 3));
            this.generator.setMinDigitCount(prefs.getInt("com.solsanor.onesafe.preferences.password-gen.min-digits", 3));
            this.generator.setMinSpecialCharCount(prefs.getInt("com.solsanor.onesafe.preferences.password-gen.min-special-chars", 3));

            // Per-class minimums default to 3 and the length to 12 when nothing is stored; each
            // checkbox then starts from the generator's matching is-query.
            this.generator.setLength(prefs.getInt("com.solsanor.onesafe.preferences.password-gen.lenth", 12));


            //init checkboxes
            initCheckBox(R.id.checkboxUpper, this.generator.isUppercase());
            initCheckBox(R.id.checkboxLower, this.generator.isLowercase());
            initCheckBox(R.id.checkboxDigits, this.generator.isDigits());
            initCheckBox(R.id.checkboxSpecial, this.generator.isSpecialChars());
        }

        // In digits-only mode the map is empty, so this does nothing.
        enableCheckBoxes();

    }

    /**
     * generate password and update the view
     */
    private void genPassword() {
        if (this.digitsOnly) {
            // The length may have changed through the slider, so the digit minimum is reset to it
            // on every generation.
            this.generator.setMinDigitCount(this.generator.getLength());
        } else {
            // Integer division spreads the length over the checked classes, e.g. length 12 with
            // three boxes gives 4 each, and length 13 with two gives 6 each, leaving one character
            // free. At least one box must be in the map, which enableCheckBoxes keeps by disabling
            // a lone checked box.
            int defaultMinLength = this.generator.getLength() / this.checkBoxes.size();

            // Only checked classes are updated; unchecked ones keep the zero that onCheckedChanged
            // set.
            for (CheckBoxTag tag : this.checkBoxes.keySet()) {
                switch (tag) {
                    case CheckboxDigits:
                        this.generator.setMinDigitCount(defaultMinLength);
                        break;
                    case CheckboxLower:
                        this.generator.setMinLowercaseCount(defaultMinLength);
                        break;
                    case CheckboxSpecial:
                        this.generator.setMinSpecialCharCount(defaultMinLength);
                        break;
                    case CheckboxUpper:
                        this.generator.setMinUppercaseCount(defaultMinLength);
                        break;
                }
            }
        }

        final String password = this.generator.generate();
        this.passwordView.setText(password);

        //display quality
        final int quality = PassphraseStrength.evaluateQuality(qualityView, password);
        setQuality(quality);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is an offset from the minimum, e.g. progress 0 gives length 5 with the default
        // minimum.
        this.generator.setLength(progress + this.minPasswordLength);
        genPassword();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        genPassword();
    }

    /**
     * Tints both the track and the thumb with the given color, using SRC_IN so the color replaces
     * their own.
     */
    private void setQuality(final int color) {
        this.slider.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        this.slider.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        final int id = buttonView.getId();

        // Any id other than the first three is treated as the special-characters box. The 1 or 0
        // written here switches the class on or off; for a checked class genPassword then replaces
        // it with its share of the length.
        if (id == R.id.checkboxUpper) {
            this.generator.setMinUppercaseCount(isChecked ? 1 : 0);
        } else if (id == R.id.checkboxLower) {
            this.generator.setMinLowercaseCount(isChecked ? 1 : 0);
        } else if (id == R.id.checkboxDigits) {
            this.generator.setMinDigitCount(isChecked ? 1 : 0);
        } else {
            this.generator.setMinSpecialCharCount(isChecked ? 1 : 0);
        }

        // Keeps the map in step with the checked boxes; re-checking a tag already listed leaves
        // the map unchanged.
        CheckBoxTag tag = CheckBoxTag.valueOf(String.valueOf(buttonView.getTag()));
        if (!isChecked) {
            this.checkBoxes.remove(tag);
        } else if (!this.checkBoxes.containsKey(tag)) {
            this.checkBoxes.put(tag, (CheckBox) buttonView);
        }

        enableCheckBoxes();

        genPassword();
    }

    private void enableCheckBoxes() {
        // Only checked boxes are touched: they are enabled while two or more are checked, and the
        // last remaining one is disabled so the user cannot leave no class selected.
        for (Map.Entry<CheckBoxTag, CheckBox> entry : this.checkBoxes.entrySet()) {
            entry.getValue().setEnabled(this.checkBoxes.size() > 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Digits-only settings are never saved, so they do not overwrite the per-class counts
        // stored for normal mode.
        if (!this.digitsOnly) {
            //store to the preferences
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).edit();
            editor.putInt("com.solsanor.onesafe.preferences.password-gen.min-uppercase", this.generator.getMinUppercaseCount());
            editor.putInt("com.solsanor.onesafe.preferences.password-gen.min-lowercase", this.generator.getMinLowercaseCount());
            editor.putInt("com.solsanor.onesafe.preferences.password-gen.min-digits", this.generator.getMinDigitCount());
            editor.putInt("com.solsanor.onesafe.preferences.password-gen.min-special-chars", this.generator.getMinSpecialCharCount());
            editor.putInt("com.solsanor.onesafe.preferences.password-gen.lenth", this.generator.getLength());
            // commit writes the preferences synchronously before returning.
            editor.commit();
        }
    }

    public void setOnConfirmClickListener(PasswordDialog.OnConfirmClickListener l) {
        this.onConfirmClickListener = l;
    }

    public int getDefaultMinPasswordLength() {
        return minPasswordLength;
    }

    /**
     * Read in onCreateDialog for the slider range and in onProgressChanged for the length; set it
     * before the dialog is created so both agree.
     */
    public void setDefaultMinPasswordLength(int minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public boolean isDigitsOnly() {
        return this.digitsOnly;
    }

    public void setDigitsOnly(boolean digitsOnly) {
        this.digitsOnly = digitsOnly;
    }

    public int getMaxPasswordLength() {
        return maxPasswordLength;
    }

    /**
     * Only read when the dialog is built, as the slider's upper bound.
     */
    public void setMaxPasswordLength(int maxPasswordLength) {
        this.maxPasswordLength = maxPasswordLength;
    }

    public int getPositiveButtonTitle() {
        return this.positiveButtonTitle;
    }

    /**
     * String resource id for the OK button; takes effect only if set before onCreateDialog.
     */
    public void setPositiveButtonTitle(int title) {
        this.positiveButtonTitle = title;
    }
}
