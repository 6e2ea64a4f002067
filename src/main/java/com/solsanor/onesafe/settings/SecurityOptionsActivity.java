/*
 * Shows the security settings screen and keeps each row's summary text in step with the stored
 * preference. onCreate applies the theme before the layout, then bindViews looks up the views,
 * sets up the fingerprint, screenshot and encryption switches, fills each summary from
 * ApplicationPreferences, and attaches the click listeners. Five rows open a single-choice dialog
 * backed by SettingsCheckAdapter: the adapter gets the enum values and the ordinal of the stored
 * setting, and its callback writes the chosen constant back, refreshes the matching summary and
 * closes the dialog. The size row instead opens a NumberPicker dialog whose OK button stores the
 * picked value.
 */
package com.solsanor.onesafe.settings;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.MainActivity;
import com.solsanor.onesafe.core.ActivityLifecycleHandler;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.AutoLockTimeout;
import com.solsanor.onesafe.core.settings.BackgroundLockTimeout;
import com.solsanor.onesafe.core.settings.ClipboardClearTimeout;
import com.solsanor.onesafe.core.settings.PasswordReminderInterval;
import com.solsanor.onesafe.core.settings.ShareLockTimeout;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.ThemeUtils;
import com.samsung.android.sdk.pass.Spass;

public class SecurityOptionsActivity extends LBActivity {

    /* Description */
    TextView inactiveDescription;
    TextView shareDescription;
    TextView changeDescription;
    TextView snoozeDescription;
    TextView clipboardClearDescription;
    TextView sizeDescription;
    /**
     * Container of the fingerprint switch; initFinger shows or hides it, so it has to be looked up
     * before initFinger runs.
     */
    View fingerprintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views inflated from the
        // layout take its attributes.
        ThemeUtils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_options);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above makes this action bar available; the up arrow it
        // shows leads to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.security_options));

        // Views are bound only after setContentView, because every findViewById in bindViews
        // searches that layout.
        bindViews();
    }

    private void bindViews() {
        /* Layout */
        LinearLayout inactiveLayout = findViewById(R.id.inactive_layout);
        LinearLayout shareLayout = findViewById(R.id.share_layout);
        LinearLayout changeLayout = findViewById(R.id.change_layout);
        LinearLayout clipboardClearLayout = findViewById(R.id.clipboard_clear_layout);
        LinearLayout snoozeLayout = findViewById(R.id.snooze_layout);
        LinearLayout sizeLayout = findViewById(R.id.size_layout);

        /* Description */
        inactiveDescription = (TextView) findViewById(R.id.inactive_description);
        shareDescription = (TextView) findViewById(R.id.share_description);
        changeDescription = (TextView) findViewById(R.id.change_description);
        clipboardClearDescription = (TextView) findViewById(R.id.clipboard_clear_description);
        snoozeDescription = (TextView) findViewById(R.id.snooze_description);
        sizeDescription = (TextView) findViewById(R.id.size_description);
        fingerprintLayout = findViewById(R.id.fingerprintLayout);
        // initFinger reads fingerprintLayout, so it runs after that field is assigned just above.
        initFinger();

        /* Init checkbox */
        initScreenshot();
        initAes();

        /* Init description */
        setAutoLockDescription();
        setShareDescription();
        setBackgroundDescription();
        setReminderDescription();
        setClipboardClearDescription();
        setSizeDescription();

        // Each listener reads the stored value on every click, so the dialog it opens marks
        // whatever setting is current at that moment.
        inactiveLayout.setOnClickListener(createAutoLockListener());
        shareLayout.setOnClickListener(createShareLockListener());
        changeLayout.setOnClickListener(createBackgroundAutoLockListener());
        snoozeLayout.setOnClickListener(createPasswordReminderListener());
        clipboardClearLayout.setOnClickListener(createClipboardClearListener());
        sizeLayout.setOnClickListener(createMaxEncryptionSizeListener());
    }

    /**
     * Create Listener
     */

    private View.OnClickListener createAutoLockListener() {
        return view -> {
            // The selected position is the ordinal of the stored timeout and getByOrdinal maps a
            // clicked position back, so dialog rows and enum constants share one order; clicking
            // the third row stores the constant with ordinal 2.
            final SettingsCheckAdapter adapter = new SettingsCheckAdapter(SecurityOptionsActivity.this
                    , SettingsCheckAdapter.AUTOLOCK_TYPE, AutoLockTimeout.values(), ApplicationPreferences.getAutoLockTimeout().ordinal());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(SecurityOptionsActivity.this)
                    .title(R.string.when_inactive)
                    .autoDismiss(true)
                    .negativeText(R.string.cancel);
            // No list callback is given to the dialog here; row taps arrive through the adapter's
            // own Callback set below.
            final MaterialDialog dialog = builder
                    .adapter(adapter, null)
                    .show();
            // The adapter copies its callback into each ViewHolder in onCreateViewHolder, so a
            // holder made before this call keeps a null callback and ignores taps.
            adapter.setCallback(position -> {
                ApplicationPreferences.setAutoLockTimeout(AutoLockTimeout.getByOrdinal(position));
                setAutoLockDescription();
                dialog.dismiss();
            });
        };
    }

    private View.OnClickListener createShareLockListener() {
        return view -> {
            final SettingsCheckAdapter adapter = new SettingsCheckAdapter(SecurityOptionsActivity.this
                    , SettingsCheckAdapter.SHARELOCK_TYPE, ShareLockTimeout.values(), ApplicationPreferences.getShareLockTimeout().ordinal());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(SecurityOptionsActivity.this)
                    .title(R.string.share_lock)
                    .autoDismiss(true)
                    .negativeText(R.string.cancel);
            final MaterialDialog dialog = builder
                    .adapter(adapter, null)
                    .show();
            adapter.setCallback(position -> {
                ShareLockTimeout timeout = ShareLockTimeout.getByOrdinal(position);
                ApplicationPreferences.setShareLockTimeout(timeout);
                // The same constant is also written as the previous share lock timeout, so both
                // stored values agree after a choice in this dialog.
                ApplicationPreferences.setPreviousShareLockTimeout(timeout);
                setShareDescription();
                dialog.dismiss();
            });
        };
    }

    private View.OnClickListener createBackgroundAutoLockListener() {
        return view -> {
            final SettingsCheckAdapter adapter = new SettingsCheckAdapter(SecurityOptionsActivity.this
                    , SettingsCheckAdapter.BACKGROUNDLOCK_TYPE, BackgroundLockTimeout.values(), ApplicationPreferences.getBackgroundTimeout().ordinal());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(SecurityOptionsActivity.this)
                    .title(R.string.when_using_other_apps)
                    .autoDismiss(true)
                    .negativeText(R.string.cancel);
            final MaterialDialog dialog = builder
                    .adapter(adapter, null)
                    .show();
            adapter.setCallback(position -> {
                ApplicationPreferences.setBackgroundTimeout(BackgroundLockTimeout.getByOrdinal(position));
                setBackgroundDescription();
                dialog.dismiss();
            });
        };
    }

    private View.OnClickListener createPasswordReminderListener() {
        return view -> {
            final SettingsCheckAdapter adapter = new SettingsCheckAdapter(SecurityOptionsActivity.this, SettingsCheckAdapter.REMINDER_TYPE,
                    PasswordReminderInterval.values(), ApplicationPreferences.getPasswordReminderInterval().ordinal());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(SecurityOptionsActivity.this)
                    .title(R.string.password_change_frequency)
                    .autoDismiss(true)
                    .negativeText(R.string.cancel);
            final MaterialDialog dialog = builder
                    .adapter(adapter, null)
                    .show();
            adapter.setCallback(position -> {
                ApplicationPreferences.setPasswordReminderInterval(PasswordReminderInterval.getByOrdinal(position));
                setReminderDescription();
                dialog.dismiss();
            });
        };
    }

    private View.OnClickListener createClipboardClearListener() {
        return view -> {
            final SettingsCheckAdapter adapter = new SettingsCheckAdapter(SecurityOptionsActivity.this
                    , SettingsCheckAdapter.CLIPBOARD_TYPE, ClipboardClearTimeout.values(), ApplicationPreferences.getClipboardClearTimeout().ordinal());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(SecurityOptionsActivity.this)
                    .title(R.string.clear_values_copied_to_clipboard_after)
                    .autoDismiss(true)
                    .negativeText(R.string.cancel);
            final MaterialDialog dialog = builder
                    .adapter(adapter, null)
                    .show();
            adapter.setCallback(position -> {
                ApplicationPreferences.setClipboardClearTimeout(ClipboardClearTimeout.getByOrdinal(position));
                setClipboardClearDescription();
                // Called after setClipboardClearTimeout, so the new timeout is already stored when
                // the clipboard job restarts.
                ActivityLifecycleHandler.getInstance().restartClipboardJob();
                dialog.dismiss();
            });
        };
    }

    private View.OnClickListener createMaxEncryptionSizeListener() {
        return view -> {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent and handed to the dialog as its custom view, so layout
            // params on the XML root are not applied here.
            View content = inflater.inflate(R.layout.number_picker_dialog_layout, null);

            final NumberPicker picker = content.findViewById(R.id.numberPicker);
            if (picker != null) {
                // The picker runs from 0 to 100 and starts at the stored maximum size; wrapping
                // lets scrolling past 100 come round to 0, and blocking descendant focus keeps the
                // inner text field from taking focus for typing.
                picker.setMinValue(0);
                picker.setMaxValue(100);
                picker.setValue(ApplicationPreferences.getMaxFileSize());
                picker.setWrapSelectorWheel(true);
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker.setBackgroundColor(ThemeUtils.getThemeAccentColor(this));
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(view.getContext())
                    .title(R.string.maximum_size_mo)
                    .customView(content, false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> {
                        // The value is read when OK is pressed, so whatever the wheel shows then
                        // is stored; the summary is refreshed after storing, then a notice says
                        // the change applies to new items.
                        ApplicationPreferences.setMaxFileSize(picker.getValue());
                        dialog.dismiss();
                        setSizeDescription();
                        showOptionsApplyToNewItemsDialog(view, R.string.those_new_encryption_options_will_apply_to_new_item);
                    })
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> dialog.dismiss());
            // Kept in the inherited currentAlertDialog field before it is shown.
            currentAlertDialog = builder.build();
            currentAlertDialog.show();
        };
    }

    /**
     * Set Description
     */

    private void setAutoLockDescription() {
        // The stored timeout's ordinal indexes the auto_lock string array, so that array's entries
        // follow the enum's order.
        inactiveDescription.setText(UIUtils
                .getLocalizedStringFromArray(R.array.auto_lock, ApplicationPreferences.getAutoLockTimeout().ordinal()));
    }

    private void setShareDescription() {
        shareDescription.setText(UIUtils
                .getLocalizedStringFromArray(R.array.auto_lock, ApplicationPreferences.getShareLockTimeout().ordinal()));
    }

    private void setBackgroundDescription() {
        changeDescription.setText(UIUtils
                .getLocalizedStringFromArray(R.array.background_timeout_lock, ApplicationPreferences.getBackgroundTimeout().ordinal()));
    }

    private void setReminderDescription() {
        snoozeDescription.setText(UIUtils
                .getLocalizedStringFromArray(R.array.password_reminder, ApplicationPreferences.getPasswordReminderInterval().ordinal()));
    }

    private void setClipboardClearDescription() {
        clipboardClearDescription.setText(UIUtils
                .getLocalizedStringFromArray(R.array.clipboard_timeout, ApplicationPreferences.getClipboardClearTimeout().ordinal()));
    }

    private void setSizeDescription() {
        // Shown as a bare number, the same value the picker dialog stores.
        sizeDescription.setText(String.valueOf(ApplicationPreferences.getMaxFileSize()));
    }

    private void initFinger() {
        // Starts false, so any failure in the Spass setup below leaves only the Android check to
        // decide.
        boolean hasFingerprintApi = false;

        // Spass setup may throw; the catch prints the trace and carries on with hasFingerprintApi
        // still false.
        try {
            Spass spass = new Spass();
            spass.initialize(this);
            hasFingerprintApi = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Check if the Samsung or the Android fingerprint API is available
        if (hasFingerprintApi || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                MainActivity.checkFinger((KeyguardManager) getSystemService(KEYGUARD_SERVICE), BiometricManager.from(this)))) {
            //Checkbox to enable or disable unlock by fingerprint
            fingerprintLayout.setVisibility(View.VISIBLE);
            final SwitchCompat fingerSwitch = findViewById(R.id.finger_switch);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
            // The flag under key "finger" defaults to true, so the switch shows as on until it is
            // turned off and saved.
            final Boolean fingerEnabled = prefs.getBoolean("finger", true);
            if (fingerSwitch != null) {
                fingerSwitch.setChecked(fingerEnabled);
                fingerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // fingerEnabled is the value read when the screen opened, not the switch
                    // state; below API 23 with it false, a toggle is forced back to unchecked and
                    // nothing is saved, otherwise the new state is written to "finger".
                    if (!fingerEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        fingerSwitch.setChecked(false);
                    } else if (isChecked) {
                        prefs.edit().putBoolean("finger", true).apply();
                    } else {
                        prefs.edit().putBoolean("finger", false).apply();
                    }
                }); 
            }
        } else {
            //Fingerprint is not supported on this device: hide the option
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    private void initScreenshot() {
        final CompoundButton screenshotSwitch = findViewById(R.id.screenshot_switch);
        // The stored flag is shown before the listener is attached, so this first setChecked does
        // not write back to the preferences.
        screenshotSwitch.setChecked(ApplicationPreferences.isScreenshotsAllowed());
        screenshotSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ApplicationPreferences.setScreenshotsAllowed(isChecked);
            setWindowFlags();
        });
    }

    private void initAes() {
        final CompoundButton aesSwitch = findViewById(R.id.aes_switch);
        aesSwitch.setChecked(ApplicationPreferences.isEncryptionEnabled());
        aesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ApplicationPreferences.setEnableEncryption(isChecked);
            setWindowFlags();
            // Encryption changes are saved at once, then the notice about new items is shown.
            showOptionsApplyToNewItemsDialog(buttonView, R.string.those_new_encryption_options_will_apply_to_new_item);
        });
    }

    /**
     * Shows a notice whose body is the given string resource; OK only dismisses it, since the
     * caller has already saved the setting.
     */
    private void showOptionsApplyToNewItemsDialog(View view, int titleRes) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(SecurityOptionsActivity.this)
                .title(R.string.notice)
                .content(titleRes)
                .onPositive((dialog, which) -> dialog.dismiss())
                .positiveText(getString(R.string.ok));
        builder.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the up arrow through onBackPressed so it gets the same slide-out transition as
        // the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super.onBackPressed starts finishing the activity, so the slide
        // animations apply to that exit.
        overridePendingTransition(R.anim.workflow_slide_in_left, R.anim.workflow_slide_out_right);
    }
}
