/*
 * Lists backup archives found under the archive storage directory, lets the user delete them or
 * pick another one with the system document picker, and restores a chosen archive into the app. A
 * background scan fills importItemList, and fillRecycler turns it into header, item and footer
 * rows. A click stores the archive in importItem; ".osbd" archives are extracted and their device
 * info read before a device-key screen runs, while other archives ask for an encryption key first.
 * Both paths leave the extracted tree in extractionDir. displayImportMethodDialog, asyncImport and
 * completeActivity then read it and close the flow. A non-empty selectedList turns row clicks into
 * selection toggles for the delete action mode.
 */
package com.solsanor.onesafe.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.backup.BackupManager;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.BackgroundLockTimeout;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.fragments.PopUpDialogFragment;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.LBTextView;
import com.solsanor.onesafe.ui.PasswordDialog;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.Base64;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.ThemeUtils;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Allows to import archives from external storage to item
 */
public class ImportActivity extends LBActivity implements PasswordDialog.OnConfirmClickListener, ImportFastItem.IconListener {

    private static final String TAG = "ImportActivity";
    /**
     * Request code for the document picker started by scanPhone; onActivityResult copies the
     * chosen document into the cache directory.
     */
    private static final int REQUEST_CODE_FILE = 1;
    /**
     * Request code for the device-key screen started from importDeviceKey; a RESULT_OK for it
     * reopens the flow at the import method dialog.
     */
    private static final int REQUEST_CODE_IMPORT_DEVICE_KEY = 6000;

    private RecyclerView recyclerView;
    private FastItemAdapter<IItem> itemAdapter;
    private PasswordDialog passwordDialog;
    private TextView searchLocationTextView;
    private Button scanAllPhoneButton;
    /**
     * Archive being imported, set by a row click or by a picker result. The background tasks read
     * it off the main thread, so it must be set before they start.
     */
    private ImportItem importItem;
    /**
     * Directory the current archive was extracted into. It is written by the background tasks,
     * read by the method dialog and the import, and reset to null when the key dialog is
     * cancelled.
     */
    private File extractionDir;
    /**
     * Copy of a picked document in the app cache. It is deleted after a failed device-info read or
     * after a key attempt that is not rejected as invalid.
     */
    private File cacheFile = null;
    /**
     * Number of "item-info.plist" files found under extractionDir, used as the progress bar
     * maximum.
     */
    private int itemCount;
    private ProgressDialog progressBar;
    /**
     * Kept as a field so the replace warning can show it again on cancel and showProgress can hide
     * it.
     */
    private MaterialDialog methodDialog;

    private final static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    /**
     * Built on the scan thread and sorted newest first. Row click handlers index into it, so it
     * must match the rows currently shown.
     */
    private List<ImportItem> importItemList;
    /**
     * Archives chosen for deletion. While it is non-empty, a row click toggles selection instead
     * of starting an import.
     */
    private List<ImportItem> selectedList;
    private ActionMode actionMode;
    /**
     * Latest scan task, cancelled in onDestroy; deleteSelectedItems replaces it with a new scan.
     */
    private FindSaveImportFiles findAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme is applied before super.onCreate and setContentView so that the inflated views use
        // it.
        ThemeUtils.onActivityCreateSetTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.import_backup));

        selectedList = new ArrayList<>();

        // Views must be bound before the scan starts, because its onPreExecute changes
        // recyclerView visibility.
        bindViews();

        findAsync = new FindSaveImportFiles();
        findAsync.execute();
        initPasswordDialog();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemAdapter = new FastItemAdapter<>();
        itemAdapter.withSelectable(true);
        recyclerView.setAdapter(itemAdapter);

        searchLocationTextView = findViewById(R.id.search_location);
        // Shows the user which directory the automatic scan searches.
        searchLocationTextView.setText(getString(R.string.directory_with_param, ExternalStorage.getArchiveStorageDir()));
        scanAllPhoneButton = findViewById(R.id.scann_button);
        scanAllPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanPhone();
            }
        });

    }

    /**
     * Opens the system picker for any MIME type, since the archive extensions have no registered
     * type.
     */
    private void scanPhone() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The picker takes a document of the external storage provider, not a file address
            String root = ExternalStorage.getSdCardPath().getPath();
            String archive = ExternalStorage.getArchiveStorageDir().getPath();
            // The archive path is made relative to the storage root to form a document id, e.g.
            // root "/storage/emulated/0" and archive "/storage/emulated/0/Backups/archives" give
            // "Backups/archives". An archive outside the root gives "", which points the picker at
            // the volume root.
            String relative = archive.startsWith(root) ? archive.substring(root.length()).replaceFirst("^/+", "") : "";
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + relative));
        }
        // The share lock is bypassed while the picker is in front and restored in onActivityResult
        // whatever the result.
        ApplicationPreferences.bypassShareLock();
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }

    /**
     * Runs on the scan thread. It builds a fresh list and sorts it so the most recently modified
     * archive comes first.
     */
    private void getImportItem() {
        importItemList = new ArrayList<>();
        getAllFilesOfDir(ExternalStorage.getArchiveStorageDir());
        Collections.sort(importItemList, new Comparator<ImportItem>() {
            @Override
            public int compare(ImportItem f1, ImportItem f2) {
                // Comparing f2 to f1 reverses the order: files modified at 200 and 100 come out as
                // 200 then 100.
                return Long.valueOf(f2.getFile().lastModified()).compareTo(f1.getFile().lastModified());
            }
        });
    }

    /**
     * Walks the tree depth first and keeps files ending in ".osbx", ".osbz" or ".osbd"; other
     * files are skipped.
     */
    private void getAllFilesOfDir(File directory) {
        if (directory == null) {
            return;
        }
        if (!directory.exists()) {
            return;
        }
        // listFiles returns null for an unreadable path or one that is not a directory, so the
        // loop is skipped in that case.
        File[] fileArray = directory.listFiles();
        if (fileArray != null) {
            for (File child : fileArray) {
                if (child == null) {
                    continue;
                }
                if (child.isDirectory()) {
                    getAllFilesOfDir(child);
                } else if (child.getName().endsWith(".osbx") || child.getName().endsWith(".osbz")
                        || child.getName().endsWith(".osbd")) {
                    importItemList.add(createImportItem(child));
                }
            }
        }
    }

    private ImportItem createImportItem(File child) {
        ImportItem importItem = new ImportItem();
        importItem.setFile(child);
        importItem.setTitle(child.getName());
        // The description joins the formatted size and the modification time with " - ".
        importItem.setDescription(AppUtils.getFormattedFileSize(child.length()) + " - " + DATE_FORMAT.format(new Date(child.lastModified())));
        importItem.setSelected(false);
        return importItem;
    }

    /**
     * A list that is null or empty shows the placeholder, which also hides the loading spinner.
     */
    private void fillRecycler() {
        if (importItemList == null) {
            showPlaceHolder(true);
            return;
        } else if (importItemList.isEmpty()) {
            showPlaceHolder(true);
            return;
        }
        // types: 2 = header, 3 = import item, 4 = footer
        List<IItem> importListItem = new ArrayList<>();
        // The header takes adapter position 0, so archive i sits at position i + 1. The click
        // handlers add that offset before selecting.
        importListItem.add(new ImportFastItem().withType(2));
        for (int i = 0; i < importItemList.size(); i++) {
            importListItem.add(new ImportFastItem().withType(3)
                    .withItem(importItemList.get(i)).withItemClick(getItemClick(i)).withIconListener(this).withItemLongClick(getItemLongClick(i)));
        }
        // The footer offers the same document picker as the scan button.
        importListItem.add(new ImportFastItem().withType(4).withFooterClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanPhone();
            }
        }));
        // Rows are replaced as a whole, so a rescan after deletion drops rows whose files are
        // gone.
        itemAdapter.setNewList(importListItem);
        recyclerView.setVisibility(View.VISIBLE);
        showFindImportLoading(false);
        showPlaceHolder(false);
    }

    /**
     * The handler captures the list index. With no selection it starts an import: ".osbd" archives
     * first read their device info behind a waiting panel, and other types ask for the encryption
     * key.
     */
    private View.OnClickListener getItemClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importItem = importItemList.get(position);
                if (selectedList.isEmpty()) {
                    if (importItem.file.getPath().endsWith(".osbd")) {

                        // turn on the "Please wait" display
                        final View waitingPanel = findViewById(R.id.waiting_panel);
                        if (waitingPanel != null) {
                            waitingPanel.setVisibility(View.VISIBLE);
                        }
                        getDeviceIdAndPasswordTypeFromAutomaticBackup();
                    } else {
                        passwordDialog.show(getFragmentManager(), "modal");
                    }
                } else {
                    // While items are selected, a click only toggles this row, so a selection is
                    // never imported by accident.
                    setSelected(view, importItem, position + 1);
                }
            }
        };
    }

    /**
     * Returning true consumes the long press so the normal click handler does not also run.
     */
    private View.OnLongClickListener getItemLongClick(final int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setSelected(v, importItemList.get(position), position + 1);
                return true;
            }
        };
    }

    @Override
    public void onIconClicked(View view, ImportItem item, int position) {
        // The position is passed through unchanged, without the +1 offset the row click handlers
        // add.
        setSelected(view, item, position);
    }

    /**
     * Keeps three records in step: selectedList, the item's own flag and the adapter selection. It
     * then starts the action mode on the first selection, ends it when nothing is left, or updates
     * the count title, e.g. adding a third item sets the title to 3 selected.
     */
    private void setSelected(View v, ImportItem item, int position) {
        if (selectedList.contains(item)) {
            selectedList.remove(item);
            item.setSelected(false);
            itemAdapter.deselect(position);
        } else {
            selectedList.add(item);
            item.setSelected(true);
            itemAdapter.select(position);
        }

        itemAdapter.notifyDataSetChanged();

        if (selectedList.size() == 1 && actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        } else if (selectedList.size() == 0) {
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
        } else if (selectedList.size() >= 1) {
            actionMode.setTitle(getString(R.string.x_items_selected, selectedList.size()));
        }

    }

    /**
     * Contextual bar shown while archives are selected. It offers deletion and clears the
     * selection when it closes.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.import_action_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            // The message names the single file, or gives a count when more than one is selected.
            if (id == R.id.menu_delete) {
                String message = "";
                if (selectedList.size() > 1) {
                    message = getString(R.string.are_you_sure_you_want_to_delete_x_selected_items, selectedList.size());
                } else if (selectedList.size() > 0) {
                    message = getString(R.string.are_you_sure_you_want_to_delete, selectedList.get(0).title);
                }

                // show Validation dialog box
                new MaterialDialog.Builder(ImportActivity.this).cancelable(true).title(R.string.confirmation)
                        .positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // delete files
                                deleteSelectedItems();
                            }
                        }).content(message)
                        .show();
            }
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on Done or back as well as after deletion, so the selection never outlives the
            // action mode.
            setSelectedClear();
            actionMode = null;
        }
    };

    /**
     * Clears each item's flag before emptying the list, then clears the adapter selection and
     * redraws the rows.
     */
    private void setSelectedClear() {
        for (ImportItem importItem : selectedList) {
            importItem.setSelected(false);
        }
        selectedList.clear();
        itemAdapter.deselect();
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * delete all selected files then reload local files
     */
    private void deleteSelectedItems() {
        // Deletes every selected archive from storage, then clears the selection, ends the action
        // mode and starts a new scan so rows and list indexes match the files again.
        for (ImportItem item : new ArrayList<>(selectedList)) {
            item.getFile().delete();
        }
        setSelectedClear();
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        findAsync = new FindSaveImportFiles();
        findAsync.execute();
    }

    /**
     * A single key entry with no strength meter or confirm field. Cancelling drops the extraction
     * directory reference.
     */
    private void initPasswordDialog() {
        passwordDialog = new PasswordDialog();
        passwordDialog.setTitleId(R.string.enter_a_key);
        passwordDialog.setDescriptionId(R.string.please_provide_the_encryption_key_asociated_with_this_backup);
        passwordDialog.setShowPasswordStrength(false);
        passwordDialog.setPositiveButtonTitle(R.string.next);
        passwordDialog.setOnConfirmClickListener(this);
        passwordDialog.setOnCancelClickListener(new PasswordDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                extractionDir = null;
            }
        });
        passwordDialog.setShowConfirm(false);
    }

    /**
     * Asks for the passcode of the backed-up device, showing its name and backup time. OK opens
     * the device-key screen with the password type, device id and default persistence context.
     * Cancel deletes the extracted files.
     */
    private void importDeviceKey(final String deviceId, final String passwordType, final String deviceName, final Date date) {
        new MaterialDialog.Builder(ImportActivity.this).title(R.string.import_backup).cancelable(false)
                .content(getString(R.string.please_enter_the_onesafe_passcode_that_you_set_up_on_backup_date,
                        deviceName, SimpleDateFormat.getDateTimeInstance().format(date))).positiveText(R.string.ok)
                .negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ActivityManager.ActivityKey activityKey = ActivityManager.ActivityKey.ImportDeviceKey;
                Intent i = new Intent();
                i.putExtra("com.solsanor.onesafe.password-type", passwordType);
                i.putExtra("com.solsanor.onesafe.persistence.device.id", deviceId);
                i.putExtra("com.solsanor.onesafe.persistence.persistenceContext", PersistenceContext.getDefaultContext());
                i.setClass(ImportActivity.this, activityKey.getActivityClass());
                // The result comes back to onActivityResult under REQUEST_CODE_IMPORT_DEVICE_KEY.
                startActivityForResult(i, REQUEST_CODE_IMPORT_DEVICE_KEY);
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                FileUtils.delete(extractionDir);
                extractionDir = null;
            }
        }).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes through onBackPressed so the up arrow uses the same slide-out animation as the back
        // key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.workflow_slide_in_left, R.anim.workflow_slide_out_right);
    }

    /**
     * Handles ".osbd" archives in the background. It checks free space, extracts the archive,
     * reads the "bs" property list from the extraction directory and merges key files with a null
     * password. Any failure is kept in error and shown on the main thread.
     */
    private void getDeviceIdAndPasswordTypeFromAutomaticBackup() {
        AsyncTask<String, Void, File> importAsyncTask = new AsyncTask<String, Void, File>() {

            private Exception error = null;
            private String deviceId = null;
            private Date backupDate = null;
            private String deviceName = null;
            private String passwordType = null;

            @Override
            protected File doInBackground(String... params) {
                try {
                    OSLog.i("ImportAsyncTask", "doInBackground: extractArchive");
                    if (importItem != null) {
                        testSizeAvailable();
                        BackupManager backupManager = BackupManager.createInstance();
                        extractionDir = backupManager.extractArchive(importItem.file);
                        // A missing "bs" file or a root that is not a dictionary throws here and
                        // ends up in error.
                        NSDictionary deviceInfo = (NSDictionary) PropertyListParser.parse(new File(extractionDir, "bs"));
                        buildBackUpInfo(deviceInfo);
                        backupManager.mergeKeyFiles(PersistenceContext.getDefaultContext(), extractionDir, null, true);
                    }
                } catch (Exception e) {
                    OSLog.e("ImportAsyncTask", "doInBackground" + e);
                    error = e;
                }
                return extractionDir;
            }

            // Refuses the import when the archive size is not below the free space, e.g. a 50 MB
            // archive with exactly 50 MB free throws.
            private void testSizeAvailable() throws Exception {
                //a zip file with deflate compression cannot be larger than the decompressed one.
                long importedFileSize = importItem.file.length();
                long freeSpace = ExternalStorage.getSdCardPath().getFreeSpace();
                if (importedFileSize >= freeSpace) {
                    throw new OneSafeException("not_enough_space expected : " + importedFileSize + ", free_space : " + freeSpace);
                }
            }

            // Each field is stored as NSData whose bytes are Base64 text. That text is decoded
            // again and read as UTF-8. A missing key or non-data value throws and is reported as
            // an error.
            protected void buildBackUpInfo(NSDictionary device) throws Exception {
                deviceId = new String(Base64.decode(((NSData) device.objectForKey("bs")).getBase64EncodedData()), "UTF-8");
                passwordType = new String(Base64.decode(((NSData) device.objectForKey("t")).getBase64EncodedData()), "UTF-8");
                byte[] backupDateInByte = Base64.decode((((NSData) device.objectForKey("d")).getBase64EncodedData()));
                // The backup time is parsed without a zone, so it is read in the device's default
                // time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                backupDate = sdf.parse(new String(backupDateInByte, "UTF-8"));
                deviceName = new String(Base64.decode(((NSData) device.objectForKey("n")).getBase64EncodedData()), "UTF-8");
            }

            @Override
            protected void onPostExecute(File result) {
                // turn off the "Please wait" display
                final View waitingPanel = findViewById(R.id.waiting_panel);
                if (waitingPanel != null) {
                    waitingPanel.setVisibility(View.GONE);
                }

                // On success the device-key prompt opens. On failure the cached copy is removed,
                // and dismissing the error leaves for the item list.
                if (error == null) {
                    importDeviceKey(deviceId, passwordType, deviceName, backupDate);
                } else {
                    if (cacheFile != null && cacheFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        cacheFile.delete();
                    }
                    StyledDialogBuilder dialogBuilder = new StyledDialogBuilder(ImportActivity.this);
                    dialogBuilder.setCustomContent(getString(R.string.unexpected_error), error.toString(), null).title(R.string.error);
                    dialogBuilder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            completeActivity();
                        }
                    });
                    MaterialDialog errorDialog = dialogBuilder.build();
                    errorDialog.show();
                }
            }
        };
        importAsyncTask.execute();
    }

    /**
     * Runs the key-based import in the background: space check, extraction, then a key merge with
     * the entered password. An InvalidPasswordException sets a flag instead of error so the user
     * can retry.
     */
    @Override
    public void onConfirmClick(final String password) {
        AsyncTask<String, Void, File> importAsyncTask = new AsyncTask<String, Void, File>() {

            private Exception error = null;
            private boolean invalidPassword;

            @Override
            protected File doInBackground(String... params) {

                try {
                    OSLog.i("ImportAsyncTask", "doInBackground: extractArchive");
                    if (importItem != null) {
                        try {
                            // A low-space failure is not an InvalidPasswordException, so it
                            // reaches the outer catch and is shown as an unexpected error.
                            testSizeAvailable();
                            BackupManager backupManager = BackupManager.createInstance();

                            extractionDir = backupManager.extractArchive(importItem.file);
                            backupManager.mergeKeyFiles(PersistenceContext.getDefaultContext(), extractionDir, password, false);
                        } catch (InvalidPasswordException e) {
                            invalidPassword = true;
                            OSLog.e(LOG_TAG, "Invalid Password!", e);
                        }
                    }
                } catch (Exception e) {
                    OSLog.e("ImportAsyncTask", "doInBackground" + e);
                    error = e;
                }

                return extractionDir;
            }

            private void testSizeAvailable() throws Exception {
                //a zip file with deflate compression cannot be larger than the decompressed one.
                long importedFileSize = importItem.file.length();
                long freeSpace = ExternalStorage.getSdCardPath().getFreeSpace();
                if (importedFileSize >= freeSpace) {
                    throw new OneSafeException("not_enough_space expected : " + importedFileSize + ", free_space : " + freeSpace);
                }
            }

            @Override
            protected void onPostExecute(File result) {
                passwordDialog.dismiss();
                // The cached copy is kept after an invalid key, because importItem still points to
                // it for the retry.
                if (!invalidPassword && cacheFile != null && cacheFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    cacheFile.delete();
                }

                if (invalidPassword) {
                    displayInvalidPasswordMessage();
                } else if (error == null) {
                    // result is the extraction directory, so the method dialog counts its
                    // contents.
                    displayImportMethodDialog(result);
                } else {
                    StyledDialogBuilder dialogBuilder = new StyledDialogBuilder(ImportActivity.this);
                    dialogBuilder.setCustomContent(getString(R.string.unexpected_error), error.toString(), null).title(R.string.error);
                    dialogBuilder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            completeActivity();
                        }
                    });
                    MaterialDialog errorDialog = dialogBuilder.build();
                    errorDialog.show();
                }
            }
        };

        importAsyncTask.execute(password);
    }

    /**
     * Displays a dialog with the "Invalid password" message.
     */
    private void displayInvalidPasswordMessage() {

        // No dialog is built once the activity is finishing. OK reopens the key dialog for the
        // same archive.
        if (!ImportActivity.this.isFinishing()) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(ImportActivity.this);
            builder.title(R.string.notice);
            builder.content(R.string.the_encryption_key_is_invalid);
            builder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    passwordDialog.show(getFragmentManager(), "modal");
                }
            });
            builder.show();
        }
    }

    /**
     * Displays a dialog with the import method amongst "DELETE/REPLACE" or "APPEND".
     */

    private void displayImportMethodDialog(File unzippedZip) {
        // Sets the progress maximum before the user chooses a method, since showProgress reads it.
        itemCount = FileUtils.getMatchingFileCount(extractionDir, "item-info.plist");
        MaterialDialog.Builder methodDialogBuilder = new MaterialDialog.Builder(ImportActivity.this)
                .title(R.string.how_would_you_like_to_restore_your_data)
                .customView(R.layout.custom_view_import_dialog, false)
                .cancelable(true);
        methodDialog = methodDialogBuilder.build();

        View dialogView = methodDialog.getCustomView();
        LBTextView categoryTV = dialogView.findViewById(R.id.categories_tv);
        LBTextView itemTV = dialogView.findViewById(R.id.items_tv);
        // Category and item counts are only shown to the user; they do not limit what is imported.
        int categoryCount = FileUtils.getMatchingFileCount(unzippedZip, "category-info.plist");
        int itemCount = FileUtils.getMatchingFileCount(unzippedZip.listFiles(), "item-info.plist");
        final String categoryText = getString(R.string.i_categories, categoryCount);
        categoryTV.setText(categoryText);
        final String itemText = getString(R.string.i_items, itemCount);
        itemTV.setText(itemText);

        View addLayout = dialogView.findViewById(R.id.add_layout);
        // Adding keeps current data; replacing first asks for confirmation in importBackup.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importBackup(false);

            }
        });

        View replaceLayout = dialogView.findViewById(R.id.replace_layout);
        replaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importBackup(true);
            }
        });

        // A failure to show the dialog is only logged, leaving the user on the archive list.
        try {
            methodDialog.show();
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "error while importing", e);
        }

    }

    /**
     * REPLACE runs only after the warning is accepted, and cancelling shows the method dialog
     * again. APPEND starts at once.
     */
    private void importBackup(boolean replace) {
        if (replace) {
            new MaterialDialog.Builder(ImportActivity.this).title(getString(R.string.warning))
                    .content(getString(R.string.do_you_want_to_restore_your_backup_your_current_data_will_be_lost_permanently))
                    .positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            methodDialog.show();
                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    asyncImport(BackupManager.ImportAction.REPLACE);
                }
            }).show();
        } else {
            asyncImport(BackupManager.ImportAction.APPEND);
        }
    }

    /**
     * Imports the provided decrypted file.
     */
    private void asyncImport(final BackupManager.ImportAction importAction) {

        // The progress dialog is shown before the task starts so the first progress update has a
        // target.
        showProgress();

        AsyncTask<Void, Integer, Void> exportAsyncTask = new AsyncTask<Void, Integer, Void>() {

            // Called once per imported item. It resets the activity monitor, publishes the running
            // count and pauses 10 ms, so 200 items add at least 2 s.
            final BackupManager.ProcessItemCallback processItemCallback = new BackupManager.ProcessItemCallback() {
                int count = 0;

                @Override
                public void itemProcessed() {
                    count++;
                    ActivityMonitor.getInstance().reset();

                    publishProgress(count);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException dropped) {
                    }
                }
            };
            // Read when the task is created on the main thread, before doInBackground raises the
            // timeout, so the user's own setting is restored afterwards.
            BackgroundLockTimeout backgroundLockTimeout = ApplicationPreferences.getBackgroundTimeout();
            Exception error = null;

            @Override
            protected Void doInBackground(Void... params) {
                // ensure that we will not show the lock screen during the import
                ApplicationPreferences.setBackgroundTimeout(BackgroundLockTimeout.FIVE_MINUTES);
                try {
                    OSLog.i("ImportAsyncTask", "asyncImport: importBackup");
                    BackupManager backupManager = BackupManager.createInstance();
                    backupManager.importBackup(getMyPersistenceContext(), extractionDir, importAction, processItemCallback);
                } catch (Exception e) {
                    error = e;
                    OSLog.e("ImportAsyncTask", "asyncImport", e);
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressBar.setProgress(values[0]);
            }

            // Restores the saved timeout, dismisses the progress only while the activity is alive,
            // reports any error and always leaves for the item list.
            @Override
            protected void onPostExecute(Void aVoid) {
                // reset the previous time out
                ApplicationPreferences.setBackgroundTimeout(backgroundLockTimeout);

                if (ImportActivity.this != null && !ImportActivity.this.isFinishing()) {
                    try {
                        progressBar.dismiss();
                    } catch (Exception e) {
                        OSLog.e(ImportActivity.this.LOG_TAG, "Exception occurred while dismissing the progress bar.", e);
                    }
                }
                if (error != null) {
                    PopUpDialogFragment popUp = new PopUpDialogFragment();
                    popUp.setDisplayText(getString(R.string.unexpected_error) + " " + error.getMessage());
                    popUp.show(getFragmentManager(), "modal");
                }
                completeActivity();
            }
        };

        // THREAD_POOL_EXECUTOR keeps the import from queuing behind other tasks on AsyncTask's
        // default serial executor.
        exportAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * The progress dialog is created once and reused. Each run resets it to 0 out of itemCount,
     * e.g. 10 published after 10 items shows 10 of 40.
     */
    private void showProgress() {

        if (null == progressBar) {
            progressBar = new ProgressDialog(ImportActivity.this);
            progressBar.setCancelable(false);
            progressBar.setMessage(getString(R.string.importing));
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        // The method dialog is hidden rather than dismissed, so the replace warning can show it
        // again.
        methodDialog.hide();

        progressBar.setProgress(0);
        progressBar.setMax(itemCount);
        progressBar.show();
    }

    /**
     * Completes the import activity.
     */
    private void completeActivity() {
        Intent intent = createIntent();
        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceContext());
        intent.setClass(getApplicationContext(), ActivityManager.ActivityKey.ItemList.getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private PersistenceContext getMyPersistenceContext() {
        return getPersistenceContext();
    }

    /**
     * Shows the spinner and hides both the list and the placeholder while scanning. Hiding the
     * spinner leaves the other views as they are.
     */
    private void showFindImportLoading(boolean showLoading) {
        if (showLoading) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.placeholder).setVisibility(View.GONE);
        } else {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder hides the spinner and the list; hiding the placeholder leaves the others as
     * they are.
     */
    private void showPlaceHolder(boolean showPlaceHolder) {
        if (showPlaceHolder) {
            findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.placeholder).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the scan, and a cancelled AsyncTask skips onPostExecute, so
        // fillRecycler never touches a destroyed activity.
        findAsync.cancel(true);
        super.onDestroy();
    }

    /**
     * Scans the archive directory off the main thread and fills the list on the main thread once
     * the scan is done.
     */
    private class FindSaveImportFiles extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showFindImportLoading(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getImportItem();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            fillRecycler();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores the lock bypassed by scanPhone for every result, including that of the
        // device-key screen.
        ApplicationPreferences.restoreShareLock();
        if (requestCode == REQUEST_CODE_IMPORT_DEVICE_KEY && resultCode == RESULT_OK) {
            // The device-key screen accepted the passcode, so the import continues from the
            // already extracted directory.
            displayImportMethodDialog(extractionDir);
        } else if (requestCode == REQUEST_CODE_FILE && resultCode == RESULT_OK && data != null && data.getData() != null && data.getData().getPath() != null) {
            // The last path segment is only a fallback name, e.g.
            // "/document/primary:Download/a.osbx" gives "a.osbx".
            final String[] split = data.getData().getPath().split("/");
            cacheFile = new File(getCacheDir(), getDisplayName(data.getData(), split[split.length - 1]));
            copyToCacheFile(data.getData(), cacheFile);
            // copyToCacheFile deletes the target on failure, so a missing file means the copy did
            // not complete.
            if (!cacheFile.exists()) {
                PopUpDialogFragment popUp = new PopUpDialogFragment();
                popUp.setDisplayText(getString(R.string.unexpected_error));
                popUp.show(getFragmentManager(), "modal");
                return;
            }

            importItem = createImportItem(cacheFile);

            // A picked document takes the same route as a listed one, chosen by its extension.
            if (importItem.file.getPath().endsWith(".osbd")) {
                // turn on the "Please wait" display
                final View waitingPanel = findViewById(R.id.waiting_panel);
                if (waitingPanel != null) {
                    waitingPanel.setVisibility(View.VISIBLE);
                }
                getDeviceIdAndPasswordTypeFromAutomaticBackup();

            } else {
                passwordDialog.show(getFragmentManager(), "modal");
            }

        } else {
            // cleaning past import
            if (extractionDir != null) {
                // A cancelled picker or device-key screen removes any extraction left from an
                // earlier step.
                FileUtils.delete(extractionDir);
                extractionDir = null;
            }
        }
    }

    /**
     * Prefers the provider's display name. new File(...).getName() drops any directory part, e.g.
     * "x/y.osbx" becomes "y.osbx", so the copy lands directly in the cache directory. With no
     * cursor or a null column the fallback is returned.
     */
    private String getDisplayName(Uri source, String fallback) {
        String name = fallback;
        Cursor cursor = getContentResolver().query(source, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = new File(cursor.getString(0)).getName();
                }
            } finally {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Streams the document into dest in 1 KB chunks until read reports no more bytes. On any
     * exception the partial file is deleted, which the caller detects with exists().
     */
    private void copyToCacheFile(Uri source, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(source);
            out = new FileOutputStream(dest);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //noinspection ResultOfMethodCallIgnored
            dest.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row model shared by the list and the selection code. The outer activity reads title and file
     * directly.
     */
    public class ImportItem {
        private String title;
        private String description;
        private boolean isSelected;
        private File file;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }
    }
}
