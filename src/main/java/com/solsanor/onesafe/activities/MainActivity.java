/*
 * Runs the unlock screen. It shows the passcode view, can run a fingerprint prompt, and after a
 * successful unlock sends the user to the next screen. onResume decides whether fingerprint unlock
 * can be used and builds a MainDoorPasscodeController, or starts password setup when no password
 * exists. When fingerprint is usable, a fingerprint success decrypts the password saved under the
 * "pass" preference with a Key Store RSA entry and submits it to the controller as if it had been
 * typed. The controller reports back through onSuccess, onFailure and onExcessiveAttempts, which
 * pick the destination and clear touchLock.
 */
package com.solsanor.onesafe.activities;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.core.ActivityQueue;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.MainDoorPasscodeController;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.AuthenticationListener;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.fingerprint.BiometricUiHelper;
import com.solsanor.onesafe.install.UpgradeManager;
import com.solsanor.onesafe.migration.MigrationDataUseCase;
import com.solsanor.onesafe.migration.MigrationDialogFragment;
import com.solsanor.onesafe.migration.MigrationUtils;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.LastUpdateResult;
import com.solsanor.onesafe.persistence.News;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.persistence.TutoCategorie;
import com.solsanor.onesafe.persistence.TypeSection;
import com.solsanor.onesafe.settings.AboutActivity;
import com.solsanor.onesafe.settings.JsonManager;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.ResetPasswordDialog;
import com.solsanor.onesafe.utils.ThemeUtils;
import com.solsanor.onesafe.workflow.viewcontrollers.PasswordEnteredHandler;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/*
 * Requirement : In order to launch the fingerprint popup, Your device need to lock screen ( Secure Lock screen)
 * If fingerprint popup no show, Go to 'Settings -> Lock screen and security -> Secure Lock screen' settings to enable one.
 */

public class MainActivity extends LBActivity implements AuthenticationListener, PasswordEnteredHandler.PasswordEnteredCallback, BiometricUiHelper.BiometricCallback
{
  /**
   * Alias for our key in the Android Key Store
   */
  private static final String KEY_ALIAS = "password"; // OneSafe private KEY for encode Password before stored on Key Store
  /**
   * Action of the local broadcast that makes this screen call recreate, so onCreate applies the
   * theme again.
   */
  public static final String CHANGE_COLOR = "changeColor";
  /**
   * Action of the local broadcast that restarts the fingerprint flow through createKey and then
   * fingerPrint.
   */
  public static final String CHECK_FINGERPRINT = "checkFingerprint";
  private String LOG_TAG = getClass().getSimpleName();
  /**
   * True while a fingerprint flow has started and onSuccess or onFailure has not yet ended it.
   * While it is set, onResume leaves the "finger" preference unchanged even when fingerprint looks
   * unusable.
   */
  private boolean touchLock = false;

  // The Alias of our symmetric key
  private static final String KEY_NAME = "my_key";
  /**
   * onCreate assigns these only on API 23 and above. On older versions they stay null, which is
   * why fingerPrint, initCipher and onPause check the version or null first.
   */
  KeyguardManager mKeyguardManager;
  SharedPreferences mSharedPreferences;
  Cipher mCipher;
  KeyStore mKeyStore;
  KeyGenerator mKeyGenerator;
  BiometricManager mBiometricManager;
  BiometricUiHelper mBiometricUiHelper;
  /**
   * True only when a password is stored under "pass", the "finger" preference is on, and either
   * Spass or the platform biometric stack is usable. It is recomputed on every onResume before the
   * controller that receives it is built.
   */
  private boolean mFingerprintAllGood = false; //boolean for allow fingerprint
  /**
   * Assigned only in onResume, when Spass initializes and reports the feature. Nothing here sets
   * it back to null, so once it exists it takes precedence over BiometricPrompt for the rest of
   * the activity's life.
   */
  private SpassFingerprint mSpassFingerprint;

  /**
   * Returns true only when the lock screen is secure (or no KeyguardManager was given), the
   * fingerprint permission is granted to the app context, and canAuthenticate reports success.
   * Every other outcome gives false.
   */
  public static boolean checkFinger(KeyguardManager mKeyguardManager, BiometricManager biometricManager) {
    /*
     * Check All required items for fingerprint directly,
     * return true : If fingerprint is usable
     * return false : If fingerprint is unusable
     * Before call this method, Must initialize ( mKeyguardManager, biometricManager )
     */
    String fingerPermission = Manifest.permission.USE_FINGERPRINT;
    boolean ret = true; // false : Can't use finger, true : fingerprint is useable

    // A null KeyguardManager counts as a secure lock screen, so the result then depends only on
    // the permission and the BiometricManager.
    if (mKeyguardManager == null || mKeyguardManager.isKeyguardSecure()) { // Check Secure Lock screen mode
      if (ActivityCompat.checkSelfPermission(OneSafe.getAppContext(),
              fingerPermission) != PackageManager.PERMISSION_GRANTED) {
        // Check Permission
        ret = false;
      }else {
        try {
          // Any status other than success, such as no hardware or no enrolled fingerprint, already
          // makes the result false here.
          if (biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS) {
            ret = false;
          }
          if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            ret = false; // Missing fingerprint enroll
          }
        }catch (Exception ex) {
          // A null biometricManager arrives here as a NullPointerException and also gives false.
          ret = false;
        }
      }
    } else ret = false; // Secure lock screen is Off.

    return ret;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme has to be set before super.onCreate and setContentView so the inflated views use
    // it.
    ThemeUtils.onActivityCreateSetTheme(this);
    // Mark the launch intent as an unlock intent
    getIntent().putExtra("Intent.Unlock", true);
    super.onCreate(savedInstanceState);

    // The cached "migration" file is removed on every creation. delete just returns false when the
    // file is absent.
    File migrationFile = new File(getCacheDir(), "migration");
    migrationFile.delete();

    // Key Store key specs and the class-based getSystemService need API 23. Below that,
    // fingerprint support comes only from Spass.
    if (Build.VERSION.SDK_INT >= 23) {
      mKeyguardManager = getSystemService(KeyguardManager.class);
      mBiometricManager = BiometricManager.from(this);
      mBiometricUiHelper = new BiometricUiHelper(this, mBiometricManager, this);

      //Initialize Cipher to listen the FingerPrint
      try {
        // If any getInstance call fails, the exception is only printed and the later fields stay
        // null. initCipher and createKey then fail inside their own catch blocks without a key.
        mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // AES/CBC/PKCS7 must match the block mode and padding createKey gives the key. Otherwise
        // the key's restrictions reject mCipher.init in initCipher.
        mCipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
      } catch (Exception e) {
        e.printStackTrace();
      }
      mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    ActivityMonitor.getInstance().reset();
    setContentView(R.layout.password_input_container);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    // This is the container that setPasscodeToDoors empties and refills with the controller's
    // view.
    passwordContainerView = (FrameLayout) findViewById(R.id.fragmentContainer);
    setupActionBar();

    // The shortcut name is read only at creation. onSuccess uses it once and then clears
    // isFromShortcuts.
    if (getIntent().getStringExtra("shortcut_intent_key") != null) {
      isFromShortcuts = true;
      shortcutName = getIntent().getStringExtra("shortcut_intent_key");
    }
    // One receiver is registered under two filters. The single unregisterReceiver call in
    // onDestroy removes both registrations. The receiver field is set by its initializer, so it
    // already exists here.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMainBroadcastReceiver, new IntentFilter(CHECK_FINGERPRINT));
    LocalBroadcastManager.getInstance(this).registerReceiver(mMainBroadcastReceiver, new IntentFilter(CHANGE_COLOR));
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    invalidateOptionsMenu();

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
    // This is the user's opt-in for fingerprint unlock. It may be switched off further down in
    // this method.
    boolean isFingerActive = preferences.getBoolean("finger", false);

    // Use the Samsung fingerprint SDK when the device supports it
    try {
      // If Spass throws either exception below, mSpassFingerprint keeps its current value, null
      // unless an earlier resume created it.
      Spass mSpass = new Spass();
      mSpass.initialize(this);
      if(mSpass.isFeatureEnabled(0)) { // fingerprint feature
        mSpassFingerprint = new SpassFingerprint(this);
      }
    } catch (SsdkUnsupportedException e) {
      //The device does not support Samsung fingerprint, Doesn't create object, samsung process only.
    } catch (UnsupportedOperationException e) {
      //Fail to initialize the Pass ,Doesn't create object, samsung process only.
    }

    boolean isFingerCapable = false;
    // The platform biometric check runs only when Spass is absent. When Spass is present,
    // isFingerCapable stays false.
    if (mSpassFingerprint == null && Build.VERSION.SDK_INT >= 23) {
      isFingerCapable = checkFinger(mKeyguardManager, mBiometricManager);
    }
    // Example: "pass" stored, "finger" true, no Spass, API 28 with an enrolled fingerprint gives
    // true. The same device with nothing enrolled gives false, and the preference is then switched
    // off below.
    mFingerprintAllGood = preferences.contains("pass") &&
      isFingerActive &&
            (
            (mSpassFingerprint != null)
            ||
            (Build.VERSION.SDK_INT >= 23 && isFingerCapable)
            );

    // This must come after mFingerprintAllGood is computed, because setPasscodeToDoors passes that
    // flag to the new controller.
    if (DefaultPasswordManager.getInstance().isPasswordSet()) {
      setupActionBar();
      setPasscodeToDoors();
    } else {
      initPassword();
    }

    // createKey must run before fingerPrint, because initCipher looks up the key that createKey
    // generates under KEY_NAME.
    if (mFingerprintAllGood) {
      touchLock = true;
      createKey();
      fingerPrint();
    } else {
      // Turning the preference off keeps later resumes from offering fingerprint until the user
      // enables it again. This is skipped while touchLock shows a flow in progress.
      if (!touchLock) {
        if (isFingerActive) preferences.edit().putBoolean("finger", false).apply();
      }
    }

    //Information toast to show when missing fingerprint set
    if (mSpassFingerprint == null && !isFingerCapable && isFingerActive) {
      // The toast uses isFingerActive as read before the preference was cleared, so it still shows
      // on the resume that switched fingerprint off. Below API 23 isFingerCapable is always false,
      // so it shows whenever Spass is missing and the preference was on.
      Toast.makeText(this, "Secure lock screen hasn't set up.\nGo to 'Settings -> Security -> Fingerprint' to set up a fingerprint", Toast.LENGTH_LONG).show();
    }
    // Check if news or tutos have been updated, and set notifications accordingly
    checkNewsAndTutosUpdate();
  }

  private void initPassword()
  {
    Intent intent = new Intent();
    intent.setClass(this, ActivityManager.ActivityKey.InitPasswordWorkflow.getActivityClass());
    // The password manager singleton travels as an intent extra, so its class must be Serializable
    // or Parcelable for this putExtra overload.
    intent.putExtra("com.solsanor.onesafe.password-manager", DefaultPasswordManager.getInstance());
    startActivity(intent);
  }

  private void resetPassword()
  {
    // This is reached only from a successful ResetPasswordDialog.
    Intent intent = new Intent();
    intent.setClass(this, ActivityManager.ActivityKey.ResetPasswordWorkflow.getActivityClass());
    startActivity(intent);
  }

  //----------------
  // ACTION BAR
  //----------------

  private void getOverflowMenu() {

    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      // Setting the hidden sHasPermanentMenuKey flag to false through reflection makes the
      // overflow button appear on devices with a hardware menu key. If the field is absent,
      // getDeclaredField throws, the stack trace is printed, and the menu keeps its default
      // behaviour.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if(menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void setPasscodeToDoors()
  {
    // Clearing first keeps a single controller view, even though this runs on every resume with a
    // password and after excessive attempts.
    passwordContainerView.removeAllViews();

    passcodeController = new MainDoorPasscodeController(this,  DefaultPasswordManager.getInstance().getPasswordType(), mFingerprintAllGood );
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
    passwordContainerView.addView(passcodeController.getView(), params);

    // Both listeners point back to this activity, so the controller's results arrive in onSuccess,
    // onFailure, onExcessiveAttempts and passwordEntered.
    passcodeController.setAuthenticationListener(this);
    passcodeController.setPasswordEnteredCallback(this);
  }

  private void setupActionBar()
  {
    // This can be null only if no support toolbar is installed. onCreate calls this right after
    // setSupportActionBar, and onResume calls it again.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setHomeButtonEnabled(false);
      actionBar.setIcon(null);
      actionBar.setLogo(null);
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setTitle(null);
    }
    getOverflowMenu();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.login_screen_action_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int menuItemId = item.getItemId();
    if (menuItemId == R.id.menu_password_reset)
    {
      forgotMyPassword();
    }
    else if (menuItemId == R.id.menu_about_onesafe)
    {
      Intent intent = new Intent(this, AboutActivity.class);
      intent.putExtra("Intent.Unlock", true);
      startActivity(intent);
    }

    // Handled items also fall through to the superclass, and its return value is returned
    // unchanged.
    return super.onOptionsItemSelected(item);
  }

  private void forgotMyPassword()
  {
    // A retrievable password goes through the reset dialog. Otherwise ForgotMyPasswordActivity is
    // started, marked as an unlock intent.
    if (DefaultPasswordManager.getInstance().isPasswordRetrievable())
    {
      showResetPasswordDialog();
    } else {
      Intent intent = new Intent(this, ForgotMyPasswordActivity.class);
      intent.putExtra("Intent.Unlock", true);
      startActivity(intent);
    }
  }

  private void showResetPasswordDialog()
  {
    ResetPasswordDialog dialog = new ResetPasswordDialog();
    dialog.setPasswordManager(DefaultPasswordManager.getInstance());
    // Only onSuccess starts the reset workflow. onFailure does nothing, so the user stays on this
    // screen.
    dialog.setCallback(new ResetPasswordDialog.Callback() {
      @Override
      public void onSuccess()
      {
        resetPassword();
      }

      @Override
      public void onFailure()
      {

      }
    });
    dialog.show(getFragmentManager(), "modal");
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Storing the new intent lets handleMigrationIntent and the next unlock read the latest launch
    // action, not the one that created the activity.
    setIntent(intent);
  }

  private boolean handleMigrationIntent() {

    String action = getIntent().getAction();
    if (action == null) return false;

    // This returns true as soon as the background check starts, not when a dialog appears. The
    // dialog shows only if a newer app is found and migration data exists.
    if(action.equals("com.solsanor.onesafe.MIGRATION")) {
      Handler handler = new Handler(getMainLooper());
      Runnable runnable = () -> {
        if(MigrationUtils.INSTANCE.hasNewOneSafe(MainActivity.this)) {
            boolean isTherMigrationData = new MigrationDataUseCase().hasData();
            // The data check runs on the worker thread, and only the fragment transaction is
            // posted back to the main looper, since fragments must be shown on the main thread.
            handler.post(() -> {
                if(isTherMigrationData) {
                MigrationDialogFragment fragment = new MigrationDialogFragment();
                fragment.show(getSupportFragmentManager(), "MigrationDialog");
                }
            });
        }
      };
      new Thread(runnable).start();
      return true;
    }

    return false;
  }

  /**
   * Picks the screen to open after an unlock, in this order: a queued activity, the upgrade flow,
   * a launcher shortcut, the migration action, and finally the item list.
   */
  @Override
  public void onSuccess(boolean passwordExpired)
  {
    // Cleared first so that a later onResume may again switch off an unusable fingerprint
    // preference.
    touchLock = false;
    onFailure(3);// hides the progress bar and clears touchLock
    Intent intent;
    // A queued entry wins over everything else. Its saved intent is reused, and only its target
    // class is set.
    if (ActivityQueue.isEmpty() == false)
    {
      ActivityQueue.QueueEntry entry = ActivityQueue.getEntry();
      intent = entry.getIntent();
      intent.setClass(this, entry.getActivity());
    }

    else if (UpgradeManager.getInstance().isUpgradeNeeded())
    {
      intent = new Intent(this, ActivityManager.ActivityKey.UpgradeActivity.getActivityClass());
      intent.putExtra("com.solsanor.onesafe.password-manager", DefaultPasswordManager.getInstance());
    }
    else if (isFromShortcuts) {

      isFromShortcuts = false;

      // shortcutName is non-null here, because onCreate sets isFromShortcuts only together with
      // it.
      switch (shortcutName) {
        case "shortcut_scan":
          // The scan, browse and web-account cases take fixed positions from the lists the
          // persistence layer returns, so they depend on that order. They return before the expiry
          // extra and the onFailure call.
          PreviewSet scanPreviewSet =
                  (PreviewSet) PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(
                          (TypeSection) PersistenceManager.getConfigInstance().loadAllPreviewTypes().get(0)).get(0);// Scan Type

          openIntentForPreviewSet(scanPreviewSet);
          return;
        case "shortcut_browse":
          PreviewSet explorePreviewSet =
                  (PreviewSet) PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(
                          (TypeSection) PersistenceManager.getConfigInstance().loadAllPreviewTypes().get(1)).get(0);//Explore Type

          openIntentForPreviewSet(explorePreviewSet);
          return;
        case "shortcut_web_account":
          TypeSection onlineTypeSection = (TypeSection) PersistenceManager.getConfigInstance().loadAllPreviewTypes().get(2);

          PreviewSet onlineAccountsPreviewSet = (PreviewSet) PersistenceManager
                  .getConfigInstance().loadPreviewSetsForTypeSection(onlineTypeSection).get(0);//Online Type

          List<Item> onlineAccountItems = PersistenceManager
                  .getConfigInstance().findItemsForPreviewSet(onlineAccountsPreviewSet.getId(), ApplicationPreferences.getListTemplateCountry());
          openWebIntent(onlineAccountItems.get(12));
          return;
        case "shortcut_search":
          // The search shortcut opens the item list with a flag marking a shortcut launch. Unknown
          // names open the plain item list.
          intent = new Intent(MainActivity.this, ActivityManager.ActivityKey.ItemList.getActivityClass());
          intent.putExtra("intent.from.shortcut", true);
          break;
        default:
          intent =  new Intent(MainActivity.this, ActivityManager.ActivityKey.ItemList.getActivityClass());
          break;
      }
    }
    else
    {
     if (handleMigrationIntent()) {
       // Resetting the action to ACTION_MAIN means a later unlock here goes to the item list
       // instead of starting the migration check again. No intent is started on this path.
       setIntent(getIntent().setAction(Intent.ACTION_MAIN));
       return;
     }
     intent = new Intent(this, ActivityManager.ActivityKey.ItemList.getActivityClass());
    }
    if (passwordExpired)
    {
      // Password expiry is passed to the next screen only as this extra.
      intent.putExtra("com.solsanor.onesafe.password-expired", passwordExpired);
    }

    onFailure(3);// hides the progress bar and clears touchLock

    startActivity(intent);
  }



  @Override
  public void passwordEntered(String password, PasswordType type)
  {
  }

  private void openWebIntent(Item item) {
    Intent i = new Intent();
    // The item id fills both the entity and preview extras, and the item screen opens in mode 1.
    i.putExtra("com.solsanor.onesafe.entity.id", item.getId());
    i.putExtra("com.solsanor.onesafe.preview.id", item.getId());
    i.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);
    i.setClass(this, ItemActivity.class);
    startActivity(i);
  }

  private void openIntentForPreviewSet(PreviewSet previewSet) {
    Intent i = new Intent();
    i.putExtra("com.solsanor.onesafe.entity.id", previewSet.getId());
    i.setClass(this, getNextActivity(previewSet));

    // For picture and file sets with at least one item, the first item's id and a document-type
    // hint are added: ScanImage for pictures, Other for files. With an empty list, only the set id
    // is sent.
    if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag()) || PreviewSet.ActionTag.FILES.toString().equals(previewSet.getActionTag())) {
      List<Item> items = PersistenceManager.getConfigInstance().findItemsForPreviewSet(previewSet.getId(), ApplicationPreferences.getListTemplateCountry());
      if (items.size() > 0) {
        i.putExtra("com.solsanor.onesafe.preview.id", items.get(0).getId());
        i.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);
        i.putExtra("com.solsanor.onesafe.persistence.item.document.type.hint", PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag()) ? Item.DocumentType.ScanImage : Item.DocumentType.Other);
      }
    }
    startActivity(i);
  }

  private Class<? extends AppCompatActivity> getNextActivity(PreviewSet previewSet) {
    // These tag tests must match those in openIntentForPreviewSet, which add item extras only for
    // the sets routed to the Item screen here.
    if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag()) || PreviewSet.ActionTag.FILES.toString().equals(previewSet.getActionTag())) {
      return ActivityManager.ActivityKey.Item.getActivityClass();
    } else {
      return ActivityManager.ActivityKey.PreviewList.getActivityClass();
    }
  }

  @Override
  public void onExcessiveAttempts()
  {
    // The layout set in onCreate must contain progressBar, because findViewById would otherwise
    // return null here.
    ProgressBar pb = ((ProgressBar) findViewById(R.id.progressBar));
    pb.setVisibility(View.GONE);
    // A new controller replaces the one that hit the attempt limit, and the fingerprint flag is
    // passed to it again.
    setPasscodeToDoors();
  }

  @Override
  public void onFailure(int numberOfAttemptsLeft)
  {
    ProgressBar pb = ((ProgressBar) findViewById(R.id.progressBar));
    pb.setVisibility(View.GONE);
    // Ends any fingerprint flow, so onResume may again change the "finger" preference.
    touchLock = false;
  }


  /**
   * Handles the two local broadcasts registered in onCreate. Both run on the main thread through
   * LocalBroadcastManager.
   */
  private class MainBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // getAction is non-null here, because the only filters registered match on these two
      // actions.
      if (intent.getAction().equals(CHANGE_COLOR)) {
        recreate();
      } else if (intent.getAction().equals(CHECK_FINGERPRINT)) {
        // This starts even when mFingerprintAllGood is false. fingerPrint still needs Spass, or a
        // cipher that initCipher can set up.
        touchLock = true;
        createKey();
        fingerPrint();
      }
    }
  }


  @Override
  protected void onPause() {
    // Stops the biometric listener while the screen is not in front. onResume restarts it through
    // fingerPrint when fingerprint is still allowed.
    if (mBiometricUiHelper != null) {
      mBiometricUiHelper.stopListening();
    }
    super.onPause();
  }

  /*
   * On Destroy method, unregister receiver
   * */
  @Override
  protected void onDestroy()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMainBroadcastReceiver);
    super.onDestroy();
  }

  /**
   * Created by the field initializer, so it exists before onCreate registers it.
   */
  private MainBroadcastReceiver mMainBroadcastReceiver = new MainBroadcastReceiver();

  // A variable use in order to transmit the password to open the account
  private MainDoorPasscodeController passcodeController;
  private FrameLayout passwordContainerView;

  /**
   * Uses the Spass dialog when present, otherwise a BiometricPrompt. Either success leads to
   * success(). Spass failures and cancellations are ignored, so the passcode view stays usable.
   */
  private void fingerPrint() {
    if (mSpassFingerprint != null) {
      try {
        mSpassFingerprint.startIdentifyWithDialog(this, new SpassFingerprint.IdentifyListener() {
          @Override
          public void onFinished(int eventStatus) {
            boolean mIsFailed;

            switch (eventStatus) {
              case 0:   // authentication success
              case 100: // authentication success with backup password
                mIsFailed = false;
                break;
              default:
                mIsFailed = true;
                break;
            }
            if (!mIsFailed) success();
          }
          @Override
          public void onReady() { }
          @Override
          public void onStarted() { }
          @Override
          public void onCompleted() { }
        }, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      // The prompt starts only when initCipher can initialize mCipher with the key. The
      // use_fingerprint setting counts as on when it is absent.
      if (mBiometricUiHelper != null && initCipher()) {
        if (mSharedPreferences.getBoolean(getString(R.string.use_fingerprint_to_authenticate_key), true) &&
                Build.VERSION.SDK_INT >= 23) {
          // The cipher reaches the prompt only as its CryptoObject. The password itself is
          // decrypted later in success() with the separate RSA entry.
          mBiometricUiHelper.startListening(new BiometricPrompt.CryptoObject(mCipher));

        }
      }
    }
  }

  /**
   * Initialize the {@link Cipher} instance with the created key in the {@link #createKey()}
   * method.
   *
   * @return {@code true} if initialization is successful, {@code false} if the key is missing
   * or the cipher could not be initialized with it.
   */
  private boolean initCipher() {
    if (Build.VERSION.SDK_INT >= 23) {
      try {
        // The Android Key Store must be loaded with null before any lookup. A null mKeyStore from
        // a failed onCreate setup throws here and gives false.
        mKeyStore.load(null);
        SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
        if (key == null){
          return false;
        }
        mCipher.init(Cipher.ENCRYPT_MODE, key);
        return true;
      } catch (Exception e) {
        return false;
      }
    } else {
      return false;
    }

  }

  /**
   * Creates a symmetric key in the Android Key Store which can only be used after the user has
   * authenticated with fingerprint.
   */
  public void createKey() {
    try {
      // mKeyStore is null below API 23 or after a failed setup in onCreate. The method then ends
      // in the catch block without generating a key.
      mKeyStore.load(null);
      if (Build.VERSION.SDK_INT >= 23) {
        mKeyGenerator.init(new
                KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                // Require the user to authenticate with a fingerprint to authorize every use
                // of the key
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
      }

      // A new key under KEY_NAME is generated on each call, before each prompt that initCipher
      // prepares.
      mKeyGenerator.generateKey();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAuthenticated() {
    // Called by BiometricUiHelper after a successful prompt, taking the same path as a Spass
    // success.
    success();
  }

  /**
   * Show Main activity
   */
  public void success() {

    ProgressBar pb = ((ProgressBar) findViewById(R.id.progressBar));
    // Stays visible until onFailure hides it, either directly or through onSuccess.
    pb.setVisibility(View.VISIBLE);

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
    // This is null when no password was stored. The CHECK_FINGERPRINT broadcast path does not
    // check "pass" first. Any exception below is printed and ends the flow through onFailure,
    // and nothing is submitted.
    String pass = preferences.getString("pass", null);

    try {
      String decryptedPass = decryptptString(pass);
      // The decrypted password is submitted like a typed one. The result comes back through the
      // listener set in setPasscodeToDoors.
      passcodeController.authenticateRegularPassword(decryptedPass, null);
    } catch (Exception e) {
      e.printStackTrace();
      onFailure(3);
    }
  }

  /**
   * Decryptpt passkey
   * @param encryptedData
   * @return Decrypted pass
   */
  public String decryptptString (String encryptedData) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchProviderException, IOException, CertificateException, KeyStoreException, UnrecoverableEntryException {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    // This uses the entry under "password", the same value as KEY_ALIAS. The stored text must be
    // the Base64 of RSA/ECB/PKCS1Padding ciphertext made for this key pair. A missing alias makes
    // getEntry return null, and getPrivateKey then throws a NullPointerException.
    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry("password", null);
    Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
    CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedData, Base64.DEFAULT)), output);
    ArrayList values = new ArrayList();
    int nextByte;
    // Bytes are collected one at a time into a list because the decrypted length is not known in
    // advance. They are then copied into an array and decoded as UTF-8.
    while((nextByte = cipherInputStream.read()) != -1) {
      values.add(Byte.valueOf((byte) nextByte));
    }
    byte[] bytes = new byte[values.size()];
    for(int i = 0; i < bytes.length; ++i) {
      bytes[i] = ((Byte)values.get(i)).byteValue();
    }
    return new String(bytes, 0, bytes.length, "UTF-8");
  }

  /**
   * Check for Update News
   */
  private void checkNewsAndTutosUpdate() {
    JsonManager.getLastUpdate(new JsonManager.Completion() {
      @Override
      public void done(List arrayList, Exception e) {
        // The news and tutorial timestamps live in their own "NewsAndTutoPrefs" file, apart from
        // the default preferences.
        SharedPreferences prefs = getSharedPreferences("NewsAndTutoPrefs", MODE_PRIVATE);
        // The exception argument is ignored, so a failed request changes nothing. The first
        // element of the list must be a LastUpdateResult.
        if (arrayList != null) {
          LastUpdateResult results = (LastUpdateResult) arrayList.get(0);

          long lastNewsTimeStampRegistered = prefs.getLong("com.solsanor.onesafe.preferences.news", 0);
          long lastNewsTimeStampFromServer = results.getNewsTimeStamp();

          // Example: stored 0 (never fetched) and server 1700 starts a fetch and stores 1700.
          // Later calls with server 1700 fetch nothing until the server value grows.
          if (lastNewsTimeStampFromServer > lastNewsTimeStampRegistered) {
            // The timestamp is stored in the fetch's completion, only when the fetch returns data.
            pendingNewsTimeStamp = results.getNewsTimeStamp();
            updateNews();
          }

          long lastTutoTimeStampRegistered = prefs.getLong("com.solsanor.onesafe.preferences.tuto", 0);
          long lastTutoTimeStampFromServer = results.getTutorialTimeStamp();

          if (lastTutoTimeStampFromServer > lastTutoTimeStampRegistered) {
            pendingTutoTimeStamp = results.getTutorialTimeStamp();
            updateTutos();
          }

        }
      }
    });
  }

  /**
   * Update News
   */
  private void updateNews () {
    JsonManager.getNews(new JsonManager.Completion() {
      @Override
      public void done(List arrayList, Exception e) {
        if (arrayList != null) {
          // The list is saved, then used to set the notification value, then to record the most
          // recent date. Each step is skipped when the fetch returns null.
          News.saveData(arrayList);
          News.setNotifValue(arrayList);
          News.saveMoreRecentDate(arrayList);
          getSharedPreferences("NewsAndTutoPrefs", MODE_PRIVATE).edit().putLong("com.solsanor.onesafe.preferences.news", pendingNewsTimeStamp).apply();
        }
      }
    });
    Log.e("NEWS", "J'update !");
  }

  /**
   * Update tuto
   */
  private void updateTutos () {
    JsonManager.getTuto(new JsonManager.Completion() {
      @Override
      public void done(List arrayList, Exception e) {
        if (arrayList != null) {
          TutoCategorie.saveData(arrayList);
          for(Object object : arrayList){
            TutoCategorie categorie = (TutoCategorie) object;
            if(categorie.getVideoList() != null) {
              if (categorie.getVideoList().size() > 0) {
                // Any category with at least one video sets "seenTuto" back to false in the
                // default preferences.
                PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).edit().putBoolean("seenTuto", false).apply();
              }
            }
          }
          getSharedPreferences("NewsAndTutoPrefs", MODE_PRIVATE).edit().putLong("com.solsanor.onesafe.preferences.tuto", pendingTutoTimeStamp).apply();
        }
      }
    });
    Log.e("TUTO", "J'update !");
  }

  /**
   * Filled in onCreate from the "shortcut_intent_key" extra and read once by onSuccess, which then
   * resets isFromShortcuts so later unlocks take the usual route.
   */
  private String shortcutName;
  private boolean isFromShortcuts = false;

  private long pendingNewsTimeStamp;
  private long pendingTutoTimeStamp;
}
