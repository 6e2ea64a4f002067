/*
 * Checks a password for an item, a category or a device, acting as PasswordManager and end
 * listener of a WorkFlowContainerView. onStart inflates the views; onResume, which runs after it,
 * reads the ids from the intent, loads the item or category and installs the steps. The container
 * calls setPassword to verify the entry, and when it finishes, workFlowDidFinishedWithNextClicked
 * returns the ids to the caller. Failures lower tentativeRemain, and onExcessiveAttempts swaps the
 * workflow for a 15 second countdown after which reset restores it.
 */
package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.crypto.AuthenticationListener;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.KeyManager;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.crypto.PasswordExpiredException;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.TooMuchTriesWaitPasswordView;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowContainerViewListener;
import com.solsanor.onesafe.workflow.WorkFlowStepInterface;
import com.solsanor.onesafe.workflow.viewcontrollers.ChoosePasswordTypeViewController;
import com.solsanor.onesafe.workflow.viewcontrollers.EnterPasswordForDeviceKeyViewController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImportItemKeyWorkflowActivity extends LBActivity implements
        WorkFlowContainerViewListener, PasswordManager, AuthenticationListener {

    private static final long serialVersionUID = -6125674954941650088L;

    private List<WorkFlowStepInterface> workFlowStepList;

    private WorkFlowContainerView workflowContainer;

    /**
     * onResume loads either an item or a category, never both, and that choice decides where
     * setPassword checks the password. deviceId is used only when neither is set.
     */
    private Item item;
    private Category category;
    private String deviceId;

    private KeyManager keyManager;

    /**
     * Read from the intent's password-type extra, and replaced by the category's own type when a
     * category is loaded.
     */
    private PasswordType passwordType;

    //------------
    // Waiting Timer
    //------------
    private TooMuchTriesWaitPasswordView waitingPasscode;
    /**
     * waitTimer ticks once a second during a lock, and timeLock is the wall-clock millisecond at
     * which the lock ends. tentativeRemain starts at 2 and reset sets it back to 2.
     */
    private Timer waitTimer;
    private long timeLock;
    private int tentativeRemain = 2;

    /**
     * Runs on the UI thread. The seconds shown are rounded up with +1: with 14500 ms left,
     * 14500/1000 is 14, so the view shows 15. Once timeLock has passed, the timer is cancelled and
     * initWaitingView calls reset.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // Update the countdown
            if (waitingPasscode != null) {
                final long dateNow = new Date().getTime();
                waitingPasscode.setTimeLeft((int) (((timeLock - dateNow) / 1000) + 1));

                if (timeLock - dateNow < 0) {
                    waitTimer.cancel();
                    initWaitingView();
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // The layout is set on every start, so the view fields are reassigned before onResume uses
        // them.
        this.setContentView(R.layout.import_device_key_workflow);
        workflowContainer = this.findViewById(R.id.workflowcontainer);
        workFlowStepList = null;
        workflowContainer.setNavigationButtonVisible(false);
        ((View) workflowContainer.getParent()).setBackgroundColor(Color.WHITE);
        //-------------
        // waiting Controller
        //-------------
        waitingPasscode = this.findViewById(R.id.waitingView);
        waitingPasscode.setMessageId(R.string.still_x_s);
    }

    @Override
    public void workFlowDidFinishedWithNextClicked(final WorkFlowContainerView container) {

        // end activity
        final Intent i = new Intent();
        if (item != null) {
            // The extras use the same keys onResume reads, and only the values that are set are
            // added.
            i.putExtra("com.solsanor.onesafe.entity.id", item.getId());
        }
        if (category != null) {
            i.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
        }
        if (deviceId != null) {
            i.putExtra("com.solsanor.onesafe.persistence.device.id", deviceId);
        }
        setResult(RESULT_OK, i);
        finish();


    }

   @Override
    protected void onResume() {
       super.onResume();

       final long entityId = getIntent().getLongExtra("com.solsanor.onesafe.entity.id", -1L);
       final long categoryId = getIntent().getLongExtra("com.solsanor.onesafe.persistence.category.id", -1L);

       deviceId = getIntent().getStringExtra("com.solsanor.onesafe.persistence.device.id");

       String passwordTypeStr = getIntent().getStringExtra("com.solsanor.onesafe.password-type");
       passwordType = PasswordType.findByTranslation(passwordTypeStr);

       // If there is no entity id but there is a category id, the category is loaded and its
       // password type wins. In every other case an item is loaded with entityId.
       if (entityId == -1L && categoryId != -1L) {
           category = PersistenceManager.getInstance(getPersistenceContext()).loadCategory(categoryId);
           this.passwordType = category.getPasswordType();
       } else {
           item = PersistenceManager.getInstance(getPersistenceContext()).loadItem(entityId);

       }

        // The steps are built only after item and category are loaded, because getPasswordWorkflow
        // uses item to choose how many steps there are.
        keyManager = KeyManagerFactory.getInstance(getPersistenceContext());
        workflowContainer.setPasswordManager(this);
        workflowContainer.setEndListener(this);

        workflowContainer.setWorkFlowSteps(getPasswordWorkflow());
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isHomeButtonEnabled() {
        return true;
    }

    @Override
    protected Drawable getActionBarIcon() {
        return null;
    }

    @Override
    public String getActionBarText() {
        return getString(R.string.authenticate);
    }

    /**
     * Builds the steps once per start and keeps them. With an item the list is the password-type choice
     * followed by the entry step; otherwise it holds only the entry step. A known passwordType
     * goes to both the entry step and the container, and titles are reset on every call.
     */
    private List<WorkFlowStepInterface> getPasswordWorkflow() {

        if (workFlowStepList == null) {
            workFlowStepList = new ArrayList<>();

            WorkFlowStepInterface addPasswordStep = new ChoosePasswordTypeViewController(workflowContainer);
            WorkFlowStepInterface addPasswordStepNewKey = new EnterPasswordForDeviceKeyViewController(null, workflowContainer, this);
            if (passwordType != null) {
                addPasswordStepNewKey.setPasswordType(passwordType);
                workflowContainer.setPasswordType(passwordType);
            }
            //----------------
            // Authenticate step
            //----------------
            if (item != null) {
                workFlowStepList.add(addPasswordStep);
            }
            workFlowStepList.add(addPasswordStepNewKey);
        }

        resetPasswordWorkflow();

        return workFlowStepList;
    }

    /**
     * The entry step sits at index 1 when an item exists and at index 0 otherwise, matching the
     * build order in getPasswordWorkflow.
     */
    private void resetPasswordWorkflow() {

        if (item != null) {
            WorkFlowStepInterface step;

            //-------------
            //Authentication Step
            //-------------
            step = workFlowStepList.get(0);
            step.forceStepTitleTo("");

            step.setTitle(R.string.authentication_required);
            step.setDescription(R.string.authentication_required);

        }

        //----------------
        // New key Step
        //----------------
        WorkFlowStepInterface step = workFlowStepList.get(item != null ? 1 : 0);
        step.forceStepTitleTo("");

        step.setDescription(0);
        step.setTitle(0);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        return false;
    }


    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the first step. From a later step it rewinds through
        // reset, which also restores the attempt count; during the countdown it leaves.
        if (workflowContainer.isAtFirstStep() || workflowContainer.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            reset();
        }
    }

    //------------------
    // PasswordManager
    //------------------

    @Override
    public PasswordType getPasswordType() {
        return passwordType;
    }

    /**
     * A password counts as rejected when keyManager.getKey throws for the item's encrypt device,
     * or for deviceId when there is no item; a category checks the password itself.
     * InvalidPasswordException or PasswordExpiredException lowers tentativeRemain by one and is
     * rethrown as InvalidPasswordException. Other exceptions pass through without changing the
     * count.
     */
    @Override
    public void setPassword(final PasswordType type, final String password) throws CryptoException {
        OSLog.d(LOG_TAG, "setPassword");

        // Verify the password against the device key
        try {
            if (item != null) {
                // For TriPinViewController the value holds comma-separated candidates, tried in
                // order until one yields a key. For example, "1234,5678" is accepted if either
                // part works. Any exception from one part just moves on to the next, and only when
                // every part fails is InvalidPasswordException thrown.
                if (type == PasswordType.TriPinViewController) {
                    boolean accepted = false;
                    for (final String subPass : Arrays.asList(password.split(","))) {
                        try {
                            keyManager.getKey(item.getEncryptDevice(), StringUtils.getBytes(subPass), type);
                            accepted = true;
                            break;
                        } catch (final Exception e) {
                            //continue
                        }
                    }
                    if (!accepted) {
                        //throw back, exception
                        throw new InvalidPasswordException();
                    }
                } else {
                    keyManager.getKey(item.getEncryptDevice(), StringUtils.getBytes(password), type);
                }
            } else if (category != null) {
                category.authenticate(password);
            } else {
                // The same comma-separated trial as above, checked against deviceId.
                if (type == PasswordType.TriPinViewController) {
                    boolean accepted = false;
                    for (final String subPass : Arrays.asList(password.split(","))) {
                        try {
                            keyManager.getKey(deviceId, StringUtils.getBytes(subPass), type);
                            accepted = true;
                            break;
                        } catch (final Exception e) {
                            //continue
                        }
                    }

                    if (!accepted) {
                        //throw back, exception
                        throw new InvalidPasswordException();
                    }
                } else {
                    keyManager.getKey(deviceId, StringUtils.getBytes(password), type);
                }
            }

        } catch (PasswordExpiredException | InvalidPasswordException e) {
            tentativeRemain--;
            throw new InvalidPasswordException();
        }
    }

    /**
     * This screen offers no security questions or recovery. These getters return null, and the
     * six-argument setPassword only logs.
     */
    @Override
    public String getQuestion1() throws CryptoException {
        return null;
    }

    @Override
    public String getQuestion2(final String answer1) throws CryptoException {
        return null;
    }

    @Override
    public void setPassword(final PasswordType type, final String password, final String question1,
                            final String answer1, final String question2, final String answer2) throws
            CryptoException {
        OSLog.d(LOG_TAG, "setPassword with questions : NOT SUPPORTED!");
    }

    @Override
    public String recoverPassword(final String answer) throws CryptoException {
        return null;
    }

    //-----------------
    // AuthenticationListener
    //-----------------

    @Override
    public void authenticate(final String password) throws InvalidPasswordException, PasswordExpiredException {
        // Verification happens in setPassword, and both authenticate overloads only log.
        OSLog.d(LOG_TAG, "authenticate");
    }

    @Override
    public void authenticate(final String password, final boolean lockIfFail) throws InvalidPasswordException,
            PasswordExpiredException {
        OSLog.d(LOG_TAG, "authenticate - blockIfTooMuch:[{0}]", lockIfFail);
    }

    /**
     * These fixed answers report that a password is set, never expires, cannot be retrieved and is
     * not yet authenticated.
     */
    @Override
    public boolean isPasswordExpired() {
        return false;
    }

    @Override
    public boolean isPasswordRetrievable() {
        return false;
    }

    @Override
    public boolean isAuthenticated() {
        OSLog.d(LOG_TAG, "isAuthenticated");
        return false;
    }

    @Override
    public boolean isPasswordSet() {
        return true;
    }

    @Override
    public int getTentativeRemain() {
        OSLog.d(LOG_TAG, "getTentativeRemain");
        return tentativeRemain;
    }

    @Override
    public void unload() {

    }

    /**
     * Rewinds the container one step at a time to the first step, resets titles and restores two
     * attempts. If the countdown had hidden the workflow, it swaps the two views back.
     */
    @Override
    public void reset() {
        OSLog.d(LOG_TAG, "reset");

        while (!workflowContainer.isAtFirstStep()) {
            workflowContainer.stepBack();
        }
        resetPasswordWorkflow();
        tentativeRemain = 2;

        if (workflowContainer.getVisibility() == View.GONE) {
            waitingPasscode.setVisibility(View.GONE);
            workflowContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(final int tentativeRemain) {
        // The count passed in is not used; the field is lowered by one, apart from the decrement
        // in setPassword.
        --this.tentativeRemain;
        OSLog.e(LOG_TAG, "onFailure - tentativeRemain:[{0}]", this.tentativeRemain);
    }

    @Override
    public void onSuccess(final boolean firstAttempt) {
        OSLog.d(LOG_TAG, "onSuccess - expired:[{0}]", firstAttempt);

    }

    @Override
    public void onExcessiveAttempts() {
        OSLog.e(LOG_TAG, "onExcessiveAttempts");
        // The lock lasts 15 seconds from now, and Timer_Tick compares the clock against this value
        // every second.
        timeLock = System.currentTimeMillis() + 15000L;
        setupWaitingForPasswordView();
    }

    private void setupWaitingForPasswordView() {
        // The TimerTask runs on the timer's own thread, so it posts Timer_Tick to the UI thread,
        // where the views can be updated. The first run is immediate and later runs follow every
        // 1000 ms.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ImportItemKeyWorkflowActivity.this != null) {
                    runOnUiThread(Timer_Tick);
                }
            }
        }, 0, 1000);

        waitingPasscode.setVisibility(View.VISIBLE);
        workflowContainer.setVisibility(View.GONE);
    }

    /**
     * Reached from Timer_Tick after its timer is cancelled. If the lock has not yet ended, a new
     * timer starts; otherwise reset restores the workflow.
     */
    private void initWaitingView() {
        if (new Date().getTime() < timeLock) {
            setupWaitingForPasswordView();
        } else {
            OSLog.i(LOG_TAG, "Restoring workflow view");
            reset();
        }
    }
}
