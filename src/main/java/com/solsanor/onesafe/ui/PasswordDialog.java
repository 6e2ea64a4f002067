/*
 * Modal dialog that asks for a key, optionally with a confirmation field and a live strength
 * meter, and hands the entered text to a listener. The setters work only if called before the
 * dialog is created, because onCreateDialog reads titleId, descriptionId, positiveButtonTitle,
 * showConfirm and showPasswordStrength once while building it; key is applied later, on each show.
 * The positive button's real handler is attached in the OnShowListener: it checks the input, locks
 * the dialog and shows a waiting panel, then calls the confirm listener. Nothing in that path
 * dismisses the dialog, so the caller closes it with dismiss.
 */
package com.solsanor.onesafe.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.StringUtils;

/**
 * A dialog with a password field and two buttons.
 * It implements a listener for the 'Next' click, letting you define an action to perform when the user presses the button.
 */
public class PasswordDialog extends DialogFragment implements TextWatcher {

    /**
     * Each is a wrapper around an inner EditText, reached through getEditText, which is where
     * input type, hint and listeners are set.
     */
    private ClearableEditText passwordView, passwordConfirmView;
    private MaterialDialog materialDialog;
    /**
     * Optional text put into the password field each time the dialog is shown.
     */
    private String key;
    private MDButton buttonNext;
    private MDButton buttonCancel;
    private int positiveButtonTitle = R.string.ok;
    private int titleId = R.string.enter_a_key;
    /**
     * Zero means no description; only a positive id is set on the description view.
     */
    private int descriptionId = 0;
    private View rootView;

    /**
     * Listener interface for the 'Next' button click.
     * Implements this interface to perform actions on 'Next' button click.
     */
    public interface OnConfirmClickListener {
        public void onConfirmClick(String password);
    }

    /**
     * Listener interface for the 'Cancel' button click.
     * Implements this interface to perform actions on 'Cancel' button click.
     */
    public interface OnCancelClickListener {
        public void onCancelClick();
    }

    private boolean showPasswordStrength;
    private boolean showConfirm;

    /**
     * Non-cancelable, so a back press or an outside touch cannot close the dialog; only the
     * buttons or dismiss do.
     */
    public PasswordDialog() {
        setCancelable(false);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // inflate the layout
        rootView = getActivity().getLayoutInflater().inflate(R.layout.password_dialog, null);

        // setup title
        builder.title(titleId);
        builder.customView(rootView, false);
        builder.cancelable(false);
        if (descriptionId > 0) {
            ((TextView) rootView.findViewById(R.id.description)).setText(descriptionId);
        }
        // setup the password input
        passwordView = (ClearableEditText) rootView.findViewById(R.id.password);
        // The text class with the password variation, plus the password transformation method,
        // masks the characters; the confirm field repeats the same pair.
        passwordView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordView.getEditText().addTextChangedListener(this);
        passwordView.getEditText().setHint(R.string.enter_key);

        passwordConfirmView = (ClearableEditText) rootView.findViewById(R.id.passwordConfirm);
        passwordConfirmView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmView.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordConfirmView.getEditText().addTextChangedListener(this);
        passwordConfirmView.getEditText().setHint(R.string.confirm);

        // The confirm field is always created and wired, only hidden when showConfirm is false;
        // its text is read on confirm but compared only when it is shown.
        passwordConfirmView.setVisibility(showConfirm ? View.VISIBLE : View.GONE);

        PasswordStrengthView passwordStrengthView = rootView.findViewById(R.id.passwordStrength);
        // The meter watches only the main field, so it follows the key and not the confirmation.
        passwordView.getEditText().addTextChangedListener(passwordStrengthView);
        passwordStrengthView.setVisibility(showPasswordStrength ? View.VISIBLE : View.GONE);

        // setup the cancel button
        builder.negativeText(R.string.cancel);
        // Cancel dismisses first and then notifies the listener, if one is set.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dismiss();
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancelClick();
                }
            }
        });

        // setup the ok button
        builder.positiveText(positiveButtonTitle);

        // the actual click handling is set in the onShow listener
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            }
        });

        materialDialog = builder.build();

        // show the software keyboard when the dialog is displayed
        materialDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The action buttons are fetched here, once the dialog is shown. Setting a new click
        // listener on the positive button replaces the handling the builder attached, which is why
        // the builder's onPositive callback does nothing.
        materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                buttonCancel = materialDialog.getActionButton(DialogAction.NEGATIVE);
                buttonNext = materialDialog.getActionButton(DialogAction.POSITIVE);
                buttonNext.setClickable(true);

                buttonNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty field only moves focus to itself, with no message; the confirm
                        // field is checked only when it is shown.
                        if (passwordView.getText().length() <= 0) {
                            passwordView.requestFocus();
                            return;
                        } else if (showConfirm && passwordConfirmView.getText().length() <= 0) {
                            passwordConfirmView.requestFocus();
                            return;
                        }

                        String passwordString = passwordView.getEditText().getText().toString();
                        String passwordConfirm = passwordConfirmView.getEditText().getText().toString();

                        boolean errorCondition = false;

                        // With confirmation shown, both texts must pass StringUtils.hasText and be
                        // equal. For example, "abc" and "abd" clear both fields, refocus the first
                        // and show a toast.
                        if (showConfirm) {
                            if (!StringUtils.hasText(passwordString)
                                    || !StringUtils.hasText(passwordConfirm)
                                    || !passwordString.equals(passwordConfirm)) {
                                // password and confirm are different
                                errorCondition = true;
                            }
                        } else {
                            if (!StringUtils.hasText(passwordString)) {
                                errorCondition = true;
                            }
                        }

                        if (errorCondition) {
                            passwordView.getEditText().setText("");
                            passwordConfirmView.getEditText().setText("");
                            passwordView.requestFocus();
                            Toast.makeText(getActivity(), "wrong confirm", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // From here the dialog is locked: the keyboard is hidden, both buttons are
                        // unclickable and the password field is disabled, so the key cannot be
                        // submitted twice while the listener works.
                        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        buttonNext.setClickable(false);
                        buttonCancel.setClickable(false);
                        passwordView.setEnabled(false);
                        // The waiting panel may be absent from the layout, hence the null check.
                        View waitingView = rootView.findViewById(R.id.waiting_panel);
                        if(waitingView != null) {
                            waitingView.setVisibility(View.VISIBLE);
                        }
                        // The confirm listener runs last, after the lock, and the dialog stays
                        // open; the listener or caller must call dismiss to close it.
                        if (onConfirmClickListener != null) {
                            onConfirmClickListener.onConfirmClick(String.valueOf(passwordView.getText()));
                        }
                    }
                });

                // Runs on every show, after the button is wired; setText also fires the text
                // watchers, so the strength meter rates the prefilled key.
                if (key != null){
                    passwordView.getEditText().setText(key);
                }
            }
        });
        return materialDialog;
    }

    @Override
    public void dismiss() {
        if (rootView != null) {
            View waitingView = rootView.findViewById(R.id.waiting_panel);
            if (waitingView != null) {
                waitingView.setVisibility(View.INVISIBLE);
            }
            passwordView.setEnabled(true);
            buttonNext.setEnabled(true);
            buttonCancel.setEnabled(true);

            materialDialog.dismiss();
        }
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public boolean isShowPasswordStrength() {
        return showPasswordStrength;
    }

    public void setShowPasswordStrength(boolean showPasswordStrength) {
        this.showPasswordStrength = showPasswordStrength;
    }

    public int getPositiveButtonTitle() {
        return positiveButtonTitle;
    }

    public void setPositiveButtonTitle(int positiveButtonTitle) {
        this.positiveButtonTitle = positiveButtonTitle;
    }


    /**
     * Reads the inner EditText, so it works only after onCreateDialog has run.
     */
    public String getPassword() {
        return passwordView.getEditText().getText().toString();
    }


    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public int getDescriptionId() {
        return descriptionId;
    }

    public void setDescriptionId(int descriptionId) {
        this.descriptionId = descriptionId;
    }

    public boolean isShowConfirm() {
        return showConfirm;
    }

    public void setShowConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
