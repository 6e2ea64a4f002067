/*
 * Drives a workflow step where the user enters two secret questions with their answers. The four
 * text fields share one TextWatcher that enables the submit button only when all four are
 * non-empty. On submit, if the container's next step does not implement
 * WorkFlowStepStoringPasswordInterface, the password and questions are saved through the
 * PasswordManager on a background task, and the workflow advances only if that save succeeds.
 * Otherwise the values are handed to that next step and the workflow advances at once. The
 * password and its type come only from the setters, not from the form.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;
import com.solsanor.onesafe.workflow.WorkFlowStepStoringPasswordInterface;

public class ResetPasswordSecretQuestionViewController extends WorkFlowStepController {
    /**
     * Defaults to LongPasswordController until setPasswordType overrides it; the type travels with
     * the password to storage or to the next step.
     */
    private PasswordType passwordType = PasswordType.LongPasswordController;
    private String password;
    /**
     * question1 and answer1 are read only by updateUI, to decide whether to set the subtitle; the
     * values that are submitted always come from the edit fields.
     */
    private String question1;
    private String answer1;
    private TextWatcher textWatcher;
    private Button submitButton;
    private EditText question1View;
    private EditText answer1View;
    private EditText question2View;
    private EditText answer2View;
    /**
     * Stays null in this class, so getCustomNavigationButtons returns null and this step supplies
     * no custom navigation buttons.
     */
    private View CustomNavigationButtonView = null;

    public ResetPasswordSecretQuestionViewController(WorkFlowContainerView workFlowContainerView) {
        super(workFlowContainerView);
    }


    @Override
    public View getView() {
        if (view == null) {
            preloadView();
        }
        return super.getView();
    }

    @Override
    public void preloadView() {

        view = LayoutInflater.from(context).inflate(R.layout.workflow_init_secret_question, null, false);
        // setupViews must run before setUIListeners, because the listeners are attached to the
        // EditText and Button references that setupViews looks up.
        setupViews();
        setUIListeners();
    }

    private void setUIListeners() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit to any of the four fields, so the button follows
                // the form as the user types or deletes.
                updateButtonState();
            }
        };
        question1View.addTextChangedListener(textWatcher);
        answer1View.addTextChangedListener(textWatcher);
        question2View.addTextChangedListener(textWatcher);
        answer2View.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEverythingFilled())
                    submitClicked(view);
            }
        });
        // Sets the initial state right away, so a freshly inflated empty form starts with the
        // button disabled.
        updateButtonState();
    }


    private void updateButtonState() {
        if (!isEverythingFilled())
            submitButton.setEnabled(false);
        else
            submitButton.setEnabled(true);
    }

    public boolean isEverythingFilled() {
        // Each getter turns empty text into null, so this is true only when all four fields hold
        // at least one character; text made only of spaces still counts as filled.
        return (getQuestion1Input() != null && getAnswer1Input() != null && getQuestion2Input() != null && getAnswer2Input() != null);
    }

    public void submitClicked(final View view) {
        try {
            if (!isEverythingFilled())
                return;
            WorkFlowStepInterface nextStepInterface = workFlowContainer.getNextStep();
            // Either there is no next step or it cannot take the password data, so this step
            // stores everything itself.
            if (nextStepInterface == null || !(nextStepInterface instanceof WorkFlowStepStoringPasswordInterface)) {
                // The indicator stays visible until onPostExecute, whether the save succeeds or
                // fails.
                setProgressBarVisible(Boolean.TRUE);
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        PasswordManager passwordManager = workFlowContainer.getPasswordManager();
                        try {
                            OSLog.i(LOG_TAG, "new password is being registered");
                            // Any exception from setPassword is logged and reported as FALSE
                            // instead of being propagated.
                            passwordManager.setPassword(passwordType, password, getQuestion1Input(), getAnswer1Input(), getQuestion2Input(), getAnswer2Input());
                        } catch (Exception e) {
                            AppUtils.debugLog("\t[RPW] OOUPS CryptoException" + OSLog.getStackTraceString(e));
                            e.printStackTrace();
                            return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    }

                    @Override
                    protected void onPostExecute(Boolean saved) {
                        super.onPostExecute(saved);
                        setProgressBarVisible(Boolean.FALSE);
                        // On failure the workflow stays on this step with the fields still filled
                        // in, so the user can submit again.
                        if (Boolean.TRUE.equals(saved))
                            workFlowContainer.stepNext();
                    }
                }.execute((Void) null);
            } else {
                // The soft keyboard is hidden only on this branch, before handing off to the next
                // step; the background-save branch leaves it as it is.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                setUpPassworddataToController((WorkFlowStepStoringPasswordInterface) nextStepInterface);
                workFlowContainer.stepNext();
            }
        } catch (Exception e) {
            // Any failure while choosing or starting a branch is logged and swallowed, which
            // leaves the workflow on this step.
            AppUtils.debugLog(OSLog.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    private void setUpPassworddataToController(WorkFlowStepStoringPasswordInterface controller) {
        controller.setPasswordType(passwordType);
        controller.setPassword(password);
        controller.setQuestion1(getQuestion1Input());
        controller.setAnswer1(getAnswer1Input());
        controller.setQuestion2(getQuestion2Input());
        controller.setAnswer2(getAnswer2Input());
    }


    private void updateUI() {
        // Both question1 and answer1 must have been given through their setters; only then is the
        // subtitle set to the define_secret_questions text.
        if (question1 != null && answer1 != null) {
            TextView subtitleTextView = view.findViewById(R.id.subtitle);
            subtitleTextView.setText(R.string.define_secret_questions);
        }
    }


    private String getQuestion1Input() {
        // Empty text maps to null, so isEverythingFilled and the storage calls see a missing value
        // instead of an empty string.
        if ("".equals(question1View.getText().toString()))
            return null;
        else
            return question1View.getText().toString();
    }

    private String getAnswer1Input() {
        if ("".equals(answer1View.getText().toString()))
            return null;
        else
            return answer1View.getText().toString();
    }

    private String getQuestion2Input() {
        if ("".equals(question2View.getText().toString()))
            return null;
        else
            return question2View.getText().toString();
    }

    private String getAnswer2Input() {
        if ("".equals(answer2View.getText().toString()))
            return null;
        else
            return answer2View.getText().toString();
    }


    @Override
    public void didProgressToStep() {
        super.didProgressToStep();
        // Focus moves to the first question and the fields are then cleared, so returning to this
        // step starts from an empty form; clearing fires the TextWatcher, which disables the
        // submit button again.
        question1View.requestFocus();
        clearFields();
    }


    @Override
    public void setPasswordType(PasswordType passwordType) {
        this.passwordType = passwordType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQuestion1(String question1) {
        this.question1 = question1;
        updateUI();
    }

    public void setAnswer1(String answer1) {

        this.answer1 = answer1;
        updateUI();
    }


    @Override
    public void setupViews() {
        OSLog.e(LOG_TAG, "setting up views");

        super.setupViews();
        if (view != null) {
            question1View = (EditText) view.findViewById(R.id.question1);
            answer1View = (EditText) view.findViewById(R.id.answer1);
            question2View = (EditText) view.findViewById(R.id.question2);
            answer2View = (EditText) view.findViewById(R.id.answer2);

            setTitle(0);
            setDescription(R.string.define_secret_questions);

            ViewGroup mainContainer = ((ViewGroup) view.findViewById(R.id.mainContainer));
            mainContainer.removeView(CustomNavigationButtonView);
            submitButton = (Button) view.findViewById(R.id.submit);

            // hideShadow is inherited; when it is set, the header's elevation drops to 0, which
            // removes its shadow.
            if (hideShadow) {
                view.findViewById(R.id.header).setElevation(0);
            }
        }
    }

    private void clearFields() {
        if (question1View != null)
            question1View.setText("");
        if (question2View != null)
            question2View.setText("");
        if (answer1View != null)
            answer1View.setText("");
        if (answer2View != null)
            answer2View.setText("");
    }

    private void setProgressBarVisible(Boolean visible) {
        // Looked up on each call, and a layout without a waitingProgress view is ignored. Hiding
        // uses GONE, so the indicator also gives up its layout space.
        View waitingProgress = view.findViewById(R.id.waitingProgress);
        if (waitingProgress != null)
            waitingProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getCustomNavigationButtons() {
        OSLog.e(LOG_TAG, "getting customNavigationButton:" + CustomNavigationButtonView);
        if (!viewLoaded())
            preloadView();
        return CustomNavigationButtonView;
    }

    @Override
    public boolean canContinue() {
        // Always false, so moving forward depends on submitClicked calling stepNext.
        return false;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }
}
