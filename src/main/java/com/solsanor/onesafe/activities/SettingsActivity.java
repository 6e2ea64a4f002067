/*
 * Shows the app's settings as an expandable list of sections and turns each setting row into a
 * click action, such as opening another screen, opening a web page, composing a support email,
 * locking the app or linking Dropbox. getGroupContainers builds one group per section from the
 * static section array, and getItemClickListener indexes that same array, so both must see the
 * same order. For Dropbox, the link dialog bypasses the share lock and starts linking;
 * onActivityResult then registers a DbxEventListener and starts the manager. Sync callbacks post a
 * message to the Handler, and handleMessage tears the listener down on the Handler's thread. Every
 * share-lock bypass is meant to be undone later by restoreShareLock, either in onActivityResult or
 * in DbxEventListener.dismiss.
 */
package com.solsanor.onesafe.activities;

import android.Manifest;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.Setting;
import com.solsanor.onesafe.core.settings.SettingsSection;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.fragments.BottomMenuFragment;
import com.solsanor.onesafe.fragments.CategoryListDialogDropboxFragment;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.OSTracker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Activity to act as the preferences for the application.
 */
public class SettingsActivity extends ExpandableListActivity<Setting> implements Handler.Callback, CategoryListDialogDropboxFragment.Callback {

    /**
     * Request code passed to requestPermissions, and the only code onRequestPermissionsResult acts
     * on.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Sections in display order. Because the array is static, the in-place sort in
     * getGroupContainers changes it for every instance, and getItemClickListener looks up rows by
     * group position in this array.
     */
    private static final SettingsSection[] settingsSectionArray = new SettingsSection[]{
            SettingsSection.Documentation, SettingsSection.Security, SettingsSection.Backup, SettingsSection.Synchronization, SettingsSection.Customizations
    };
    /**
     * Non-null only from a successful Dropbox link result until handleMessage clears it after the
     * sync ends. onBackPressed and handleMessage both check it for null.
     */
    private DbxEventListener dbxEventListener;
    /**
     * Created in onCreate with this activity as its callback, so messages posted from
     * DbxEventListener are handled by handleMessage on the thread that created it.
     */
    private Handler handler;
    /**
     * Value of Message.what used for both sync completion and sync failure. handleMessage only
     * dismisses the Dropbox listener when it sees this code.
     */
    private int DROPBOX_SYNC_COMPLETE = 938427809;
    private int MESSAGE_HANDLER_CODE_APPTENTIVE_EVENT = 548976625;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runtime permission checks exist only from API 23 (M) onward. On older versions the
        // storage permission is granted at install, so no request is made. This check runs before
        // super.onCreate.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        super.onCreate(savedInstanceState);
        // Replaces whatever is in the bottom menu container with a new BottomMenuFragment on every
        // creation, including after a configuration change.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentBotMenu, new BottomMenuFragment(true));
        ft.commit();
        // The container is made visible explicitly so that the bottom menu appears on this screen.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fragmentBotMenu);
        frameLayout.setVisibility(View.VISIBLE);
        // Both the pending transition and the window animations are set to none, so the screen
        // appears without an animation.
        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
        // Must exist before any Dropbox sync callback can call obtainMessage on it.
        handler = new Handler(this);
        getWindow().setWindowAnimations(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items that are not handled are still reported as
        // consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // The activity is removed as a lifecycle listener before the global logout and before
            // the inherited logout(this) runs. The lock-phone row does the same steps in the same
            // order.
            case R.id.menu_lock:
                OneSafe.INSTANCE.removeApplicationLifecycleListener(this);
                OneSafe.INSTANCE.logout();
                logout(this);
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.lock_seting_menu, menu);
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.expandable_list_layout;
    }

    @Override
    public void onBackPressed() {
        // If a sync progress dialog is on screen, pressing back tears down the listener and
        // restores the share lock before the activity finishes.
        if (dbxEventListener != null && dbxEventListener.isShowing()) {
            dbxEventListener.onShutdown();
        }
        finish();
    }

    @Override
    public String getItemTitle(Setting type) {
        return AppUtils.getString(type.getTitle());
    }

    @Override
    public Long getItemId(Setting type) {
        return type.getId();
    }

    @Override
    public Bitmap getItemImage(Setting type) {
        // An icon resource id of 0 means the setting has no icon, and null is returned for it.
        Bitmap bitmap = null;
        if (type.getIconResId() != 0) {
            bitmap = ImageManager.getInstance().getResource(getResources(), type.getIconResId());
        }
        return bitmap;
    }

    @Override
    protected List<GroupContainer<Setting>> getGroupContainers() {
        // Sorts the static array by enum ordinal. A section declared earlier in SettingsSection is
        // listed first, whatever its position in the array literal.
        Arrays.sort(settingsSectionArray, new Comparator<SettingsSection>() {
            @Override
            public int compare(SettingsSection lhs, SettingsSection rhs) {
                return Integer.valueOf(lhs.ordinal()).compareTo(rhs.ordinal());
            }
        });

        List<GroupContainer<Setting>> containers = new ArrayList<>();
        for (SettingsSection section : settingsSectionArray) {
            // Each group gets its own copy of the section's preference list, so the adapter never
            // holds the section's list itself.
            GroupContainer<Setting> container = new GroupContainer<>(new ArrayList<>(section.getPreferences()), null);
            container.setTitleId(section.getTitleId());
            containers.add(container);
        }
        return containers;
    }

    @Override
    public View.OnClickListener getItemClickListener(int groupPosition, int childPosition) {
        // Looks up the row in the sorted section array, not in the adapter's group. This is
        // correct only while the groups follow the same order, which getGroupContainers ensures.
        Setting pref = settingsSectionArray[groupPosition].getPreferences().get(childPosition);
        return getOnClickListener(pref);
    }

    @Override
    protected Class<? extends AppCompatActivity> getNextActivity(int groupPosition, int childPosition) {
        // No row navigates through the base class. All navigation goes through the listeners from
        // getOnClickListener.
        return null;
    }

    @Override
    public int getItemLayout(int groupPosition, int childPosition) {
        // Each Setting carries its own row layout, so rows in the same group can use different
        // layouts.
        Setting setting = getGroup(groupPosition).get(childPosition);
        return setting.getLayoutId();
    }

    /**
     * Maps every Setting constant to its click behaviour. A constant with no case here falls
     * through to a listener that only shows a toast naming that constant.
     */
    public View.OnClickListener getOnClickListener(Setting pref) {
        View.OnClickListener listener;
        switch (pref) {
            case Documentation:
                listener = createNextActivityListener(ActivityManager.ActivityKey.Documentation.getActivityClass());
                break;
            case LockPhone:
                listener = createLockPhoneListener(this);
                break;
            case SupportCenter:
                listener = createSupportCenterListener();
                break;
            case Newsletter:
                listener = newsletterListener();
                break;
            case WebOnsafe:
                listener = webOnsafeListener();
                break;
            case RateOnAppStore:
                listener = createRateOnAppStoreListener();
                break;
            case BragOnFacebook:
                listener = createBragOnFacebookListener();
                break;
            case ChangeUnlockCode:
                listener = createChangeUnlockCodeListener();
                break;
            case Export:
                listener = createNextActivityListener(ActivityManager.ActivityKey.ExportMethod.getActivityClass());
                break;
            case Import:
                listener = createNextActivityListener(ActivityManager.ActivityKey.ImportFromStorage.getActivityClass());
                break;
            case AdvancedSecurity:
                listener = createNextActivityListener(ActivityManager.ActivityKey.SecurityOptions.getActivityClass());
                break;
            case BrowserOptions:
                listener = createNextActivityListener(ActivityManager.ActivityKey.BorwserOptions.getActivityClass());
                break;
            case AboutOneSafe:
                listener = createNextActivityListener(ActivityManager.ActivityKey.AboutOneSafe.getActivityClass());
                break;
            case UserGuide:
                listener = createUserGuideListener();
                break;
            case Dropbox:
                listener = createDropboxListener();
                break;
            case LoginConfiguration:
                listener = createNextActivityListener(ActivityManager.ActivityKey.LoginConfiguration.getActivityClass());
                break;
            case UIOptions:
                listener = createNextActivityListener(ActivityManager.ActivityKey.UIOptions.getActivityClass());
                break;
            default:
                listener = createNotImplementedListener(pref);
        }
        return listener;
    }

    /**
     * Builds a confirmation dialog that offers to link or to unlink, depending on the link state
     * at the moment the row is tapped.
     */
    private View.OnClickListener createDropboxListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                final DbxManager dbxMgr = DbxManager.getInstance();
                StyledDialogBuilder builder = new StyledDialogBuilder(v.getContext());
                builder.setTitle(dbxMgr.isLinked() ? R.string.dropbox_unlink_title : R.string.dropbox_sync);
                builder.setMessage(dbxMgr.isLinked() ? R.string.dropbox_unlink_from_message : R.string.dropbox_link_to_message);
                builder.setPositiveButton(dbxMgr.isLinked() ? R.string.dropbox_unlink : R.string.dropbox_link, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // The link state is checked again when the button is pressed, not reused
                        // from when the dialog was built.
                        if (!dbxMgr.isLinked()) {
                            // Bypass share lock for Dropbox sync
                            ApplicationPreferences.bypassShareLock();
                            // The share lock is bypassed before linking starts. It is restored in
                            // onActivityResult for request code 1010 if the result is not OK, or
                            // later in DbxEventListener.dismiss.
                            dbxMgr.linkAccount(SettingsActivity.this);
                        } else {
                            dbxMgr.unlinkAccount();
                        }
                        // Refreshes the rows so that the Dropbox row shows the new link state.
                        listAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        };
    }

    private View.OnClickListener createUserGuideListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // Opens the guide URL from resources. NO_HISTORY keeps the viewer out of the back
                // stack once the user leaves it. If no app can handle the intent, the error is
                // only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlUserGuide)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    OSLog.v(LOG_TAG, "MarketPlace not found Exception...");
                }
            }
        };
    }

    /**
     * Same open-URL pattern as the user guide, using the Facebook page URL from resources.
     */
    private View.OnClickListener createBragOnFacebookListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlFBOneSafe)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    OSLog.v(LOG_TAG, "Facebook not found Exception...");
                }
            }
        };
    }

    /**
     * Every screen opened this way gets the default persistence context in an extra. The key
     * string must match the one the target activity reads.
     */
    private View.OnClickListener createNextActivityListener(final Class<?> nextActivity) {
        final SettingsActivity activity = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent();
                intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", PersistenceContext.getDefaultContext());
                intent.setClass(activity, nextActivity);
                startActivity(intent);
            }
        };
    }

    /**
     * Same steps as the lock menu item in onOptionsItemSelected: stop listening to lifecycle
     * events, log out globally, then log out this activity.
     */
    private View.OnClickListener createLockPhoneListener(final SettingsActivity act) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneSafe.INSTANCE.removeApplicationLifecycleListener(act);
                OneSafe.INSTANCE.logout();
                logout(act);
            }
        };
    }

    /**
     * Opens the newsletter URL without haptic feedback. Otherwise it uses the same flags and error
     * handling as the other open-URL listeners.
     */
    private View.OnClickListener newsletterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlNewsLetter)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    OSLog.v(LOG_TAG, "MarketPlace not found Exception...");
                }
            }
        };
    }

    /**
     * Opens the apps URL from resources. A missing handler is only logged.
     */
    private View.OnClickListener webOnsafeListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlOneSafeApps)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    OSLog.v(LOG_TAG, "OneSafe Apps url not found Exception...");
                }
            }
        };
    }

    /**
     * Composes a bug-report email. The HTML body lists device details, app version and safe
     * statistics, and is offered through a chooser so the user picks the mail app.
     */
    private View.OnClickListener createSupportCenterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Report Bug for oneSafe");
                PackageInfo pInfo = null;

                // Flags 0 ask only for the basic package fields, which is enough for versionName
                // and versionCode.
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String version = pInfo.versionName;
                int versionCode = pInfo.versionCode;

                String emailBody = getString(R.string.dear_user);
                emailBody = emailBody + ",<br/><br/>";
                emailBody = emailBody + getString(R.string.we_hope);
                emailBody = emailBody + "<br/><br/><br/>";

                // Each detail line has the form label, then "     :     ", then the value, then a
                // <br/> line break.
                emailBody = emailBody + "OS Version";
                emailBody = emailBody + "     :     ";
                emailBody = emailBody + System.getProperty("os.version");
                emailBody = emailBody + "<br/>";

                emailBody = emailBody + "API Level";
                emailBody = emailBody + "     :     ";
                emailBody = emailBody + android.os.Build.VERSION.SDK_INT;
                emailBody = emailBody + "<br/>";

                emailBody = emailBody + "Device";
                emailBody = emailBody + "     :     ";
                emailBody = emailBody + android.os.Build.DEVICE;
                emailBody = emailBody + "<br/>";

                emailBody = emailBody + "Model";
                emailBody = emailBody + "     :     ";
                emailBody = emailBody + android.os.Build.MODEL;
                emailBody = emailBody + "<br/>";

                emailBody = emailBody + "Product";
                emailBody = emailBody + "     :     ";
                emailBody = emailBody + android.os.Build.PRODUCT;
                emailBody = emailBody + "<br/>";

                // The app line shows the version name and then the numeric version code, separated
                // by a space.
                emailBody = emailBody + "App     :     oneSafe Android " + version + " " + versionCode;
                emailBody = emailBody + "<br/><br/>";

                emailBody = emailBody + getString(R.string.bug_description);
                emailBody = emailBody + "<br/>";
                emailBody = emailBody + getString(R.string.action_leading);
                emailBody = emailBody + " :<br/><br/>";

                emailBody = emailBody + "Dropbox Status";
                emailBody = emailBody + "     :     ";
                emailBody = emailBody + DbxManager.getInstance().isLinked();
                emailBody = emailBody + "<br/>";

                emailBody = emailBody + "Dropbox contexts count";
                emailBody = emailBody + "     :     ";
                // The Dropbox item count is included only when linked. A missing "DROPBOX" context
                // is reported as "0" instead of failing.
                if (DbxManager.getInstance().isLinked()) {
                    try {
                        PersistenceContext context = PersistenceContext.getInstance("DROPBOX");
                        emailBody = emailBody + PersistenceManager.getInstance(context).findAllItems().size();
                    } catch (ContextNotFoundException e) {
                        emailBody = emailBody + "0";
                    }
                } else {
                    emailBody = emailBody + "0";
                }
                emailBody = emailBody + "<br/>";

                emailBody = emailBody + "Dropbox total size";
                emailBody = emailBody + "     :     ";
                // Stays 0 unless Dropbox is linked and its context exists. The same value is added
                // into the total safe size below, so the Dropbox bytes are counted once in each
                // line.
                long dropboxContextSize = 0;
                if (DbxManager.getInstance().isLinked()) {
                    try {
                        PersistenceContext context = PersistenceContext.getInstance("DROPBOX");
                        dropboxContextSize = dirSize(context.getDataDirectory());
                        emailBody = emailBody + size(dropboxContextSize);
                    } catch (ContextNotFoundException e) {
                        emailBody = emailBody + "0";
                    }
                } else {
                    emailBody = emailBody + "0";
                }
                emailBody = emailBody + "<br/>";

                emailBody = emailBody + "Items count";
                emailBody = emailBody + "     :     ";
                // Counts items across every persistence context, not only the default one.
                emailBody = emailBody + PersistenceManager.findItemsInEveryContext().size();
                emailBody = emailBody + "<br/>";

                emailBody = emailBody + "Total safe size";
                emailBody = emailBody + "     :     ";
                // The total is the byte count of the Dropbox data directory plus that of the
                // default context. For example, 2 MB plus 1 MB gives 3,145,728 bytes, shown as
                // "3.00 MB".
                long fullSize = dropboxContextSize + dirSize(PersistenceContext.getDefaultContext().getDataDirectory());
                emailBody = emailBody + size(fullSize);
                emailBody = emailBody + "<br/><br/>";

                emailBody = emailBody + getString(R.string.thanks);
                emailBody = emailBody + "!<br/><br/>";
                emailBody = emailBody + getString(R.string.onesafe_team);

                String completeHTML = emailBody + "</p></body></html>";
                // Html.fromHtml turns the markup into styled text, so the <br/> tags become line
                // breaks in the mail body.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(completeHTML));
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        };
    }

    /**
     * Recursively adds up the byte length of every regular file below dir. A directory that does
     * not exist contributes 0. For example, a folder holding a 100-byte file and a subfolder with
     * a 50-byte file totals 150.
     */
    private static long dirSize(File dir) {
        long total = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    total += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    total += fileList[i].length();
                }
            }
        }
        return total;
    }

    /**
     * Formats a byte count to two decimals. For example, 1,572,864 bytes is 1.5 MB, shown as "1.50
     * MB". 524,288 bytes is 0.5 MB, which is not above 1, so it is shown as "512.00 KB". Exactly
     * 1,048,576 bytes is also not above 1, so it shows as "1024.00 KB".
     */
    public String size(long size) {
        double megabytes = (double) size / (1024 * 1024);
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        if (megabytes > 1) {
            hrSize = dec.format(megabytes).concat(" MB");
        } else {
            hrSize = dec.format((double) size / 1024).concat(" KB");
        }
        return hrSize;
    }

    private View.OnClickListener createRateOnAppStoreListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // The Amazon store URL is chosen when OSTracker reports an Amazon install.
                // Otherwise the Google Play URL is used.
                String uri = OSTracker.isAmazonMarket(OneSafe.getAppContext()) ? getString(R.string.urlRateOnAmazonAppStore) : getString(R.string.urlRateOnGooglePlayStore);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    // Bypass share lock for AppStore
                    ApplicationPreferences.bypassShareLock();
                    startActivityForResult(intent, 3096);
                } catch (ActivityNotFoundException ex) {
                    ApplicationPreferences.restoreShareLock();
                    OSLog.v(LOG_TAG, "MarketPlace not found Exception...");
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3096) {
            // Restore share lock for AppStore
            ApplicationPreferences.restoreShareLock();
        } else if (requestCode == 1010) {
            if (resultCode == RESULT_OK) {
                // A new listener is created for each successful link. It is registered before
                // startup so that it can receive onStart.
                dbxEventListener = new DbxEventListener(this);
                DbxManager mgr = DbxManager.getInstance();
                mgr.addEventListener(dbxEventListener);
                mgr.startup();
            } else {
                // Restore share lock for Dropbox synchronization
                ApplicationPreferences.restoreShareLock();
            }
        }
    }

    /**
     * Opens the change-password workflow. Unlike createNextActivityListener, it passes no
     * persistence context extra.
     */
    private View.OnClickListener createChangeUnlockCodeListener() {
        final SettingsActivity activity = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent();
                intent.setClass(activity, ActivityManager.ActivityKey.ChangePasswordWorkflow.getActivityClass());
                startActivity(intent);
            }
        };
    }

    /**
     * Fallback for settings with no case in getOnClickListener. It shows a long toast that
     * includes the enum constant's name.
     */
    private View.OnClickListener createNotImplementedListener(final Setting pref) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Toast.makeText(getApplicationContext(), "This listener for " + pref + " is not implemented yet..", Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public String getItemDescription(Setting type) {
        return type.getDescription();
    }

    @Override
    public int getGroupHeaderLayoutId() {
        return R.layout.expandable_list_group_header;
    }

    @Override
    protected Drawable getActionBarIcon() {
        return getDrawableForResource(R.drawable.ic_build_black_24dp);
    }

    @Override
    protected String getActionBarText() {
        return getString(R.string.setting);
    }

    /**
     * Every message refreshes the list. Only a DROPBOX_SYNC_COMPLETE message with a live listener
     * dismisses the progress dialog and drops the listener, so that the next successful link
     * result creates a new one.
     */
    @Override
    public boolean handleMessage(Message msg) {
        listAdapter.notifyDataSetChanged();
        if (msg.what == DROPBOX_SYNC_COMPLETE && dbxEventListener != null) {
            dbxEventListener.dismiss();
            dbxEventListener = null;
        }
        return true;
    }

    /**
     * Called by the category dialog fragment once its work is done. The progress dialog is shown
     * only at this point, when categories existed at sync start.
     */
    @Override
    public void onComplete() {
        if (dbxEventListener != null) {
            dbxEventListener.onMoveCategoriesComplete();
        }
    }

    /**
     * Refreshes the rows when the fragment reports a move.
     */
    @Override
    public void onMoveClicked() {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public int getImageVisibility(Setting type) {
        // Every setting row shows its image view, even when getItemImage returned null.
        return View.VISIBLE;
    }

    /**
     * Receives events from DbxManager for one sync session and owns the progress dialog shown
     * during that session.
     */
    public class DbxEventListener implements DbxManager.EventListener {

        private ProgressDialog progressDialog;
        private Context context;

        public DbxEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onSyncInProgress() {
        }

        @Override
        public void onStart() {
            // The dialog is stored in the base class's currentAlertDialog, so the activity can
            // find the dialog that is currently shown.
            progressDialog = new ProgressDialog(context, R.style.Dialog);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.synchronizing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            currentAlertDialog = progressDialog;
            // If the default store has categories, the category fragment is shown first, and the
            // progress dialog waits for onComplete. With no categories, the progress dialog is
            // shown at once.
            if (PersistenceManager.getDefaultInstance().loadAllCategories().size() > 0) {
                CategoryListDialogDropboxFragment catFrag = new CategoryListDialogDropboxFragment();
                catFrag.show(getFragmentManager(), "modal");
            } else {
                progressDialog.show();
            }
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onShutdown() {
            dismiss();
        }

        public boolean isShowing() {
            return progressDialog != null && progressDialog.isShowing();
        }

        @Override
        public void onUnlink() {
            dismiss();
        }

        /**
         * Posts a message instead of touching the UI directly, so that the teardown runs in
         * handleMessage on the Handler's thread.
         */
        @Override
        public void onSyncComplete() {
            Message msg = handler.obtainMessage();
            msg.what = DROPBOX_SYNC_COMPLETE;
            msg.sendToTarget();
        }

        /**
         * A failure posts the same code as a success, so both end the session the same way.
         */
        @Override
        public void onSyncFailure() {
            Message msg = handler.obtainMessage();
            msg.what = DROPBOX_SYNC_COMPLETE;
            msg.sendToTarget();
        }

        /**
         * Ends the session: restores the share lock, unregisters from DbxManager, then dismisses
         * and clears the dialog, so that isShowing returns false afterwards.
         */
        public void dismiss() {
            // Restore share lock for applicative shutdown
            ApplicationPreferences.restoreShareLock();
            DbxManager.getInstance().removeEventListener(dbxEventListener);
            progressDialog.dismiss();
            progressDialog = null;
        }

        /**
         * Refreshes the rows after the categories move and only then shows the progress dialog
         * created in onStart.
         */
        void onMoveCategoriesComplete() {
            listAdapter.notifyDataSetChanged();
            progressDialog.show();
        }
    }

    /**
     * Returns true only if the storage write permission is already granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // When the system suggests showing a rationale, only a toast is shown and no request is
        // made this time. Otherwise the system permission dialog is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to create backup. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as denied.
                // Either way the outcome is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }
}
