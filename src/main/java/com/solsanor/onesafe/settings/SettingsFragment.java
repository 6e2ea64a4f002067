/*
 * Builds the settings screen: it inflates the layout, wires each row to a click listener, and
 * keeps the color, Dropbox and badge labels in step with stored preferences and the Dropbox
 * manager. Most rows open an activity; export and import first check a storage permission, and the
 * permission result runs the same listener again once access is granted. A DbxEventListener is
 * registered in onResume and removed in onPause. It reports sync progress back to the fragment,
 * partly directly and partly through Messages handled by handleMessage. Leaving the app for
 * account linking or rating is bracketed by bypassShareLock and restoreShareLock calls.
 */
package com.solsanor.onesafe.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.android.Auth;
import com.google.android.material.appbar.AppBarLayout;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.ItemListMainActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.TintColor;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.fragments.LBFragment;
import com.solsanor.onesafe.migration.MigrationActivity;
import com.solsanor.onesafe.migration.MigrationDataUseCase;
import com.solsanor.onesafe.migration.MigrationUtils;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.CategoryDropboxDialogAdapter;
import com.solsanor.onesafe.ui.TintColorDialogAdapter;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.LBPermissionManager;
import com.solsanor.onesafe.utils.OSTracker;
import com.solsanor.onesafe.utils.ThemeUtils;

import java.io.File;

/**
 * Implements Handler.Callback so that the inner listener's Handler can send sync-finished Messages
 * to handleMessage on the thread that built the listener, which is the UI thread in onResume.
 */
public class SettingsFragment extends LBFragment implements Handler.Callback {
    /**
     * Message code that onSyncComplete and onSyncFailure both send; handleMessage compares
     * msg.what against it to decide whether to dismiss the listener.
     */
    private int DROPBOX_SYNC_COMPLETE = 938427809;

    /**
     * Replaced with a new instance on every onResume and set to null by handleMessage after a
     * finished sync, so every use checks it for null first.
     */
    private DbxEventListener dbxEventListener;

    /**
     * Passed to the app bar's setExpanded on each resume so the bar comes back expanded, without
     * animation.
     */
    private boolean expanded = true;

    /**
     * Found in bindSettings; the fields after it are only valid once onCreateView has run, which
     * every setter below relies on.
     */
    TextView mDropBoxDescription;
    TextView mColorDescription;
    TextView mGuideNotification;
    TextView mNewsNotification;

    /**
     *
     * Create a listener that open a mail to oneSafe support
     *
     * @param activity the context
     * @return View.OnClickListener
     */
    public static View.OnClickListener createSupportCenterListener(final Activity activity) {
        // Everything below runs on each click, so the report always shows the state at that
        // moment: version, device data, Dropbox counts and sizes, and a fresh logcat dump.
        return (View v) -> {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { "helpdesk@mail.example" });
            i.putExtra(Intent.EXTRA_SUBJECT, "Report Bug for oneSafe");

            // On NameNotFoundException the exception is only printed and packageInfo stays null
            // before its fields are read.
            PackageInfo packageInfo = null;
            try {
                packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            // The body is assembled as HTML, with br tags for line breaks, and converted with
            // Html.fromHtml before it is attached as EXTRA_TEXT.
            String mailBody =   activity.getString(R.string.dear_user)+","
                    + "<br/><br/>"
                    + activity.getString(R.string.we_hope_youre_enjoying_using_onesafe_as_much_as_we_enjoyed_building_it_wed_love_to_hear_from_you_and)
                    + "<br/><br/><br/>";
            mailBody +=     "OS Version"
                    + "     :     "
                    + System.getProperty("os.version")
                    + "<br/>";

            mailBody +=     "API Level"
                    + "     :     "
                    + Build.VERSION.SDK_INT
                    + "<br/>";

            mailBody +=     "Device"
                    + "     :     "
                    + Build.DEVICE
                    + "<br/>";

            mailBody +=     "Model"
                    + "     :     "
                    + Build.MODEL
                    + "<br/>";

            mailBody +=     "Product"
                    + "     :     "
                    + Build.PRODUCT
                    + "<br/>";

            mailBody +="App"
                    + "     :     "
                    + "oneSafe Android " + versionName +" " + versionCode
                    + "<br/><br/>";

            mailBody +=   activity.getString(R.string.bug_description)
                    + "<br/>";
            mailBody +=   activity.getString(R.string.actions_leading_to_the_bug)
                    + " :<br/><br/>";

            // Each Dropbox line writes 0 when the account is not linked or the DROPBOX persistence
            // context cannot be found, so the report always has every line.
            String dropboxStatsString = "Dropbox Status"
                    + "     :     ";
            dropboxStatsString += DbxManager.getInstance().isLinked();
            dropboxStatsString += "<br/>";

            dropboxStatsString += "Dropbox contexts count";
            dropboxStatsString += "     :     ";

            int dropboxItemCount;
            if (DbxManager.getInstance().isLinked()) {
                try {
                    dropboxItemCount = PersistenceManager
                            .getInstance(PersistenceContext.getInstance("DROPBOX"))
                            .findAllItems().size();
                    dropboxStatsString += dropboxItemCount;
                } catch (ContextNotFoundException e) {
                    dropboxStatsString += "0";
                }
            } else {
                dropboxStatsString += "0";
            }

            dropboxStatsString += "<br/>";

            dropboxStatsString += "Dropbox total size";
            dropboxStatsString += "     :     ";

            // dropboxSize is set on every branch because it is added to the local size further
            // down; both fallback paths use 0, so the total then equals the local size alone.
            long dropboxSize;
            if (DbxManager.getInstance().isLinked()) {
                try {
                    dropboxSize = FileUtils.dirSize(PersistenceContext.getInstance("DROPBOX").getDataDirectory());
                    dropboxStatsString += FileUtils.size(dropboxSize);
                } catch (ContextNotFoundException e) {
                    dropboxSize = 0;
                    dropboxStatsString += "0";
                }
            } else {
                dropboxSize = 0;
                dropboxStatsString += "0";
            }

            dropboxStatsString += "<br/>";

            dropboxStatsString += "Items count";
            dropboxStatsString += "     :     ";

            // Counts items across all persistence contexts, so Dropbox items are counted here as
            // well as on the line above.
            int itemCount = PersistenceManager.findItemsInEveryContext().size();
            dropboxStatsString += itemCount;

            dropboxStatsString += "<br/>";

            dropboxStatsString += "Total safe size";
            dropboxStatsString += "     :     ";

            // Example: a 2 MB default data directory plus a 3 MB Dropbox directory is passed to
            // FileUtils.size as 5 MB; with Dropbox unlinked it formats 2 MB alone.
            long localSize = FileUtils.dirSize(PersistenceContext.getDefaultContext().getDataDirectory());

            dropboxStatsString += FileUtils.size(localSize + dropboxSize);

            mailBody += dropboxStatsString;
            mailBody += "<br/><br/>"
                    + activity.getString(R.string.thanks)
                    + "!<br/><br/>"
                    + activity.getString(R.string.onesafe_team)
                    + "</p></body></html>";
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBody));

            // Any failure while making the debug folder, starting logcat or building the
            // FileProvider URI is caught, and the mail is then sent without an attachment.
            try {
                File outputFile = new File(activity.getFilesDir(), "debug");
                outputFile.mkdir();
                File output = new File(outputFile, "logcat.txt");
                // Starts a separate logcat process that writes up to 5000000 recent lines into
                // files/debug/logcat.txt; the authority string passed next must match a provider
                // declared for this package.
                Runtime.getRuntime().exec("logcat -t 5000000 -f " + output.getAbsolutePath());
                Uri share = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".activities.ShareItems.fileprovider",
                        output);
                i.putExtra(Intent.EXTRA_STREAM, share);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A chooser is used so the user picks the mail client; the intent type is text/html
            // with an optional stream attachment.
            activity.startActivity(Intent.createChooser(i, "Send Email"));
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup fragmentContainer, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v =  inflater.inflate(R.layout.fragment_settings, fragmentContainer, false);

        // Needed so that onCreateOptionsMenu is called to replace the host's menu with this
        // screen's menu.
        setHasOptionsMenu(true);

        // Binding here, before onViewCreated, means the description TextView fields are set before
        // onResume calls setDropboxDescription and setBubbleNotification.
        bindSettings(v);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Run after the view exists because the migration check updates a view inside it from a
        // later UI-thread post.
        setupMigrationEntryIfNeeded(view);
    }

    /**
     * Checks for migratable data on a plain background thread and posts only the visibility change
     * to the main looper, because view updates must happen on the UI thread. When hasNewOneSafe
     * returns false nothing is posted and the migration row keeps its layout visibility.
     */
    private void setupMigrationEntryIfNeeded(View fragmentContainer) {
        Context context = getContext();
        if (context != null) {
            // Created here on the calling thread with the main looper, so the inner post always
            // runs on the UI thread even though it is issued from the worker thread.
            Handler handler = new Handler(context.getMainLooper());
            Runnable runnable = () -> {
                if (MigrationUtils.INSTANCE.hasNewOneSafe(context)) {
                    MigrationDataUseCase migrationDataUseCase = new MigrationDataUseCase();
                    boolean hasDataToMigrate = migrationDataUseCase.hasData();

                    // hasDataToMigrate is computed on the worker thread and captured as a final
                    // local, so the UI thread only reads the result.
                    handler.post(() -> {
                        boolean shouldShow = false;
                        View migrationView = fragmentContainer.findViewById(R.id.migration_layout);

                        // The click listener is attached only when there is data, so a hidden row
                        // never carries a handler that opens MigrationActivity.
                        if (hasDataToMigrate) {
                            migrationView.setOnClickListener((e) -> {
                                Intent intent = new Intent(getActivity(), MigrationActivity.class);
                                startActivity(intent);
                            });
                            shouldShow = true;
                        }

                        if (shouldShow) {
                            migrationView.setVisibility(View.VISIBLE);
                        } else {
                            migrationView.setVisibility(View.GONE);
                        }
                    });
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new listener per resume matches the removal in onPause, so the manager never holds a
        // listener from an earlier resume.
        dbxEventListener = new DbxEventListener(getContext());
        DbxManager.getInstance().addEventListener(dbxEventListener);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Completes an account link started from the Dropbox dialog: the first resume after the
        // auth flow finds no stored token, takes the one Auth returns, saves it, starts the
        // manager and refreshes the label. Once a token is stored this block is skipped.
        if (prefs.getString("dropbox-access-token", null) == null) {
            String accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("dropbox-access-token", accessToken).apply();
                DbxManager.getInstance().startup();
                setDropboxDescription();
            }

        }

        ((ItemListMainActivity)getActivity()).setupActionBarCategoryCustom(getString(R.string.setting), true);
        ((ItemListMainActivity)getActivity()).closeFloatingActionButtons(false);

        ((AppBarLayout)getActivity().findViewById(R.id.appbar)).setExpanded(expanded, false);
        // Read on each resume so badges reflect preferences changed by the guide or news screens
        // after returning from them.
        setBubbleNotification();
    }

    @Override
    public void onPause() {
        // Dismissing through the listener also restores the share lock, which would otherwise stay
        // bypassed if the user leaves during a sync.
        if (dbxEventListener != null && dbxEventListener.isShowing()) {
            dbxEventListener.onShutdown();
        }

        // Removal runs even when the dialog was not showing; the field may be null here if
        // handleMessage already cleared it.
        DbxManager.getInstance().removeEventListener(dbxEventListener);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(@org.jetbrains.annotations.NotNull Menu menu, @org.jetbrains.annotations.NotNull MenuInflater inflater) {
        // Clears the host activity's items first so only this screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.lock_seting_menu, menu);
    }

    /**
     * Looks up each row once and gives it a listener; the four TextViews are kept in fields
     * because later callbacks update them.
     */
    private void bindSettings(View view) {
        LinearLayout mAboutOnesafeLayout = view.findViewById(R.id.about_onesafe_layout);
        LinearLayout mUserGuideLayout = view.findViewById(R.id.user_guide_layout);
        LinearLayout mNewsLayout = view.findViewById(R.id.news_layout);
        LinearLayout mRateLayout = view.findViewById(R.id.rate_layout);
        LinearLayout mReportBugLayout = view.findViewById(R.id.report_bug_layout);
        LinearLayout mChangePasswordLayout = view.findViewById(R.id.change_password_layout);
        LinearLayout mDropboxLayout = view.findViewById(R.id.dropbox_layout);
        LinearLayout mExportLayout = view.findViewById(R.id.export_layout);
        LinearLayout mImportLayout = view.findViewById(R.id.import_layout);
        LinearLayout mSecurityOptionsLayout = view.findViewById(R.id.security_options_layout);
        LinearLayout mTintColorLayout = view.findViewById(R.id.tint_color_layout);
        mColorDescription = (TextView)view.findViewById(R.id.color_name);
        mGuideNotification = (TextView)view.findViewById(R.id.guide_notification);
        mNewsNotification = (TextView)view.findViewById(R.id.news_notification);
        mDropBoxDescription = (TextView)view.findViewById(R.id.dropbox_description);

        mAboutOnesafeLayout.setOnClickListener(openActivity(AboutActivity.class));
        mNewsLayout.setOnClickListener(openActivity(NewsActivity.class));
        mRateLayout.setOnClickListener(createRateListener());
        mUserGuideLayout.setOnClickListener(openActivity(UserGuideActivity.class));
        mReportBugLayout.setOnClickListener(createSupportCenterListener(this.getActivity()));
        mChangePasswordLayout.setOnClickListener(createChangeUnlockCodeListener());
        mDropboxLayout.setOnClickListener(createDropboxListener());
        mExportLayout.setOnClickListener(openActivity(ExportActivity.class));
        mImportLayout.setOnClickListener(openActivity(ImportActivity.class));
        mSecurityOptionsLayout.setOnClickListener(openActivity(SecurityOptionsActivity.class));
        mTintColorLayout.setOnClickListener(createTintColorDialogListener());

        // Fills both labels right away so the screen shows current values before onResume runs.
        setTintColorDescription();
        setDropboxDescription();
    }

    /**
     * Returns a listener that ignores its View argument, which is why onRequestPermissionsResult
     * can call it with null.
     */
    private View.OnClickListener openActivity (final Class<?> aClass) {
        return (View v) -> {
            // Request code 2 goes with export and 3 with import; onRequestPermissionsResult uses
            // the same numbers to reopen the matching activity after a grant.
            if (aClass == ExportActivity.class || aClass == ImportActivity.class) {
                // request codes: 2 for export, 3 for import
                if (!LBPermissionManager.hasPermissionRequestThemIfNot(getActivity(),
                        getActivity().getWindow().getDecorView().findViewById(R.id.viewSnack),
                        aClass == ExportActivity.class ? 2 : 3,
                        getString(R.string.backup_permission))) {
                    return;
                }
            }

            // Reached directly for every other activity class, or for export and import once the
            // permission is already held.
            Intent i = new Intent(getActivity(), aClass);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        };
    }

    /**
     * The target activity class comes from the ActivityManager key, so this fragment does not name
     * the change-password screen directly.
     */
    private View.OnClickListener createChangeUnlockCodeListener(){
        return (View v) -> {
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), ActivityManager.ActivityKey.ChangePasswordWorkflow.getActivityClass());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        };
    }


    /**
     * Builds one dialog whose title, text and positive action depend on whether the account is
     * linked when the row is clicked.
     */
    private View.OnClickListener createDropboxListener() {
        return (View v) -> {
            final DbxManager dbxMgr = DbxManager.getInstance();

            MaterialDialog.Builder dbxDialogBuilder = new MaterialDialog.Builder(this.getActivity());
            // Set on every click so that an unlink finished by the manager refreshes this
            // fragment's label.
            dbxMgr.setUnlinkListener(() -> setDropboxDescription());

            dbxDialogBuilder.title(dbxMgr.isLinked() ? R.string.dropbox_unlink_title : R.string.connect_to_dropbox);
            dbxDialogBuilder.content(dbxMgr.isLinked() ? R.string.dropbox_unlink_from_message : R.string.dropbox_link_to_message);

            dbxDialogBuilder.positiveText(dbxMgr.isLinked() ? R.string.dropbox_unlink : R.string.dropbox_link)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // isLinked is checked again when the button is pressed, not when the
                            // dialog was built, so the action matches the current state.
                            if (!dbxMgr.isLinked()) {
                                // The share lock is bypassed before leaving for account linking;
                                // the listener's dismiss restores it after the sync dialog closes.
                                ApplicationPreferences.bypassShareLock();
                                dbxMgr.linkAccount(SettingsFragment.this.getActivity());
                                setDropboxDescription();
                            }
                            else {
                                dbxMgr.unlinkAccount();

                                // refresh the description again after a short delay
                                Handler handler = new Handler();
                                // The second refresh after 1000 ms is skipped if the fragment has
                                // lost its activity by then, since getString and the views need
                                // one.
                                handler.postDelayed(() -> {
                                    if (SettingsFragment.this.getActivity() != null) {
                                        setDropboxDescription();
                                    }
                                }, 1000);
                            }
                        }
                    });

            dbxDialogBuilder.negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });

            dbxDialogBuilder.build().show();
        };
    }

    /**
     * Picks the store's rating URL from OSTracker and opens it with request code 3096, which
     * onActivityResult uses to restore the share lock on return.
     */
    private View.OnClickListener createRateListener() {
        return (View v) -> {
            String uriRate;
            if (OSTracker.isAmazonMarket(OneSafe.getAppContext())) {
                uriRate = getString(R.string.urlRateOnAmazonAppStore);
            } else {
                uriRate = getString(R.string.urlRateOnGooglePlayStore);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriRate));
            // To count with Play market backstack, After pressing back button,
            // to taken back to our application, we need to add following flags to intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                // Bypass comes before launching so the app does not lock while the user is in the
                // store; the catch below undoes it when no activity can open the link.
                ApplicationPreferences.bypassShareLock();
                startActivityForResult(intent, 3096);
            } catch (ActivityNotFoundException e) {
                ApplicationPreferences.restoreShareLock();
                e.printStackTrace();
            }
        };
    }

    /**
     * Shows a color list; choosing a color saves the theme, recreates the activity and broadcasts
     * the change.
     */
    private View.OnClickListener createTintColorDialogListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TintColor tintColor = ThemeUtils.getCurrentTintColor(getActivity());
                // The adapter gets the current color's title, which it can use to mark the active
                // choice.
                TintColorDialogAdapter adapter = new TintColorDialogAdapter(tintColor.getTitle(SettingsFragment.this.getContext()));

                final MaterialDialog dialog = new MaterialDialog.Builder(SettingsFragment.this.getActivity())
                        .title(R.string.choose_a_color)
                        .cancelable(true)
                        .negativeText(R.string.cancel)
                        .adapter(adapter, null)
                        .show();

                // The callback is set after show() because it needs the dialog reference to
                // dismiss it.
                adapter.setCallback(new TintColorDialogAdapter.Callback() {
                    @Override
                    public void onClick(final TintColor newColor) {
                        // The task description gets only the new color, with null label and icon,
                        // so the recents entry picks up the new color at once.
                        android.app.ActivityManager.TaskDescription taskDescription = new android.app.ActivityManager.TaskDescription(null, null, newColor.getColor(getActivity()));
                        getActivity().setTaskDescription(taskDescription);
                        ThemeUtils.setTheme(((AppCompatActivity)getActivity()), newColor);
                        // recreate makes the activity rebuild with the theme stored by setTheme;
                        // the broadcast after it tells other local receivers about the change.
                        getActivity().recreate();

                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("changeColor"));

                        dialog.dismiss();
                    }
                });
            }
        };
    }

    /**
     * Used only from DbxEventListener.onStart when the default context has categories; it asks
     * which categories to move into the DROPBOX context, and both buttons end in
     * onMoveCategoriesComplete.
     */
    private View.OnClickListener createDropboxDialogListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String msg = SettingsFragment.this.getString(R.string.please_wait);
                final CategoryDropboxDialogAdapter adapter = new CategoryDropboxDialogAdapter();
                new MaterialDialog.Builder(SettingsFragment.this.getActivity())
                        .title(SettingsFragment.this.getString(R.string.select_which_categories_will_be_initially_moved_to_you_can_then_edit_this_setting_from_each_category,
                                SettingsFragment.this.getString(R.string.dropbox)))
                                .cancelable(false)
                                .adapter(adapter, null)
                                .negativeText(R.string.not_now)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        if (dbxEventListener != null) {
                                            dbxEventListener.onMoveCategoriesComplete();
                                        }
                                    }
                                }).positiveText(R.string.move).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Both buttons are disabled so the move cannot be started twice or
                                // cancelled halfway.
                                dialog.getActionButton(DialogAction.NEGATIVE).setEnabled(false);
                                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

                                // The progress maximum is the item count of the selected
                                // categories. Example: two categories with 3 and 5 items give a
                                // maximum of 8, and each moved item advances the bar by one.
                                int totalCount = 0;
                                for (Category category : adapter.selectedList) {
                                    totalCount += category.getItems().size();
                                }

                                // Stored in the fragment field so the AsyncTask's UI-thread
                                // callbacks can reach it.
                                progressBar = new ProgressDialog(getActivity());
                                progressBar.setCancelable(false);
                                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressBar.setProgress(0);
                                progressBar.setMessage(msg);
                                progressBar.setMax(totalCount);
                                progressBar.show();
                                new AsyncTask<Void, Integer, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            // On ContextNotFoundException nothing is moved and the
                                            // exception is dropped; onPostExecute still runs, so
                                            // the progress dialog closes either way.
                                            PersistenceContext context = PersistenceContext.getInstance("DROPBOX");

                                            for (Category category : adapter.selectedList)
                                                PersistenceManager.moveCategory(category, context, itemMoveCallback);

                                        } catch (ContextNotFoundException e) {
                                        }
                                        return null;
                                    }

                                    // processCount belongs to this callback, so each move task
                                    // counts from 0; publishProgress forwards each new count to
                                    // onProgressUpdate on the UI thread.
                                    private PersistenceManager.ItemMoveCallback itemMoveCallback = new PersistenceManager.ItemMoveCallback() {
                                        @Override
                                        public void onItemMove() {
                                            publishProgress(++processCount);
                                        }

                                        private int processCount = 0;
                                    };

                                    protected void onProgressUpdate(Integer... params) {
                                        progressBar.setProgress(params[0]);
                                    }

                                    // Runs on the UI thread after the move; it hands control back
                                    // to the listener, which shows the sync spinner.
                                    protected void onPostExecute(Void result) {
                                        progressBar.dismiss();
                                        if (dbxEventListener != null) {
                                            dbxEventListener.onMoveCategoriesComplete();
                                        }
                                    }
                                }.execute(new Void[]{null});
                            }
                        }).show();
            }
        };
    }

    /**
     * seenTuto defaults to true, so the guide badge shows only when the flag was stored as false;
     * the news badge shows the stored unseen count when it is above 0.
     */
    private void setBubbleNotification(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        boolean seenTutorial = pref.getBoolean("seenTuto", true);

        if (!seenTutorial) {
            mGuideNotification.setVisibility(View.VISIBLE);
        } else {
            mGuideNotification.setVisibility(View.GONE);
        }

        int nbrNews = pref.getInt("newsNotSeen", 0);
        if (nbrNews > 0) {
            mNewsNotification.setText(String.valueOf(nbrNews));
            mNewsNotification.setVisibility(View.VISIBLE);
        }else{
            mNewsNotification.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the label using the manager's last log line.
     */
    private void setDropboxDescription() {
        setDropboxDescription(null);
    }

    /**
     * A non-null s is shown below the linked text in place of the manager's last log; with both
     * null only the linked text is shown. Example: s null and last log "done" gives the linked
     * text, a newline, then "done".
     */
    private void setDropboxDescription (String s) {
        // Returns early when detached, because getString needs an activity; several delayed
        // callbacks reach this method after the fragment may have gone.
        if (getActivity() == null) {
            return;
        }
        DbxManager dbxManager = DbxManager.getInstance();
        if (dbxManager.isLinked()) {
            try {
                String description = getString(R.string.dropbox_linked, dbxManager.getAccountInfo().getDisplayName());
                if (s != null) {
                    description += "\n" + s;
                }
                else if (dbxManager.getLastLog() != null) {
                    description += "\n" + dbxManager.getLastLog();
                }

                mDropBoxDescription.setText(description);
            } catch (DbxManager.AccountNotLinkedException e) {
                e.printStackTrace();
            }

        } else {
            // Unlinked state shows only the fixed text; no log line is added.
            mDropBoxDescription.setText(getString(R.string.dropbox_unlinked));
        }
    }

    /**
     * Shows the active tint's title and makes the label visible.
     */
    private void setTintColorDescription () {
        mColorDescription.setText(ThemeUtils.getCurrentTintColor(getActivity()).getTitle(getContext()));
        mColorDescription.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3096 matches createRateListener; returning from the store restores the share lock
        // bypassed before it was launched.
        if(requestCode == 3096){//from rate
            ApplicationPreferences.restoreShareLock();
        }
    }

    /**
     * Codes 2 and 3 match those passed in openActivity; on a grant the same listener runs again
     * and now finds the permission held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A null View is fine because the listener never reads its argument.
                    openActivity(ExportActivity.class).onClick(null);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openActivity(ImportActivity.class).onClick(null);
                }
                break;
            }
        }
    }

    /**
     * Receives Messages from DbxEventListener's handler; it always schedules a label refresh and,
     * for the sync-finished code, closes and drops the listener.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // refresh the description again after a short delay
        Handler handler = new Handler();
        // The 500 ms delay lets the manager's state settle before the label is read again; the
        // activity check covers the fragment being detached meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    setDropboxDescription();
                }

            }
        }, 500);

        // onSyncFailure sends the same code, so a failed sync also closes the spinner here even
        // though it does not call dismiss itself.
        if (msg.what == DROPBOX_SYNC_COMPLETE) {
            if (dbxEventListener != null) {
                dbxEventListener.dismiss();
                dbxEventListener = null;
            }
        }
        return true;
    }

    /**
     * Progress bar for the category move, built fresh in each positive click of the category
     * dialog.
     */
    private ProgressDialog progressBar;

    /**
     * Bridges Dropbox manager events to this fragment: a spinner for sync, debounced log updates
     * to the label, and share-lock restore when the spinner closes.
     */
    public class DbxEventListener implements DbxManager.EventListener {
        private ProgressDialog progressDialog;
        /**
         * Built with the fragment as callback, so every Message sent through it reaches
         * handleMessage on the thread that created the listener.
         */
        private Handler handler = new Handler(SettingsFragment.this);
        private Context context;
        private Runnable mRunnable;

        public DbxEventListener(Context context) {
            this.context = context;
        }

        /**
         * Creates the spinner but shows it only when there are no categories; otherwise the
         * category dialog opens first and onMoveCategoriesComplete shows it later.
         */
        @Override
        public void onStart() {

            if (getActivity() != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.synchronization));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                if (PersistenceManager.getDefaultInstance().loadAllCategories().size() > 0) {
                    createDropboxDialogListener().onClick(null);
                } else {
                    progressDialog.show();
                }

                setDropboxDescription();
            }
        }

        /**
         * Shutdown and unlink both just close the spinner, which also restores the share lock when
         * it was showing.
         */
        @Override
        public void onShutdown() {
           dismiss();
        }

        /**
         * False both before onStart has made a dialog and after dismiss has nulled it.
         */
        public boolean isShowing() {
            return progressDialog != null && progressDialog.isShowing();
        }

        @Override
        public void onUnlink() {
            dismiss();
        }

        /**
         * Sends the sync-finished message for handleMessage and dismisses directly; a second
         * dismiss from handleMessage then does nothing because progressDialog is already null.
         */
        @Override
        public void onSyncComplete() {
            Message m = handler.obtainMessage();
            m.what = DROPBOX_SYNC_COMPLETE;
            m.sendToTarget();
            dismiss();
        }

        /**
         * Only the message is sent; dismissing is left to handleMessage.
         */
        @Override
        public void onSyncFailure() {
            Message m = handler.obtainMessage();
            m.what = DROPBOX_SYNC_COMPLETE;
            m.sendToTarget();
        }

        /**
         * The share lock is restored only when the spinner was showing, and nulling the field
         * makes repeated calls do nothing.
         */
        public synchronized void dismiss() {
            if (isShowing()) {
                ApplicationPreferences.restoreShareLock();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onSyncInProgress() {

        }

        /**
         * Debounces log updates: each call cancels the pending runnable and schedules a new one 50
         * ms later, so a burst of updates inside that window shows only the last line.
         */
        @Override
        public void onSyncUpdateLog(String s) {
            if (mRunnable != null) {
                handler.removeCallbacks(mRunnable);

            }

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        // The activity is checked again inside because it can detach between the
                        // handler firing and the UI-thread run.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {


                                    // The spinner's message is changed only while it is showing;
                                    // the label below is updated with s either way.
                                    if (isShowing()) {
                                        if (s != null) {
                                            progressDialog.setMessage(getString(R.string.synchronization) + "\n" + s);
                                        } else {
                                            progressDialog.setMessage(getString(R.string.synchronization));
                                        }
                                    }

                                    setDropboxDescription(s);

                                }
                            }
                        });
                    }
                }
            };


            handler.postDelayed(mRunnable, 50);


        }

        /**
         * Called after the category dialog closes, whether categories were moved or skipped.
         */
        void onMoveCategoriesComplete() {
            setDropboxDescription();

            // Shows the spinner that onStart created but held back while the category dialog was
            // open; it is null if the sync already finished and dismissed it.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }
}
