/*
 * Dialog fragment that asks how to restore an extracted backup, then runs the import in the
 * background. The host must call setExtractionDir and setDialogCallback before the dialog is
 * created, and setShareBoolean chooses between its two layouts. In share mode it lists categories,
 * and picking one appends the backup into that category. Otherwise it shows the number of
 * categories and items found and offers APPEND or REPLACE, where REPLACE first asks for
 * confirmation. asyncImport shows a progress bar and runs BackupManager on a thread pool. It
 * raises the background lock timeout while the import runs, restores it afterwards and reports the
 * result through the Callback.
 */
package com.solsanor.onesafe.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.backup.BackupManager;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.BackgroundLockTimeout;
import com.solsanor.onesafe.fragments.PopUpDialogFragment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportMethodDialog extends DialogFragment {
    /**
     * Number of matching category and item info files found in the extraction directory; itemCount
     * also sets the progress bar's maximum.
     */
    private int categoryCount;
    private int itemCount;
    private LayoutInflater inflater;
    private LinearLayout linearLayout;
    private File extractionDir;
    protected MaterialDialog mainDialog = null;
    private Callback dialogCallback;
    private ProgressDialog progressBar;

    private String LOG_TAG = getClass().getSimpleName();

    /**
     * Each import choice carries string resource ids for its title and description and a drawable
     * id for its icon; addItem builds one row per value.
     */
    public enum ImportMethod {
        APPEND(R.string.append, R.string.will_add_to_your_current_content, R.drawable.icon_backup_append),
        REPLACE(R.string.replace, R.string.replace_will_replace_your_current_content, R.drawable.icon_backup_replace);

        private int titleId;
        private int descriptionId;
        private int drawableId;

        private ImportMethod(int title, int description, int drawable) {
            titleId = title;
            descriptionId = description;
            drawableId = drawable;
        }

    }

    private class CategoryGroupContainer {
        public List<Category> categories = null;

        private UIUtils.UIGroupData uiGroupData;

        /**
         * A null category list becomes an empty list; smartView chooses between the SMARTVIEW and
         * DEFAULT group data.
         */
        public CategoryGroupContainer(final List<Category> categories, final boolean smartView) {
            if (categories == null) {
                this.categories = new ArrayList<>();
            } else {
                this.categories = categories;
            }
            this.uiGroupData = smartView ? UIUtils.UIGroupData.SMARTVIEW : UIUtils.UIGroupData.DEFAULT;
        }

        public UIUtils.UIGroupData getUIGroupData() {
            return this.uiGroupData;
        }
    }

    /**
     * Chooses the category-list layout in onCreateDialog and the category-aware import call in
     * doInBackground.
     */
    private boolean share = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the callback and the extraction directory must be set before the dialog is shown.
        if (dialogCallback == null) {
            throw new IllegalArgumentException("Callback cannot be null!");
        }
        if (extractionDir == null) {
            throw new IllegalArgumentException("Extraction Directory cannot be null!");
        }
        View rootView;

        if (this.share) {
            DialogCategoryListAdapter  listAdapter = new DialogCategoryListAdapter();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.negativeText(R.string.cancel);
            builder.title(R.string.how_would_you_like_to_restore_your_data);
            builder.adapter(listAdapter,null);
            listAdapter.setCallback(new DialogCategoryListAdapter.Callback() {
                @Override
                public void onClick(Category category) {
                    // In share mode, picking a category always appends; the null view reaches
                    // onComplete unchanged.
                    importArchive(null, category);
                }
            });
            mainDialog = builder.build();
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.how_would_you_like_to_restore_your_data);
            inflater = getActivity().getLayoutInflater();
            rootView = inflater.inflate(R.layout.import_method_layout, null);
            builder.customView(rootView, true);

            // Counts are found by matching file names in the extraction directory. Example: 3
            // category-info.plist and 40 item-info.plist files show 3 categories and 40 items.
            categoryCount = FileUtils.getMatchingFileCount(extractionDir, "category-info.plist");
            String categoryInfo = getResources().getString(R.string.i_categories, categoryCount);
            TextView categoryCountTextView = rootView.findViewById(R.id.category_count);
            categoryCountTextView.setText(categoryInfo);

            itemCount = FileUtils.getMatchingFileCount(extractionDir, "item-info.plist");
            String itemInfo = getResources().getString(R.string.i_items, itemCount);
            TextView itemCountTextView = rootView.findViewById(R.id.item_count);
            itemCountTextView.setText(itemInfo);
            linearLayout = (LinearLayout) rootView.findViewById(R.id.list);

            for (ImportMethod method : ImportMethod.values()) {
                addItem(method);
            }

            mainDialog = builder.build();
            mainDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return mainDialog;
    }

    /*--------------------------------------------------      IMPORT METHOD         --------------------------------------------------*/
    private void addItem(final ImportMethod view) {
        // Each row is tagged with its ImportMethod, and the click handler reads the tag back to
        // pick the import action.
        final View itemView = inflater.inflate(R.layout.expandable_list_item, null);
        linearLayout.addView(itemView);

        ImageView imageView = (ImageView) itemView
                .findViewById(R.id.icon);
        if (imageView != null) {
            imageView.setBackgroundResource(view.drawableId);
        }

        TextView titleTextView = (TextView) itemView
                .findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setText(view.titleId);
        }

        TextView descTextView = (TextView) itemView
                .findViewById(R.id.description);
        if (descTextView != null) {
            descTextView.setText(view.descriptionId);
        }

        // just set a tag to retrieve selected setting on click event
        itemView.setTag(view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportMethod currentTag = (ImportMethod) itemView.getTag();
                importArchive(v, currentTag);
            }
        });
        itemView.setBackgroundResource(R.drawable.border);
    }

/*--------------------------------------------------      CATEGORY IMPORT         --------------------------------------------------*/

    private void addCategory(final Category category) {
        // Builds a category row that appends the backup into that category when clicked.
        final View itemView = inflater.inflate(R.layout.expandable_list_item, null);
        linearLayout.addView(itemView);


        TextView titleTextView = (TextView) itemView
                .findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setText(category.getName());
        }

        TextView descTextView = (TextView) itemView
                .findViewById(R.id.description);
        if (descTextView != null) {
            descTextView.setText(category.getDescription());
        }

        itemView.setTag(category.getName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportMethodDialog.this.importArchive(v, category);
            }
        });
        itemView.setBackgroundResource(R.drawable.border);
    }
    /*--------------------------------------------------      UTILS METHOD         --------------------------------------------------*/

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog is passed on to the host's callback.
        dialogCallback.onCancel(dialog);
    }

    private void importArchive(final View view, final ImportMethod importMethod) {
        switch (importMethod) {
            case APPEND:
                asyncImport(view, BackupManager.ImportAction.APPEND, null);
                break;
            case REPLACE:
                // REPLACE asks for confirmation first: the main dialog is hidden, not dismissed,
                // so Cancel can show it again, while OK starts a REPLACE import.
                StyledDialogBuilder builder = new StyledDialogBuilder(getActivity());
                String message = getString(R.string.do_you_want_to_restore_your_backup_your_current_data_will_be_lost_permanently);
                builder.setCustomContent(message, null, null).title(R.string.warning);
                builder.setIcon(R.drawable.warning_logo);
                builder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        asyncImport(view, BackupManager.ImportAction.REPLACE, null);
                    }
                });
                builder.negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        mainDialog.show();
                    }
                });
                mainDialog.hide();
                builder.build().show();
                break;
        }
    }

    private void importArchive(View view, Category category) {
        this.asyncImport(view, BackupManager.ImportAction.APPEND, category);
    }

    /*--------------------------------------------------      ASYNC IMPORT         --------------------------------------------------*/
    private void showProgress() {
        // The progress dialog is built once and reused. Each import resets it to 0 with itemCount
        // as its maximum; it cannot be cancelled by the user.
        if (progressBar == null) {
            progressBar = new ProgressDialog(getActivity());
            progressBar.setCancelable(false);
            progressBar.setMessage(getString(R.string.importing));
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        mainDialog.hide();
        progressBar.setProgress(0);
        progressBar.setMax(itemCount);
        progressBar.show();
    }

    private void asyncImport(final View view, final BackupManager.ImportAction importAction, final Category category) {
        showProgress();
        new AsyncTask<Void, Integer, Void>() {
            // Each processed item resets ActivityMonitor and publishes the running count, which
            // onProgressUpdate applies to the bar. The 10 ms sleep adds a short pause per item.
            final BackupManager.ProcessItemCallback callback = new BackupManager.ProcessItemCallback() {
                int processCount = 0;

                @Override
                public void itemProcessed() {
                    processCount++;
                    ActivityMonitor.getInstance().reset();
                    publishProgress(processCount);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException iex) {
                        // nothing to do
                    }
                }
            };
            BackgroundLockTimeout bgLockTimeout;
            Exception error = null;

            {
                // The current timeout is read when the task is constructed, before doInBackground
                // changes it, so onPostExecute can restore it.
                bgLockTimeout = ApplicationPreferences.getBackgroundTimeout();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Keeps the timeout at five minutes for the whole import.
                ApplicationPreferences.setBackgroundTimeout(BackgroundLockTimeout.FIVE_MINUTES);
                try {
                    OSLog.i("ImportAsyncTask", "asyncImport: importBackup");
                    BackupManager backupManager = BackupManager.createInstance();
                    // Only share mode passes the chosen category to the import.
                    if(ImportMethodDialog.this.share) {
                        backupManager.importBackup(dialogCallback.getPersistenceContext(), extractionDir, importAction, callback, category);
                    }else {
                        backupManager.importBackup(dialogCallback.getPersistenceContext(), extractionDir, importAction, callback);
                    }
                } catch (Exception e) {
                    // The exception is stored rather than rethrown, so onPostExecute still runs,
                    // restores the timeout and reports the error.
                    error = e;
                    OSLog.e("ImportAsyncTask", "asyncImport", e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                progressBar.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(Void result) {
                // The timeout is restored whether or not the import failed.
                ApplicationPreferences.setBackgroundTimeout(bgLockTimeout);
                // The progress bar is dismissed only while the activity is still alive, and
                // failures while dismissing are logged.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        progressBar.dismiss();
                    } catch (Exception e) {
                        OSLog.e(LOG_TAG, "Exception occurred while dismissing the progress bar.", e);
                    }
                }
                // The error popup needs the fragment to be attached; onComplete is called in every
                // case, with the row view that started the import.
                if (error != null && isAdded()) {
                    PopUpDialogFragment modal = new PopUpDialogFragment();
                    modal.setDisplayText(getString(R.string.unexpected_error));
                    modal.show(getFragmentManager(), "modal");
                }
                dialogCallback.onComplete(view);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
    }

    /*--------------------------------------------------      GETTERS/SETTERS         --------------------------------------------------*/
    public void setExtractionDir(File extractionDir) {
        this.extractionDir = extractionDir;
    }

    public Callback getDialogCallback() {
        return dialogCallback;
    }

    public void setDialogCallback(Callback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    /**
     * Must be set before the dialog is created, since onCreateDialog reads it to choose the
     * layout.
     */
    public void setShareBoolean(Boolean mShare) {
        this.share = mShare;
    }

    /**
     * Host side of the dialog: it receives cancel and completion events and supplies the
     * persistence context that the import writes into.
     */
    public interface Callback {
        public void onCancel(DialogInterface dialog);

        public void onComplete(View view);

        public PersistenceContext getPersistenceContext();

    }
}
