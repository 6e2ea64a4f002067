/*
 * Base activity for screens that must lock together with the session. uiState starts as DYNAMIC,
 * and onCreate switches it to CLOSED when the password manager reports no authentication, unless
 * the subclass allows an unauthenticated launch or the intent carries the unlock extra. On each
 * resume, a CLOSED screen logs out, sends the user to MainActivity with the activities above it
 * cleared, and finishes itself. Logging out also hides the keyboard, the "modal" fragment and the
 * tracked alert, and forwards logout to each LBFragment. Every startActivity call first takes one
 * entry from ActivityQueue, and that entry replaces the requested intent.
 */
package com.solsanor.onesafe.core;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.ItemListMainActivity;
import com.solsanor.onesafe.activities.MainActivity;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.utils.OSLog;

public abstract class LBActivity extends BaseActivity implements LockDoorController, OneSafe.ApplicationLifecycleListener {

    /**
     * DYNAMIC means usable; CLOSED means the session is locked and the next onResume leaves for
     * MainActivity. FROZEN is never assigned in this class.
     */
    public static enum UIState {
        DYNAMIC,
        CLOSED,
        FROZEN
    }
    protected UIState uiState = UIState.DYNAMIC;
    /**
     * Subclasses set this to true to stay open without authentication; it is read only in
     * onCreate, before super.onCreate runs.
     */
    protected boolean canBeLaunchEvenNotLogged = false;
    public static final String INTENT_UNLOCK = "Intent.Unlock";
    private CharSequence mTitle;
    protected Dialog currentAlertDialog = null;
    /**
     * Only one alert is remembered; a newer dialog replaces the reference, so logout dismisses
     * only the last one set.
     */
    public void setCurrentAlterDialog(MaterialDialog dialog){
        currentAlertDialog = dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(uiState == UIState.CLOSED){
            /*
            Session is closed: log out and make main the top of the stack
             */
            OSLog.d(LOG_TAG, "RESUMING AND CLEANING .....WHILE CLOSED");
            // closeTheDoors already starts MainActivity when the app is in the foreground. The
            // start below runs in any case, and finish removes this screen from the stack.
            closeTheDoors();
            Intent intent = new Intent();
            intent.setClass(this,MainActivity.class);
            // CLEAR_TOP finishes every activity above an existing MainActivity instead of stacking
            // a new MainActivity on top of them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void startActivity(Intent intent) {

        // When the queue has an entry, the caller's intent is dropped. The queued intent,
        // retargeted at the queued activity class, is started instead, and one entry is consumed
        // per call.
        if(!ActivityQueue.isEmpty()){
            /**
             * process the ActivityQueue entries
             */
            OSLog.w(LOG_TAG, "Processing ActivityQueue Entry");
            ActivityQueue.QueueEntry en = ActivityQueue.getEntry();
            Intent i = en.getIntent();
            i.setClass(this, en.getActivity());
            intent = i;
        }

        super.startActivity(intent);
    }

    /**
     * Life cycle methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Decided before super.onCreate, so subclass code that runs after it already sees the
        // final uiState.
        boolean authenticated = DefaultPasswordManager.getInstance().isAuthenticated();
        if(!authenticated && !canBeLaunchEvenNotLogged){
            uiState = UIState.CLOSED;
        }

        // The unlock extra overrides the authentication check and reopens the screen even with no
        // session.
        if (this.getIntent().getBooleanExtra(INTENT_UNLOCK, false)){
            uiState = UIState.DYNAMIC;
        }

        super.onCreate(savedInstanceState);
        // Title, home button and navigation mode come from overridable getters, so subclasses
        // change the bar by overriding those getters.
        this.setupActionBar(this.getActionBarText(), this.isHomeButtonEnabled(), this.getActionBarNavigationMode());
    }

    protected void updateActionBar(){
        this.setupActionBar(this.getActionBarText(), this.isHomeButtonEnabled(), this.getActionBarNavigationMode());
    }

    protected void setActionBarColor(int color){
        this.getSupportActionBar();
    }



    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, the layout root's own layout_ attributes are not applied;
        // setContentView(View) then sizes the view to match the content area.
        setContentView(layoutInflater.inflate(layoutResID, null, false));
    }

    /**
     * Security aspect controller and helpers:
     */

    public void closeTheDoors(){
        // Removing listener
        OneSafe.INSTANCE.removeApplicationLifecycleListener(this);

        OneSafe.INSTANCE.logout();
        logout(this);
    }

    @Override
    public void logout(Context context) {
        OSLog.d(LOG_TAG,"CLOSING THE DOOR");
        // Set first, so any onResume that follows sees the locked state and redirects.
        uiState = UIState.CLOSED;
        removeAllExtraUI();
        // Only support-library fragments that extend LBFragment are told to log out; other
        // fragments are left as they are.
        for (androidx.fragment.app.Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof com.solsanor.onesafe.fragments.LBFragment) {
                ((com.solsanor.onesafe.fragments.LBFragment) f).logout(context);
            }
        }
        // When the app is backgrounded, nothing is started here; the CLOSED state makes the next
        // onResume do the redirect instead.
        if(!ActivityLifecycleHandler.getInstance().isApplicationBackgrounded()){
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void removeAllExtraUI(){
        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0, null);
        }

        //kill all modal popups
        Fragment dialogFragment = getFragmentManager().findFragmentByTag("modal");
        // The "modal" fragment is looked up in the framework FragmentManager, unlike the fragments
        // walked in logout, which come from the support manager.
        if (dialogFragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(dialogFragment);
            // Allowing state loss lets the removal go through even after the activity state was
            // saved, for example when logout runs while the app is in the background.
            ft.commitAllowingStateLoss();
        }

        //kill all alerts
        if (currentAlertDialog != null){
            currentAlertDialog.dismiss();
        }
    }

    public void hideInputForView(View view){
        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Does nothing when no input method is active.
        if(inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0, null);
    }

    public void showInputForView(View view){
        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
        // hideInputForView or on logout.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void openTheDoors() {
        // Only resets the state; it does not add back the lifecycle listener that closeTheDoors
        // removed.
        uiState = UIState.DYNAMIC;
    }


    public String getActionBarText(){
        return null;
    }

    protected boolean isHomeButtonEnabled() {
        return true;
    }

    /**
     * UI Helpers
     */

    protected void finishWithAnimation(){
        finish();
    }

    /**
     * ActionBar helpers
     */

    protected void setupActionBar(int titleID, boolean showHomeButton, int navigationMode){
        setupActionBar(getString(titleID), showHomeButton, navigationMode);
    }

    protected void setupActionBar(String text, boolean showHomeButton, int navigationMode){
        ActionBar actionBar = this.getSupportActionBar();
        // Does nothing when the theme provides no support action bar.
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(showHomeButton);
            actionBar.setHomeButtonEnabled(showHomeButton);
            actionBar.setDisplayShowHomeEnabled(showHomeButton);
            actionBar.setLogo(null);
            actionBar.setTitle(text);
            actionBar.setNavigationMode(navigationMode);
        }
    }

    protected Drawable getDrawableForResource(int resourceID){
        // Returns null when the image manager has no bitmap for the resource ID.
        Bitmap bitmap = ImageManager.getInstance().getResource(getResources(), resourceID);
        if(bitmap != null)
            return new BitmapDrawable(getResources(), bitmap);
        else return null;
    }

    protected Drawable getActionBarIcon(){
        return null;
    }

    protected int getActionBarNavigationMode(){
        return ActionBar.NAVIGATION_MODE_STANDARD;
    }

    /**
     * Navigation Helpers
     */

    protected final void backtoItemListClearTop(){
        // The category and persistence context of the current screen are carried into the item
        // list intent.
        Intent intent = createIntent();

        setCategoryInIntent(intent, getCategoryFromIntent());

        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceContext());
        intent.setClass(getApplicationContext(), ItemListMainActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing item list instance and delivers
        // the intent to it, finishing the activities above it instead of recreating it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // startActivityForResult does not pass through the startActivity override above, so
        // ActivityQueue is not consulted here.
        startActivityForResult(intent, 0);
        finishWithAnimation();
        // Called right after finish, so both the closing screen and the screen revealed beneath it
        // use the do_nothing animation.
        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
    }

    public interface DoorsMovingListener
    {
        /**
         * Called after the doors will have started to open
         */
        public void doorsWillOpen();
        /**
         * Called after the doors will have started to close
         */
        public void doorsWillClose();
        /**
         * Called when the door closedown animation finishes and doors are closed
         */
        public void doorsdidClose();
        /**
         * Called when the door opening animation finishes and doors are opened
         */
        public void doorsdidOpen();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
    }
}
