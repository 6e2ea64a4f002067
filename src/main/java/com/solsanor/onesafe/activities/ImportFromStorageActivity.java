/*
 * Lists backup archives (.osbx and .osbz files) from the archive storage directory, newest first,
 * and lets the user import one or select several to delete. Tapping a row while nothing is
 * selected opens a key dialog. Confirming the key runs a background task that checks free space,
 * extracts the archive and merges its key files. The task then shows an invalid-key notice, the
 * import-method dialog or an error dialog. Selections live in selectedList, are toggled by an icon
 * tap or a long press, and drive a contextual action mode whose delete action removes the files
 * and reloads the list. extractionDir is shared between the task and the dialogs and is cleared
 * whenever a fresh extraction is needed.
 */
package com.solsanor.onesafe.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.backup.BackupManager;
import com.solsanor.onesafe.core.ActivityQueue;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.ExpandableListItemView;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.ui.ImportMethodDialog;
import com.solsanor.onesafe.ui.PasswordDialog;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ImportFromStorageActivity extends ExpandableListActivity<ImportFromStorageActivity.ImportItem> implements PasswordDialog.OnConfirmClickListener {

	/**
	 * One shared formatter (medium date, short time) builds the date part of every row
	 * description.
	 */
	private static final DateFormat DATE_FORTMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	private PasswordDialog passwordDialog;
	/**
	 * The backup chosen for import, set either by a row tap or from an intent, and read by the
	 * background task.
	 */
	private ImportItem importItem;
	/**
	 * When true, completeActivity only finishes this screen instead of also opening the item list.
	 */
	private boolean importFromIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		passwordDialog = new PasswordDialog();
		passwordDialog.setTitleId(R.string.enter_a_key);
		passwordDialog.setDescriptionId(R.string.please_provide_the_encryption_key_asociated_with_this_backup);
		passwordDialog.setShowPasswordStrength(false);
		passwordDialog.setPositiveButtonTitle(R.string.next);
		passwordDialog.setOnConfirmClickListener(this);
		passwordDialog.setOnCancelClickListener(new PasswordDialog.OnCancelClickListener() {
			@Override
			public void onCancelClick() {
				// Clearing the directory makes the next confirmed key extract the archive again
				// instead of reusing a previous extraction.
				extractionDir = null;
			}
		});
		passwordDialog.setShowConfirm(false);

		TextView subTitle = (TextView) findViewById(R.id.subtitle);
		subTitle.setText(getString(R.string.directory_with_param, ExternalStorage.getArchiveStorageDir()));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list is rebuilt on every start; isItemSelected treats a null list as nothing
		// selected.
		selectedList = new ArrayList<>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishing the action mode runs onDestroyActionMode, which also clears the selection and
		// refills the groups.
		selectedList.clear();
		if (actionMode != null) {
			actionMode.finish();
			invalidateOptionsMenu();
		}
	}

	private void performImportFromIntent(Intent intent) {
		// While the UI state is CLOSED the intent is queued in ActivityQueue rather than handled
		// now.
		if (uiState == LBActivity.UIState.CLOSED) {
			OSLog.w(LOG_TAG, "Adding to ActivityQueue: [" + intent.getAction() + "]");
			ActivityQueue.add(getClass(), intent);
		} else {
			importFromIntent = true;
			OSLog.w(LOG_TAG, "Action: [" + intent.getAction() + "]");
			OSLog.w(LOG_TAG, "Data: [" + intent.getData() + "]");
			OSLog.w(LOG_TAG, "Scheme: [" + intent.getScheme() + "]");
			// Only file URIs lead to an import prompt; any other scheme is just logged.
			if (intent.getScheme().equals("file")) {
				Uri uri = intent.getData();
				importItem = createImportItem(new File(uri.getPath()));
				StyledDialogBuilder builder = new StyledDialogBuilder(this);
				builder.setMessage("Import Backup? " + importItem.title);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						importItem = null;
						dialog.dismiss();
						completeActivity();
					}
				});
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming leads into the same onConfirmClick path that a row tap uses.
						passwordDialog.show(getFragmentManager(), "modal");
					}
				});
				builder.create().show();
			}
		}
	}

	@Override
	protected void onStop() {
		if (actionMode != null) {
			// Finishing the mode here runs onDestroyActionMode, so no selection survives the stop.
			actionMode.finish();
		}

		super.onStop();
	}

	@Override
	public void afterPropertiesSet(final ExpandableListItemView view, final ImportItem item) {
		super.afterPropertiesSet(view, item);
		ImageView img = (ImageView) view.findViewById(R.id.icon);
		// Selection listeners are attached only when the row layout has an icon view.
		if (img != null) {
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					if (v instanceof ImageView) {
						// Tapping the icon toggles selection; a long press anywhere on the row
						// does the same.
						switchSelected(view, item);
					}
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					switchSelected(v, item);
					return true;
				}
			});
		}
	}

	/**
	 * Toggles the item in selectedList, marks the row view, then starts or ends the action mode.
	 * For example, the first selection takes the size from 0 to 1 and starts the mode titled with
	 * a count of 1. Deselecting the last item brings the size to 0 and finishes the mode.
	 */
	private void switchSelected(View parent, ImportItem item){
		if(selectedList.contains(item)){
			if(parent instanceof  ExpandableListItemView) {
				((ExpandableListItemView) parent).setItemSelected(false);
			} else {
				parent.setSelected(false);
			}
			selectedList.remove(item);
		}else{
			if(parent instanceof  ExpandableListItemView) {
				((ExpandableListItemView) parent).setItemSelected(true);
			} else {
				parent.setSelected(true);
			}
			selectedList.add(item);
		}
		// The mode starts only on the first selection; later selections only retitle it.
		if (selectedList.size() == 1 && actionMode == null) {
			actionMode = startActionMode(mActionModeCallback);
		} else if (selectedList.size() == 0 && actionMode != null) {
			actionMode.finish();
		}

		if(selectedList.size() >= 1){
			String title = getString(R.string.selected, selectedList.size());
			actionMode.setTitle(title);
		}
	}

	@Override
	public String getItemTitle(ImportItem type) {
		return type.title;
	}

	@Override
	public String getItemDescription(ImportItem type) {
		return type.description;
	}

	@Override
	protected Drawable getActionBarIcon() {
		return getDrawableForResource(R.drawable.icon_backup_light_import);
	}

	@Override
	public Long getItemId(ImportItem type) {
		// Every row reports the same id of -1.
		return -1l;
	}

	@Override
	public Bitmap getItemImage(ImportItem type) {
		return ImageManager.getInstance().getResource(getResources(), R.drawable.icon_backup);
	}

	@Override
	protected List<GroupContainer<ImportItem>> getGroupContainers() {
		List<ImportItem> list = new ArrayList<ImportItem>();

		// Accepts only regular files whose names end in .osbx or .osbz; the match is case
		// sensitive.
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(final File pathname) { return pathname != null && pathname.isFile() &&
					pathname.getName() != null &&
					(pathname.getName().endsWith(".osbx") || pathname.getName().endsWith(".osbz"));
			}

		};
		File storageDir = ExternalStorage.getArchiveStorageDir();
		// A missing or non-directory storage path yields one empty group.
		if (storageDir != null && storageDir.isDirectory()) {
			File[] files = storageDir.listFiles(filter);
			if (files != null) {
				for (File f : files) {
					ImportItem ii = createImportItem(f);
					list.add(ii);
				}
			}

			Collections.sort(list, new Comparator<ImportItem>() {
				@Override
				public int compare(ImportItem lhs, ImportItem rhs) {
					// Comparing rhs to lhs sorts newest first: files modified at 200 and 100 come
					// out in that order.
					return Long.valueOf(rhs.file.lastModified()).compareTo(Long.valueOf(lhs.file.lastModified()));
				}
			});
		}

		List<GroupContainer<ImportItem>> containers = new ArrayList<GroupContainer<ImportItem>>();
		// All archives go into a single group.
		GroupContainer<ImportItem> container = new GroupContainer<ImportItem>(list, getPersistenceContext());
		containers.add(container);
		return containers;
	}

	private ImportItem createImportItem(File file) {
		ImportItem ii = new ImportItem();
		ii.file = file;
		ii.title = file.getName();
		// The description joins the formatted size and the modification time with a dash.
		ii.description = AppUtils.getFormattedFileSize(file.length()) + " - " + DATE_FORTMAT.format(new Date(file.lastModified()));
		return ii;
	}

	@Override
	protected Intent createIntentForItemClick(int groupPosition, int childPosition) {
		Intent intent = super.createIntentForItemClick(groupPosition, childPosition);
		intent.putExtra("com.solsanor.onesafe.import.file", getGroup(groupPosition).get(childPosition).file);
		return intent;
	}

	@Override
	protected Class<? extends AppCompatActivity> getNextActivity(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	protected String getActionBarText() {
		return getString(R.string.available_files);
	}

    @Override
    public int getItemLayout(int groupPosition, int childPosition) {
        return R.layout.expandable_list_item;
    }

    @Override
	protected int getContentViewId() {
		return R.layout.import_items_list;
	}

	public void editModeButtonClick(View v){
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		setEditMode(!editMode, false);
	}

	@Override
	protected void setEditMode(boolean editMode, boolean lastInTheList) {
		super.setEditMode(editMode, lastInTheList);
	}

	private void deleteSelectedItems() {
		// The loop walks a copy because removing from selectedList while iterating it directly
		// would throw ConcurrentModificationException.
		for (ImportItem item: new ArrayList<>(selectedList)) {
			item.file.delete();
			selectedList.remove(item);
		}

		// Re-reading the directory removes the deleted files from the list.
		fillGroups();
		notifyDataSetChanged();

        if (actionMode != null) {
            actionMode.finish();
        }
	}

	@Override
	public View.OnClickListener getItemClickListener(final int groupPosition, final int childPosition) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// With no selection a tap starts an import and clears extractionDir so an earlier
				// extraction is not reused; with a selection active, the tap toggles this row
				// instead.
				importItem = getGroup(groupPosition).get(childPosition);
				if(selectedList.isEmpty()) {
					extractionDir = null;
					passwordDialog.show(getFragmentManager(), "modal");
				} else {
					switchSelected(v, importItem);
				}
			}
		};
	}

	@Override
	public void onConfirmClick(String password) {
		ImportFromStorageActivity activity = this;
		// The task records its outcome in invalidPassword and error, which onPostExecute reads on
		// the UI thread.
		final AsyncTask<String, Void, File> task = new AsyncTask<String, Void, File>() {
			private boolean invalidPassword;
			private Exception error = null;

			@Override
			protected File doInBackground(String... params) {
				try {
					OSLog.i("ImportAsyncTask", "doInBackground" + ": extractArchive");
					if (importItem != null) {
						try {
							// A failed space check throws OneSafeException, which the outer catch
							// stores as error.
							testSizeAvailable();

							BackupManager backupManager = BackupManager.createInstance();
							// extractionDir is reused across password retries, so a wrong key does
							// not re-extract the archive; it is reset to null when a backup is
							// tapped or the password or import-method dialog is cancelled.
							if (extractionDir == null) {
								extractionDir = backupManager.extractArchive(importItem.file);
							}
							backupManager.mergeKeyFiles(PersistenceContext.getDefaultContext(), extractionDir, params[0]);
						} catch (InvalidPasswordException e) {
							// A wrong key is kept apart from other failures so the user gets a
							// retry prompt instead of the failure dialog.
							invalidPassword = true;
							OSLog.e(LOG_TAG, "Invalid Password!", e);
						}
					}
				} catch (Exception e) {
					OSLog.e("ImportAsyncTask", "doInBackground" + e);
					error = e;
				}
				// extractionDir is returned even after an error, but onPostExecute uses it only
				// when no error was recorded.
				return extractionDir;
			}

			private void testSizeAvailable() throws Exception {
				long backupSize = importItem.file.length();
				long freeSpace = ExternalStorage.getSdCardPath().getFreeSpace();
				// Equal sizes count as not enough: a 10 MB archive with exactly 10 MB free is
				// refused.
				if (backupSize >= freeSpace) {
					OneSafeException e = new OneSafeException(getString(R.string.not_enough_space) + " " + getString(R.string.expected) + " : " + backupSize + ", "
							+ getString(R.string.free_space) + " : " + freeSpace);
					throw e;
				}
			}

			@Override
			protected void onPostExecute(File result) {
				// The key dialog is dismissed first, then exactly one of three outcomes is shown.
				passwordDialog.dismiss();

				if (invalidPassword) {
					displayInvalidPasswordMessage();
				} else if (error == null) {
					displayImportMethodDialog(result);
				} else {
					StyledDialogBuilder builder = new StyledDialogBuilder(activity);
					builder.setMessage(R.string.import_went_wrong).setSubMessage(error.toString()).setTitle(R.string.import_unsuccessful);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Acknowledging the failure leaves this screen through
							// completeActivity.
							completeActivity();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		};
		task.execute(password);
	}

	private void displayInvalidPasswordMessage() {
		// No dialog is shown once the activity is finishing, since the task may end after the
		// screen is closing.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new StyledDialogBuilder(this);
			builder.setTitle(R.string.notice);
			builder.setMessage(R.string.the_encryption_key_is_invalid);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK reopens the key dialog; extractionDir is kept, so a retry goes straight
					// to merging.
					passwordDialog.show(getFragmentManager(), "modal");
				}
			});
			builder.show();
		}
	}

	private void displayImportMethodDialog(File directory) {
		ImportMethodDialog dialog = new ImportMethodDialog();
		// The dialog imports from the already extracted directory; its cancel callback clears
		// extractionDir, so the next attempt extracts again.
		dialog.setExtractionDir(directory);
		dialog.setDialogCallback(new ImportMethodDialog.Callback() {
			@Override
			public PersistenceContext getPersistenceContext() {
				return ImportFromStorageActivity.this.getPersistenceContext();
			}

			@Override
			public void onComplete(View view) {
				completeActivity();
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				extractionDir = null;
			}
		});
		dialog.show(getFragmentManager(), "modal");
	}

	private void completeActivity() {
        // For imports started inside the app, the item list is reopened with this persistence
        // context and FLAG_ACTIVITY_CLEAR_TOP before finishing.
        if (!importFromIntent) {
            Intent intent = createIntent();
            intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceContext());
            intent.setClass(getApplicationContext(), ActivityManager.ActivityKey.ItemList.getActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
		finishWithAnimation();
	}

	private File extractionDir;
	private List<ImportItem> selectedList;
	private ActionMode actionMode;

	@Override
	public boolean isItemSelected(ImportItem type) {
		// Rows can be bound before onStart creates the list, so null counts as not selected.
		return (selectedList == null) ? false: selectedList.contains(type);
	}

	@Override
	public int getImageVisibility(ImportItem type) {
		return View.VISIBLE;
	}

	/**
	 * A backup file plus its display strings, built by createImportItem. It has no equals
	 * override, so selectedList.contains and remove match by identity.
	 */
	public class ImportItem {
		private File file;
		private String title;
		private String description;
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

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
			// Returning false tells the framework the menu was not changed.
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_delete: {
					AlertDialog.Builder builder = new StyledDialogBuilder(ImportFromStorageActivity.this);

					builder.setCancelable(false);

					String msg;
					// More than one selection shows a count; exactly one shows that file's title.
					if (selectedList.size() > 1) {
						msg = getString(R.string.are_you_sure_you_want_to_delete_d_selected_items, selectedList.size());
						builder.setMessage(msg);
					} else {
						msg = getString(R.string.are_you_sure_you_want_to_delete, selectedList.get(0).title);
						builder.setMessage(msg);
					}
					builder.setTitle(R.string.confirmation);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteSelectedItems();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
					break;
				}

				default:
					break;
			}
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the selection and nulling actionMode lets the next switchSelected start a
			// new mode, and refilling redraws the rows without highlighting.
			selectedList.clear();
			actionMode = null;
			fillGroups();
			notifyDataSetChanged();
		}
	};
}
