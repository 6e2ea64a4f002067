/*
 * Exports the vault as an encrypted archive, which is either saved to external storage or attached
 * to an e-mail. Tapping one of two rows records the chosen method and opens a password dialog.
 * Confirming the password shows a horizontal progress dialog sized to the item count of all
 * contexts, and starts a background task that checks free space and builds the archive. On success
 * the archive is shown in a summary dialog or handed to a share chooser; on failure an error
 * dialog appears. Those dialogs and the return from the chooser lead to complete(), which opens
 * the item list and finishes this screen.
 */
package com.solsanor.onesafe.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.backup.BackupManager;
import com.solsanor.onesafe.backup.OsArchive;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.PasswordDialog;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.ThemeUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class ExportActivity extends LBActivity implements PasswordDialog.OnConfirmClickListener {

	/**
	 * These tag values are only compared with each other in exportArchive.
	 */
	private static final int DISK = 58;
	private static final int MAIL = 43;
	// Request code of the mail chooser
	private static final int GMAIL_ATTACHMENT = 1045;

	/**
	 * Set by the row click before the password dialog opens, and read in onPostExecute. It must
	 * therefore stay unchanged while the export runs.
	 */
	private int exportMethod;
	private PasswordDialog passwordDialog;
	/**
	 * Created on the first export and reused afterwards. Its maximum is reset on each export to
	 * the current item count.
	 */
	private ProgressDialog progressBar;

	// -------------------------------------------------------------------------
	// Called methods
	// -------------------------------------------------------------------------
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        ThemeUtils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.export));

		bindViews();
		initPasswordDialog();
	}

	private void bindViews() {
		final LinearLayout emailLayout = findViewById(R.id.email_layout);
		final LinearLayout saveLayout = findViewById(R.id.save_on_phone_layout);
		emailLayout.setOnClickListener(onClick(MAIL));
		saveLayout.setOnClickListener(onClick(DISK));
	}

	/**
	 * Builds one listener per row, bound to its method tag. Both rows share the same password
	 * dialog and differ only in what exportArchive does afterwards.
	 */
	private View.OnClickListener onClick(final int id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				exportMethod = id;
				passwordDialog.show(getFragmentManager(), "modal");
			}
		};
	}

	private void initPasswordDialog() {
		passwordDialog = new PasswordDialog();
		passwordDialog.setTitleId(R.string.enter_a_key);
		passwordDialog.setDescriptionId(R.string.for_serucirty_sake_your_backup_will_be_encrypted_note_this_key_will_be_necessary_to_restore_it);
		// The dialog asks for the key twice and shows its strength. The confirmed key reaches
		// onConfirmClick on this activity.
		passwordDialog.setShowPasswordStrength(true);
		passwordDialog.setPositiveButtonTitle(R.string.next);
		passwordDialog.setOnConfirmClickListener(this);
		passwordDialog.setShowConfirm(true);
	}

	// -------------------------------------------------------------------------
	// Export process
	// -------------------------------------------------------------------------

	private void showProgress() {
		// The password dialog is dismissed first, so the progress dialog takes its place on
		// screen.
		passwordDialog.dismiss();
		if (progressBar == null) {
			progressBar = new ProgressDialog(this);
			progressBar.setCancelable(false);
			progressBar.setMessage(getString(R.string.exporting___));
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		final int size = PersistenceManager.getItemCountFromAllContexts();
		currentAlertDialog = progressBar;
		progressBar.setProgress(0);
		// With 12 items, for example, the bar runs from 0 to 12, one step per item-info.plist file
		// the archiver reports.
		progressBar.setMax(size);
		progressBar.show();
	}

	@Override
	public void onConfirmClick(final String password) {
		showProgress();
		final ExportActivity context = this;
		final AsyncTask<String, Integer, File> asyncTask = new AsyncTask<String, Integer, File>() {

			private final OsArchive.ProcessFileCallback callback = new OsArchive.ProcessFileCallback() {
				int processCount = 0;

				@Override
				public void fileProcessed(final File file) {
					// Only files named item-info.plist are counted, so the counter tracks items
					// rather than every file written to the archive. Each counted file also resets
					// ActivityMonitor.
					if ("item-info.plist".equals(file.getName())) {
						final Integer[] integers = {++processCount};
						ActivityMonitor.getInstance().reset();
						// publishProgress hands the count over to onProgressUpdate, which runs on
						// the UI thread.
						publishProgress(integers);
					}
				}
			};
			private Exception error = null;

			@Override
			protected File doInBackground(final String... strings) {
				try {
					// Fails before anything is written if the default context's data folder would
					// not fit in the free space of the storage path.
					testSizeAvailable();
					// strings[0] is the password passed to execute. The returned File is the
					// archive that onPostExecute receives.
					return BackupManager.createInstance().createArchive(strings[0], callback);
				} catch (final Exception e) {
					OSLog.e("BackupAsyncTask", "doInBackground", e);
					error = e;
				}
				return null;
			}

			private void testSizeAvailable() throws Exception {
				final long expectedSize = FileUtils.folderSize(PersistenceContext.getDefaultContext().getDataDirectory());
				final long freeSpace = ExternalStorage.getSdCardPath().getFreeSpace();
				// Equal sizes also fail: with 500 bytes of data and 500 bytes free, the check
				// throws. The measured size is that of the data folder itself.
				if (expectedSize >= freeSpace) {
					throw new OneSafeException("not_enough_space " +
							"expected : " + expectedSize + ", " +
							"free_space : " + freeSpace
					);
				}
			}

			@Override
			protected void onProgressUpdate(final Integer... values) {
				progressBar.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(final File backupFile) {
				progressBar.dismiss();
				if (error == null) {
					exportArchive(exportMethod, backupFile);
				} else {
					final StyledDialogBuilder styledDialog = new StyledDialogBuilder(context);
					// The error dialog shows the exception's toString as its detail. Pressing OK
					// still goes to the item list through complete().
					styledDialog.setCustomContent(getString(R.string.unexpected_error), error.toString(), null).title(R.string.error);
					styledDialog.positiveText(R.string.ok);
					styledDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(final MaterialDialog dialog, final DialogAction which) {
							complete();
						}
					});
					styledDialog.build().show();
				}
			}
		};
		asyncTask.execute(password);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the chooser started with GMAIL_ATTACHMENT is handled. The result code is ignored,
		// so a cancelled share and a sent share both clear the sharing flag and go to the item
		// list.
		if (requestCode == GMAIL_ATTACHMENT) {
			ApplicationPreferences.setSharingData(false);
			complete();
		}
	}

	private void exportArchive(final int exportMethod, final File archive) {
		switch (exportMethod) {
			// The archive is already on disk here. The dialog shows its size, its last-modified
			// time and the archive directory.
			case DISK: {
				final StyledDialogBuilder dialogBuilder = new StyledDialogBuilder(this);
				final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
				dialogBuilder.setCustomContent(
						AppUtils.getFormattedFileSize(archive.length()) + " - " + dateFormat.format(new Date(archive.lastModified())),
						getString(R.string.directory_with_param, ExternalStorage.getArchiveStorageDir()),
						null
				).title(R.string.export_successful);
				dialogBuilder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(final MaterialDialog dialog, final DialogAction which) {
						complete();
					}
				});
				// If showing the dialog throws, the error is only logged and complete() is not
				// reached, so this screen stays open.
				try {
					dialogBuilder.build().show();
				} catch (final Exception e) {
					OSLog.e(LOG_TAG, "error while showing dialog", e);
				}
				break;
			}
			case MAIL:
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("plain/text");
				// The file is shared through a FileProvider content URI whose authority is the
				// package name plus a fixed suffix. That authority has to match a provider the app
				// declares.
				sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".activities.ShareItems.fileprovider", archive));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getString(R.string.onesafe_backup));
				sendIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getString(R.string.to_restore_this_backup_open_the_attachment_in_onesafe_from_your_ipad_or_iphone));
				// The sharing flag is set before leaving for the chooser and cleared in
				// onActivityResult.
				ApplicationPreferences.setSharingData(true);
				final Intent intent = Intent.createChooser(sendIntent, "E-mail");
				startActivityForResult(intent, GMAIL_ATTACHMENT);
				break;
		}
	}

	private void complete() {
		final Intent intent = new Intent();
		// Opens the item list with the default persistence context under this extra key. This
		// screen then finishes, so back does not return to it.
		intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", PersistenceContext.getDefaultContext());
		intent.setClass(this, ActivityManager.ActivityKey.ItemList.getActivityClass());
		startActivity(intent);
		finish();
	}

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.workflow_slide_in_left,
                R.anim.workflow_slide_out_right);
    }
}
