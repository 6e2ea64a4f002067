/*
 * Shared base for the password entry views: it holds the entered text, the setup and input-enabled
 * flags, and the callback that receives a finished password. Subclasses inflate their own layout
 * and then call initGeneric, which sets up the lock icons and the optional fingerprint button.
 * refreshPin turns a length into open or closed states for four lock icons and animates only the
 * locks whose state changes; flags that persist between calls remember each lock's state.
 */
package com.solsanor.onesafe.passwords;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.workflow.viewcontrollers.PasswordEnteredHandler;

public abstract class PasswordView extends LinearLayout {
    protected String LOG_TAG = getClass().getName();

    /**
     * Shared with subclasses, which build it up and reset it; it starts empty.
     */
    protected String passwordString = "";
    protected boolean setupMode = false;
    protected boolean inputActive = true; // can user enter password
    protected boolean mFingerprint;

    /**
     * These mirror which lock icons are currently shown open, so refreshPin animates only changes;
     * nothing but refreshPin assigns them.
     */
    private boolean mLock1Open = false;
    private boolean mLock2Open = false;
    private boolean mLock3Open = false;
    private boolean mLock4Open = false;

    private PasswordEnteredHandler.PasswordEnteredCallback callback;

    public PasswordView(Context context, boolean fingerprint) {
        super(context);
        mFingerprint = fingerprint;
    }

    public PasswordView(Context context, @Nullable AttributeSet attrs, boolean fingerprint) {
        super(context, attrs);
        mFingerprint = fingerprint;
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr, boolean fingerprint) {
        super(context, attrs, defStyleAttr);
        mFingerprint = fingerprint;
    }

    public PasswordEnteredHandler.PasswordEnteredCallback getCallback() {
        return this.callback;
    }

    public void setCallback(PasswordEnteredHandler.PasswordEnteredCallback callback) {
        this.callback = callback;
    }

    public String getPassword() {
        return this.passwordString;
    }

    public void clearPassword() {
        this.passwordString = "";
    }

    protected void sendPasswordToCallback(String password, PasswordType pType) {
        // Without a callback nothing is delivered; the entry is only logged as an error and is not
        // kept for later.
        if (this.callback != null) {
            this.callback.passwordEntered(password, pType);
        } else {
            OSLog.e(LOG_TAG, "callback is null , doin' nothing");
        }
    }

    // shows or hides the waiting view
    public void setWaitingVisible(boolean visible) {
    }

    public void hideKeyBoard() {
    }

    public abstract void animateWrongAnswer();

    public boolean isSetupMode() {
        return setupMode;
    }

    public void setSetupMode(boolean setupMode) {
        this.setupMode = setupMode;
    }

    public boolean isInputActive() {
        return inputActive;
    }

    public void setInputActive(boolean inputActive) {
        this.inputActive = inputActive;
    }

    protected void initGeneric() {

        // Up to API 21 the four lock icons get the static closed image; above that the layout's
        // own drawables are left in place.
        if (Build.VERSION.SDK_INT <= 21) {
            ((ImageView) this.getRootView().findViewById(R.id.lock1)).setImageDrawable(getContext().getDrawable(R.drawable.lock_01));
            ((ImageView) this.getRootView().findViewById(R.id.lock2)).setImageDrawable(getContext().getDrawable(R.drawable.lock_01));
            ((ImageView) this.getRootView().findViewById(R.id.lock3)).setImageDrawable(getContext().getDrawable(R.drawable.lock_01));
            ((ImageView) this.getRootView().findViewById(R.id.lock4)).setImageDrawable(getContext().getDrawable(R.drawable.lock_01));
        }

        // Lookups go through getRootView, the top of the hierarchy this view belongs to, so they
        // can only succeed after the subclass has added its layout.
        ImageView fingerprintButton = this.getRootView().findViewById(R.id.fingerprint);
        // When fingerprint is off, the button is left as the layout defines it and gets no click
        // handler.
        if (mFingerprint) {
            fingerprintButton.setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT <= 21) {
                // The long-password view uses the white fingerprint variants; every other view
                // uses the default ones.
                Drawable fingerprint = getContext().getDrawable((this instanceof LongPasswordView) ? R.drawable.vd_fingerprint_white_on : R.drawable.vd_fingerprint_on);
                fingerprintButton.setImageDrawable(fingerprint);
            } else {
                AnimatedVectorDrawable fingerprintAnimation = (AnimatedVectorDrawable) getContext().getDrawable((this instanceof LongPasswordView) ? R.drawable.avd_fingerprint_white_off_to_on : R.drawable.avd_fingerprint_off_to_on);
                fingerprintButton.setImageDrawable(fingerprintAnimation);
                fingerprintAnimation.start();
            }
            // A tap only broadcasts a local checkFingerprint intent; whatever listens for it
            // performs the check.
            fingerprintButton.setOnClickListener(v -> LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("checkFingerprint")));
        }
    }

    /**
     * Lock n is open exactly when size is at least n. Example: going from 3 to 2 closes only lock
     * 3, going from 0 to 4 opens all four, and a size of 0 closes every open lock.
     */
    protected void refreshPin(int size) {
        mLock1Open = refreshLock(size, mLock1Open, 1, R.id.lock1);
        mLock2Open = refreshLock(size, mLock2Open, 2, R.id.lock2);
        mLock3Open = refreshLock(size, mLock3Open, 3, R.id.lock3);
        mLock4Open = refreshLock(size, mLock4Open, 4, R.id.lock4);
    }

    /**
     * Returns the new open state and touches the icon only on a transition, so repeated calls with
     * the same size start no animations.
     */
    private boolean refreshLock(int size, boolean open, int count, int lockId) {
        if (open && size < count) {
            closeLock(this.getRootView().findViewById(lockId));
            return false;
        }
        if (!open && size >= count) {
            openLock(this.getRootView().findViewById(lockId));
            return true;
        }
        return open;
    }

    protected void openLock(@NonNull ImageView lock) {
        if (Build.VERSION.SDK_INT > 21) {
            AnimatedVectorDrawable lockAnimation = (AnimatedVectorDrawable) getContext().getDrawable(R.drawable.avd_lock_close_to_open);
            lock.setImageDrawable(lockAnimation);
            lockAnimation.start();
        } else {
            lock.setImageDrawable(getContext().getDrawable(R.drawable.lock_06));
        }
        // The opened icon fades to full opacity over 400 ms.
        lock.animate().alpha(1f).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        // zoom in and out
        lock.setPivotX((float) lock.getWidth() / 2);
        lock.setPivotY((float) lock.getHeight() / 2);
        // Scaling from the center, the icon grows to 1.4 times its size over 200 ms, and a second
        // set delayed by 200 ms shrinks it back, giving one 400 ms pulse.
        ObjectAnimator growx = ObjectAnimator.ofFloat(lock, "scaleX", 1.4f);
        ObjectAnimator growy = ObjectAnimator.ofFloat(lock, "scaleY", 1.4f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(growx, growy);
        set.start();
        // come back to normal size
        ObjectAnimator shrinkx = ObjectAnimator.ofFloat(lock, "scaleX", 1.0f);
        ObjectAnimator shrinky = ObjectAnimator.ofFloat(lock, "scaleY", 1.0f);
        AnimatorSet set2 = new AnimatorSet();
        set2.setDuration(200);
        set2.setStartDelay(200);
        set2.playTogether(shrinkx, shrinky);
        set2.start();
    }

    protected void closeLock(@NonNull ImageView lock) {
        if (Build.VERSION.SDK_INT > 21) {
            AnimatedVectorDrawable lockAnimation = (AnimatedVectorDrawable) getContext().getDrawable(R.drawable.avd_lock_open_to_close);
            lock.setImageDrawable(lockAnimation);
            lockAnimation.start();
        } else {
            lock.setImageDrawable(getContext().getDrawable(R.drawable.lock_01));
        }
        // Closed locks stay visible but dimmed to 40 percent opacity.
        lock.animate().alpha(0.4f).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

}
