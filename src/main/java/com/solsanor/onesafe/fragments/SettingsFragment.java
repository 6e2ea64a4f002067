/*
 * Builds the settings screen as an expandable list of Setting rows grouped by SettingsSection, and
 * gives each row a click action. The actions open another screen, open a web or store link, write
 * a support email with device and storage figures, or link and unlink Dropbox. Group order and
 * click lookup both use the same static section array, so a click position always maps to the row
 * shown. Dropbox linking bypasses the share lock, returns through onActivityResult, registers a
 * DbxEventListener and starts the manager. Sync events come back as handler messages that refresh
 * the list and tear the listener down.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.ExpandableListActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.Setting;
import com.solsanor.onesafe.core.settings.SettingsSection;
import com.solsanor.onesafe.dropbox.DbxManager;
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

public class SettingsFragment extends ExpandableListActivity<Setting> implements Handler.Callback, CategoryListDialogDropboxFragment.Callback {

    /**
     * Built with this activity as its callback in onCreate, which runs on the main thread, so
     * handleMessage also runs there even when sync events are posted from elsewhere.
     */
    private Handler handler;
    /**
     * Non-null only between a successful link result and the end of sync; back press,
     * handleMessage and onComplete all check it before use.
     */
    private DbxEventListener dbxEventListener;
    /**
     * Message code posted for both sync completion and sync failure, so handleMessage ends the
     * sync the same way in either case.
     */
    private int DROPBOX_SYNC_COMPLETE = 938427809;
    private int MESSAGE_HANDLER_CODE_APPTENTIVE_EVENT = 548976625;

    /**
     * Static and shared by all instances. getGroupContainers sorts it in place, and
     * getItemClickListener indexes it directly by group position.
     */
    private static final SettingsSection[] settingsSectionArray = new SettingsSection[]{
            SettingsSection.Support,
            SettingsSection.Social,
            SettingsSection.Security,
            SettingsSection.Backup,
            SettingsSection.Synchronization,
            SettingsSection.Customizations,
            SettingsSection.Documentation
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.expandable_list_layout;
    }

    @Override
    public void onBackPressed() {
        if ((dbxEventListener != null) && dbxEventListener.isShowing())
            dbxEventListener.onShutdown();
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

        Bitmap bitmap = null;

        if (type.getIconResId() != 0) {
           bitmap = ImageManager.getInstance().getResource(getResources(),type.getIconResId());
        }

        return bitmap;
    }

    @Override
    protected List<GroupContainer<Setting>> getGroupContainers() {

        Arrays.sort(settingsSectionArray, new Comparator<SettingsSection>() {
            @Override
            public int compare(SettingsSection lhs, SettingsSection rhs) {
                return Integer.valueOf(lhs.ordinal()).compareTo(rhs.ordinal());
            }
        });

        List<GroupContainer<Setting>> containers = new ArrayList<>();
        GroupContainer<Setting> container;
        for (SettingsSection section : settingsSectionArray) {
            container = new GroupContainer<>(new ArrayList<>(section.getPreferences()), null);
            container.setTitleId(section.getTitleId());
            containers.add(container);
        }
        return containers;
    }

    @Override
    public View.OnClickListener getItemClickListener(int groupPosition, int childPosition) {
        Setting pref = settingsSectionArray[groupPosition].getPreferences().get(childPosition);
        return getOnClickListener(pref);
    }

    @Override
    protected Class<? extends AppCompatActivity> getNextActivity(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public int getItemLayout(int groupPosition, int childPosition) {
        Setting setting = getGroup(groupPosition).get(childPosition);
        return setting.getLayoutId();
    }

    @Override
    public int getImageVisibility(Setting type) {
        return View.VISIBLE;
    }

    /**
     * Maps each Setting constant to a new listener. Any constant not listed falls back to a toast
     * naming the constant, so adding a Setting without a case here still gives a clickable row.
     */
    public View.OnClickListener getOnClickListener(Setting pref) {
        View.OnClickListener l;
        switch (pref) {
            case SupportCenter:
                l = createSupportCenterListener();
                break;
            case RateOnAppStore:
                l = createRateOnAppStoreListener();
                break;
            case BragOnFacebook:
                l = createBragOnFacebookListener();
                break;
            case ChangeUnlockCode:
                l = createChangeUnlockCodeListener();
                break;
            case Export:
                l = createNextActivityListener(ActivityManager.ActivityKey.ExportMethod
                        .getActivityClass());
                break;
            case Import:
                l = createNextActivityListener(ActivityManager.ActivityKey.ImportFromStorage
                        .getActivityClass());
                break;
            case AdvancedSecurity:
                l = createNextActivityListener(ActivityManager.ActivityKey.SecurityOptions
                        .getActivityClass());
                break;
            case BrowserOptions:
                l = createNextActivityListener(ActivityManager.ActivityKey.BorwserOptions
                        .getActivityClass());
                break;
            case AboutOneSafe:
                l = createNextActivityListener(ActivityManager.ActivityKey.AboutOneSafe
                        .getActivityClass());
                break;
            case UserGuide:
                l = createUserGuideListener();
                break;
            case Dropbox:
                l = createDropboxListener();
                break;
            case LoginConfiguration:
                l = createNextActivityListener(ActivityManager.ActivityKey.LoginConfiguration
                        .getActivityClass());
                break;
            case UIOptions:
                l = createNextActivityListener(ActivityManager.ActivityKey.UIOptions
                        .getActivityClass());
                break;
            default:
                l = createNotImplementedListener(pref);
                break;
        }
        return l;
    }

    /**
     * The linked state is read once to choose the dialog's title, message and button label, and
     * read again on click to choose between link and unlink.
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
                        if (!dbxMgr.isLinked()) {
                            // Bypasses the share lock before the link flow leaves this screen. It
                            // is restored in onActivityResult if linking fails, or by
                            // DbxEventListener.dismiss after sync.
                            ApplicationPreferences.bypassShareLock();
                            dbxMgr.linkAccount(SettingsFragment.this);
                        } else {
                            dbxMgr.unlinkAccount();
                        }
                        // Redraws the rows so that any text depending on the Dropbox state matches
                        // the new link state.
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
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlUserGuide)));
                // NO_HISTORY keeps the browser activity out of the back stack, and
                // CLEAR_WHEN_TASK_RESET removes it when the task is reset from the launcher.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // Failure to find a handler for the link is only logged; the user gets no
                    // message.
                    OSLog.v(LOG_TAG, "MarketPlace not found Exception...");
                }
            }
        };
    }

    private View.OnClickListener createBragOnFacebookListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlFBOneSafe)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    OSLog.v(LOG_TAG, "Facebook not found Exception...");
                }
            }
        };
    }

    private View.OnClickListener createNextActivityListener(
            final Class<?> nextActivity) {

        // Captured because inside the anonymous listener `this` refers to the listener, while
        // setClass needs a Context.
        final SettingsFragment fragment = this;

        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent();
                // Passes the default persistence context to the next screen under this extra key.
                // The change-unlock-code listener starts its screen without it.
                intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", PersistenceContext.getDefaultContext());
                intent.setClass(fragment, nextActivity);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener createSupportCenterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Builds an HTML email body with device, app version, Dropbox state and storage
                // size lines, converts it with Html.fromHtml, and offers it through a chooser so
                // any mail app can send it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report Bug for oneSafe");
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String version = pInfo.versionName;
                int bundle = pInfo.versionCode;

                String emailBody = getString(R.string.dear_user);
                emailBody += ",<br/><br/>";
                emailBody += getString(R.string.we_hope);
                emailBody += "<br/><br/><br/>";

                emailBody += "OS Version" + "     :     " + System.getProperty("os.version") + "<br/>";
                emailBody += "API Level" + "     :     " + Build.VERSION.SDK_INT + "<br/>";
                emailBody += "Device" + "     :     " + Build.DEVICE + "<br/>";
                emailBody += "Model" + "     :     " + Build.MODEL + "<br/>";
                emailBody += "Product" + "     :     " + Build.PRODUCT + "<br/>";
                emailBody += "App     :     oneSafe Android " + version + " " + bundle + "<br/><br/>";

                emailBody += getString(R.string.bug_description) + "<br/>";
                emailBody += getString(R.string.action_leading) + " :<br/><br/>";


                emailBody += "Dropbox Status" + "     :     " + DbxManager.getInstance().isLinked() + "<br/>";

                // The count is the number of items in the DROPBOX persistence context. When not
                // linked, or when that context does not exist, it shows "0".
                emailBody += "Dropbox contexts count" + "     :     ";
                if (DbxManager.getInstance().isLinked()) {
                    try {
                        PersistenceContext context = PersistenceContext.getInstance("DROPBOX");
                        emailBody += PersistenceManager.getInstance(context).findAllItems().size();
                    } catch (ContextNotFoundException e) {
                        emailBody += "0";
                    }
                } else
                    emailBody += "0";

                emailBody += "<br/>";

                emailBody += "Dropbox total size" + "     :     ";
                long dropboxContextSize = 0;
                if (DbxManager.getInstance().isLinked()) {
                    try {
                        PersistenceContext context = PersistenceContext.getInstance("DROPBOX");
                        // Kept in dropboxContextSize so the total below can add it. It stays 0
                        // when not linked or when the context is missing.
                        dropboxContextSize = dirSize(context.getDataDirectory());
                        emailBody += size(dropboxContextSize);
                    } catch (ContextNotFoundException e) {
                        emailBody += "0";
                    }
                } else
                    emailBody += "0";

                emailBody += "<br/>";

                // Counts items across all persistence contexts, not just the default one.
                emailBody += "Items count" + "     :     " + PersistenceManager.findItemsInEveryContext().size() + "<br/>";

                emailBody += "Total safe size" + "     :     ";
                // Total is the Dropbox directory size plus the default context directory size,
                // both worked out by dirSize.
                long fullSize = dropboxContextSize + dirSize(PersistenceContext.getDefaultContext().getDataDirectory());
                emailBody += size(fullSize);


                emailBody += "<br/><br/>";
                emailBody += getString(R.string.thanks);
                emailBody += "!<br/><br/>";
                emailBody += getString(R.string.onesafe_team);

                intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody + "</p></body></html>"));

                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        };
    }

    /**
     * Recursively adds the byte lengths of every file under dir, descending into subdirectories. A
     * directory that does not exist counts as 0.
     */
    private static long dirSize(File dir) {

        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    result += fileList[i].length();
                }
            }
            return result;
        }
        return 0;
    }

    /**
     * Converts a byte count into a two-decimal label; the decimal separator follows the default
     * locale. Example: 1536 gives k=1.5, m≈0.0015, so "1.50 KB". 3145728 gives m=3.0, so "3.00
     * MB". Exactly 1048576 gives m=1.0, which is not above 1, so "1024.00 KB".
     */
    public String size(long size) {
        String hrSize = null;

        double k = size / 1024.0;
        double m = size / 1048576.0;


        DecimalFormat dec = new DecimalFormat("0.00");

        // Sizes up to 1 MB are shown in KB
        if (m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else {
            hrSize = dec.format(k).concat(" KB");
        }

        return hrSize;
    }

    private View.OnClickListener createRateOnAppStoreListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                String uri;

                // Chooses the rating link by the market OSTracker reports for the app context,
                // with the Google Play link as the fallback.
                if (OSTracker.isAmazonMarket(OneSafe.getAppContext())) {
                    uri = getString(R.string.urlRateOnAmazonAppStore);
                } else {
                    uri = getString(R.string.urlRateOnGooglePlayStore);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    // The share lock is bypassed before leaving the app. Starting for a result
                    // with code 3096 makes onActivityResult restore the lock when the user
                    // returns.
                    ApplicationPreferences.bypassShareLock();
                    startActivityForResult(intent, 3096);

                } catch (ActivityNotFoundException anfe) {
                    ApplicationPreferences.restoreShareLock();
                    OSLog.v(LOG_TAG, "MarketPlace not found Exception...");
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 3096)
            ApplicationPreferences.restoreShareLock();
        else if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {

                dbxEventListener = new DbxEventListener(this);
                DbxManager mgr = DbxManager.getInstance();
                // The listener must be added before startup so that it receives onStart and later
                // sync events.
                mgr.addEventListener(dbxEventListener);
                mgr.startup();
            } else {
                ApplicationPreferences.restoreShareLock();
            }
        }

    }

    private View.OnClickListener createChangeUnlockCodeListener() {

        // Captured for setClass, because `this` inside the listener would be the listener itself.
        final SettingsFragment fragment = this;

        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent();
                // Unlike createNextActivityListener, this passes no persistence context extra to
                // the next screen.
                intent.setClass(fragment, ActivityManager.ActivityKey.ChangePasswordWorkflow
                        .getActivityClass());
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener createNotImplementedListener(final Setting pref) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                Toast.makeText(getApplicationContext(), "This listener for " + String.valueOf
                        (pref) + " is not implemented yet..", Toast.LENGTH_LONG).show();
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

    @Override
    public boolean handleMessage(Message msg) {
        listAdapter.notifyDataSetChanged();
        if (msg.what == DROPBOX_SYNC_COMPLETE) {
            if (dbxEventListener != null) {
                dbxEventListener.dismiss();
                dbxEventListener = null;
            }
        }
        return true;
    }

    @Override
    public void onComplete() {
        if (dbxEventListener != null) {
            dbxEventListener.onMoveCategoriesComplete();
        }
    }

    @Override
    public void onMoveClicked() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows sync progress to the user while Dropbox sync runs, and undoes the share-lock bypass
     * when sync ends or the account is unlinked.
     */
    public class DbxEventListener implements DbxManager.EventListener {

        private Context context;
        private ProgressDialog progressDialog;

        public DbxEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onStart() {
            progressDialog = new ProgressDialog(context, R.style.NewDialog);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.synchronizing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            currentAlertDialog = progressDialog;

            if (PersistenceManager.getDefaultInstance().loadAllCategories().size() > 0) {
                final CategoryListDialogDropboxFragment catFrag = new CategoryListDialogDropboxFragment();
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
            return (progressDialog != null) && progressDialog.isShowing();
        }

        @Override
        public void onSyncInProgress() {
        }

        @Override
        public void onUnlink() {
            dismiss();
        }

        @Override
        public void onSyncComplete() {
            final Message msg = handler.obtainMessage();
            msg.what = DROPBOX_SYNC_COMPLETE;
            msg.sendToTarget();
        }

        @Override
        public void onSyncFailure() {
            final Message msg = handler.obtainMessage();
            msg.what = DROPBOX_SYNC_COMPLETE;
            msg.sendToTarget();
        }

        /**
         * Requires onStart to have created progressDialog. It unregisters the outer
         * dbxEventListener field, which is this instance when registered from onActivityResult,
         * then drops the dialog so isShowing returns false.
         */
        public void dismiss() {
            ApplicationPreferences.restoreShareLock();
            DbxManager.getInstance().removeEventListener(dbxEventListener);
            progressDialog.dismiss();
            progressDialog = null;
        }

        /**
         * Called through onComplete once categories are handled. It shows the progress dialog
         * created in onStart, so onStart must have run first.
         */
        void onMoveCategoriesComplete() {
            listAdapter.notifyDataSetChanged();
            progressDialog.show();
        }
    }
}
