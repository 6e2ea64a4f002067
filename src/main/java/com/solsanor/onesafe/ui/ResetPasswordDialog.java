/*
 * Walks the user through resetting a passcode by answering two security questions held by a
 * PasswordManager, inside a non-cancelable MaterialDialog. The currentState field drives the flow.
 * Each Next press advances it in an AsyncTask, then configureForCurrentState rebuilds the view for
 * the new state and makes the PasswordManager calls on the UI thread. The first answer goes to
 * getQuestion2 and the second to recoverPassword. A recovered password is authenticated, and the
 * next press reaches Complete, which calls the callback's onSuccess. A CryptoException from either
 * answer switches to IncorrectAnswer, after which Cancel reports onFailure. setPasswordManager
 * must be called before the dialog is created.
 */
package com.solsanor.onesafe.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.PasswordExpiredException;
import com.solsanor.onesafe.crypto.PasswordManager;

public class ResetPasswordDialog extends DialogFragment implements TextWatcher {
    private Callback callback;
    private MaterialDialog dialog;
    private View rootView;
    private View waitingView;
    private MDButton buttonNext;
    private MDButton buttonCancel;
    private TextView promptMsg;
    private ClearableEditText userInput;
    private TextView subTitle;
    /**
     * Current step of the flow; written in doInBackground and read on the UI thread afterwards.
     */
    private State currentState;
    private PasswordManager passwordManager;

    private String LOG_TAG = this.getClass().getSimpleName();

    public ResetPasswordDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //don't allow cancel event
        this.setCancelable(false);

        // The manager has to be supplied through setPasswordManager before the dialog is shown;
        // without one this throws.
        if (this.passwordManager == null) {
            throw new IllegalArgumentException("PasswordManager cannot be null");
        }
        //init initial state
        this.currentState = this.passwordManager.isPasswordRetrievable() ? State.Step1 : State.PasswordNotDefined;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        //create the root view
        rootView = getActivity().getLayoutInflater().inflate(R.layout.password_reset_dialog, null);

        builder.title(R.string.reset_your_passcode);
        builder.customView(rootView, true);

        this.subTitle = (TextView) rootView.findViewById(R.id.subTitle);
        this.promptMsg = (TextView) rootView.findViewById(R.id.promptMsg);
        this.userInput = (ClearableEditText) rootView.findViewById(R.id.userInput);
        // Text changes drive afterTextChanged, which enables Next only for a non-empty answer.
        this.userInput.getEditText().addTextChangedListener(this);
        this.userInput.getEditText().setHint(R.string.type_here_your_answer);

        this.waitingView = rootView.findViewById(R.id.waiting_panel);

        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.next);

        // Buttons are wired in the show listener. Replacing their click listeners means neither
        // button closes the dialog unless the handlers below call dismiss.
        this.dialog = builder.build();
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Clearing these window flags lets the edit text in the dialog take focus and
                // bring up the soft keyboard.
                ResetPasswordDialog.this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                buttonCancel = ((MaterialDialog) dialog).getActionButton(DialogAction.NEGATIVE);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        dismiss();
                        // Only a failed answer counts as a failure; closing at any other step,
                        // including PasswordNotDefined, reports nothing.
                        if (currentState == State.IncorrectAnswer && callback != null) {
                            callback.onFailure();
                        }
                    }
                });
                buttonNext = ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE);
                buttonNext.setEnabled(userInput.getEditText().getText().length() > 0);
                buttonNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (waitingView != null) {
                            waitingView.setVisibility(View.VISIBLE);
                        }
                        // Both buttons stay disabled while the step is processed, so a second
                        // press cannot advance the state twice; configureForCurrentState
                        // re-enables them.
                        buttonNext.setEnabled(false);
                        buttonCancel.setEnabled(false);

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // Only advances the state: Step3 to Complete is the last move, and
                                // every other state is left as it is.
                                if (currentState == State.Step1) {
                                    currentState = State.Step2;
                                } else if (currentState == State.Step2) {
                                    currentState = State.Step3;
                                } else if (currentState == State.Step3) {
                                    currentState = State.Complete;
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // Complete needs no view: success is reported and the dialog
                                // closes.
                                if (currentState == State.Complete) {
                                    onSuccess();
                                    dismiss();
                                } else {
                                    configureForCurrentState();
                                    if (waitingView != null) {
                                        waitingView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }.execute((Void) null);
                    }
                });

                // Applies the initial state once the buttons have been fetched, since
                // configureForCurrentState uses them.
                configureForCurrentState();
            }
        });
        return this.dialog;
    }

    private void configureForCurrentState() {
        // Everything is disabled while the state is applied and re-enabled at the end, after any
        // nested call has run.
        this.buttonNext.setEnabled(false);
        this.buttonCancel.setEnabled(false);
        this.userInput.setEnabled(false);

        if (this.currentState.description > 0) {
            this.subTitle.setText(this.currentState.description);
            this.subTitle.setVisibility(View.VISIBLE);
        } else {
            this.subTitle.setText("");
            this.subTitle.setVisibility(View.GONE);
        }

        switch (this.currentState) {
            case Step1:
                try {
                    // If the first question cannot be read, the prompt keeps its previous text and
                    // the flow continues.
                    String str = passwordManager.getQuestion1();
                    this.promptMsg.setText(str);
                } catch (CryptoException e) {
                }

                showKeyboard();
                break;

            case Step2:
                try {
                    // The typed text is the answer to question 1; a wrong answer raises
                    // CryptoException, which switches to IncorrectAnswer and reconfigures
                    // recursively for the error view.
                    String str = passwordManager.getQuestion2(userInput.getText().toString());
                    this.promptMsg.setText(str);

                    //clear the reply field for the next step
                    this.userInput.getEditText().setText("");
                } catch (CryptoException e) {
                    this.currentState = State.IncorrectAnswer;
                    configureForCurrentState();
                }

                showKeyboard();
                break;

            case Step3:
                try {
                    // The typed text is the answer to question 2, from which the passcode is
                    // recovered.
                    String password = passwordManager.recoverPassword(userInput.getText().toString());

                    //authenticate for further steps
                    try {
                        // PasswordExpiredException is ignored so an expired passcode does not stop
                        // the reset.
                        passwordManager.authenticate(password, false);
                    } catch (PasswordExpiredException ignored) {

                    }

                    //at this step, nothing has to be displayed
                    this.userInput.setVisibility(View.GONE);
                    this.promptMsg.setVisibility(View.GONE);

                    // Next stays usable with the input hidden, and the following press moves to
                    // Complete.
                    this.buttonNext.setEnabled(true);
                } catch (CryptoException e) {
                    this.currentState = State.IncorrectAnswer;
                    configureForCurrentState();
                }

                hideKeyboard();
                break;

            case PasswordNotDefined:
            case IncorrectAnswer:
                this.userInput.setVisibility(View.GONE);
                this.promptMsg.setVisibility(View.GONE);
                this.subTitle.setText(this.currentState.description);
                // Hiding Next and relabeling Cancel as OK leaves only the close button, whose
                // handler reports onFailure for IncorrectAnswer.
                this.buttonNext.setVisibility(View.GONE);
                this.buttonCancel.setText(R.string.ok);
                break;

            // Complete and any other state just hide the input and show their description.
            default:
                this.userInput.setVisibility(View.GONE);
                this.promptMsg.setVisibility(View.GONE);

                if (this.currentState.description > 0) {
                    this.subTitle.setText(this.currentState.description);
                }

                break;
        }

        this.buttonCancel.setEnabled(true);
        // Next needs an answer while the answer field shows
        this.buttonNext.setEnabled(this.userInput.getVisibility() != View.VISIBLE || this.userInput.getEditText().length() > 0);
        this.userInput.setEnabled(true);
    }

    /**
     * Forces the soft keyboard open through the owner activity's input method service.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) dialog.getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    /**
     * Hides the keyboard for the window holding the answer field.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) dialog.getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
    }

    private void onSuccess() {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void dismiss() {
        if (waitingView != null)
            this.waitingView.setVisibility(View.INVISIBLE);

        super.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Looks the button up through the dialog rather than buttonNext, which stays null until
        // onShow; Step2 clearing the field runs this and disables Next.
        this.dialog.getActionButton(DialogAction.POSITIVE).setEnabled(s.length() > 0);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public PasswordManager getPasswordManager() {
        return passwordManager;
    }

    public void setPasswordManager(PasswordManager passwordManager) {
        this.passwordManager = passwordManager;
    }

    /**
     * onSuccess fires when the flow reaches Complete; onFailure fires only when the user closes
     * the dialog after an incorrect answer.
     */
    public interface Callback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Each state carries the string resource shown as the dialog subtitle while it is current.
     */
    enum State {
        PasswordNotDefined(R.string.sorry_no_security_questions_have_been_set_up_you_cannot_reset_your_password),
        Step1(R.string.first_secret_question),
        Step2(R.string.second_secret_question),
        Step3(R.string.you_replied_correctly_to_the_security_questions_you_will_now_be_able_to_reset_your_passcode),
        Complete(R.string.reset_your_passcode),
        IncorrectAnswer(R.string.reset_passcode_incorrect);

        private int description;

        private State(int id) {
            description = id;
        }
    }
}
