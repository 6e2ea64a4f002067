/*
 * Shows one vault item inside a fragment chosen by document type, and moves it through a few view
 * states that decide the menu, the keyboard and what back and accept do. onCreate resolves the
 * state and the item, which is either a preview or a stored item loaded by id, installs the
 * fragment, then configures the action bar. After onCreate, advanceState is the only method that
 * changes the state, and it notifies registered StateChangeListeners. Saving goes through the
 * fragment, but only once a category is known; without one, a picker opens and its choice
 * re-enters the accept path. While resumed, a CategoryPropertyChangeListener feeds category
 * changes to this activity's Handler, which refreshes the category and reconfigures the bar.
 */
package com.solsanor.onesafe.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.OneSafeException;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.fragments.CategoryFragmentCallback;
import com.solsanor.onesafe.fragments.DocumentItemFragment;
import com.solsanor.onesafe.fragments.ImageItemFragment;
import com.solsanor.onesafe.fragments.ItemFragment;
import com.solsanor.onesafe.fragments.ItemFragmentFactory;
import com.solsanor.onesafe.fragments.ScanCardItemFragment;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.CategoryPropertyChangeListener;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.DialogCategoryListAdapter;
import com.solsanor.onesafe.ui.ICItem;
import com.solsanor.onesafe.ui.ItemFragmentCallback;
import com.solsanor.onesafe.ui.fieldtypes.Field;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.Callback;
import com.solsanor.onesafe.utils.LBPermissionManager;
import com.solsanor.onesafe.utils.OSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ItemActivity extends LBActivity implements ItemFragmentCallback, OneSafe.ApplicationLifecycleListener, Handler.Callback {

    /**
     * Same code as the listener's category-update constant; handleMessage reacts to no other
     * message value.
     */
    private static final int MESSAGE_CATEGORY_CHANGED = CategoryPropertyChangeListener.MESSAGE_HANDLER_CODE_CATEGORY_UPDATE;

    /**
     * When non-null, it receives onActivityResult calls for request codes other than 42, ahead of
     * the fragment.
     */
    private ShareItem shareItem;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The state is always written, and onCreate restores it only when the stored value is
        // non-zero, which holds for every state constant.
        outState.putInt("CURRENT_STATE", viewState);
        // In preview only the preview id is kept; otherwise the loaded item's id is kept, when
        // there is an item.
        if (viewState == VIEW_STATE_PREVIEW) {
            outState.putLong("PREVIEW_ID", previewId);
        } else if (item != null) {
            outState.putLong("ITEM_ID", item.getId());
        }
        if (itemFragment != null) {
            if (itemFragment.getFieldsMap() != null) {
                // Each field's current text is stored under "FIELD_" plus its item-field id, and
                // the title under FIELD_TITLE; the bundle later reaches the fragment through
                // setBundle in setFragment.
                for (Field field : itemFragment.getFieldsMap().values()) {
                    outState.putString("FIELD_" + field.getItemField().getId(), field.getEditText().getText().toString());
                }
            }
            if (itemFragment.getTitleEditText() != null) {
                outState.putString("FIELD_TITLE", itemFragment.getTitleEditText().getEditText().getText().toString());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * View-state values. advanceState moves PREVIEW (1) to EDITABLE (4) and EDITABLE to
     * CONFIRM_DELETE (12). It moves CONFIRM_DELETE back to EDITABLE by clearing the
     * LIST_BACKGROUND bit (8), since 12 is 4 with bit 8 set.
     */
    private static final byte VIEW_STATE_PREVIEW = 1;
    private static final byte VIEW_STATE_EDITABLE = 4;
    private static final byte VIEW_STATE_LIST_BACKGROUND = 8;
    private static final byte VIEW_STATE_CONFIRM_DELETE = 12;

    /**
     * -1 marks the state as not yet known; onCreate replaces it with a restored value or with the
     * intent's mode extra, which defaults to EDITABLE.
     */
    private int viewState = -1;

    private ICItem item;

    private Category category;

    private ItemFragment itemFragment;

    /**
     * Id of the preview being shown; a positive value makes onCreate build a preview ICItem
     * instead of loading a stored item.
     */
    private Long previewId;

    /**
     * Id of the stored item; a value restored from saved state wins over the intent's extra and
     * forces previewId to 0.
     */
    private Long mItemId;

    /**
     * Document-type hint the current fragment was made for; advanceState reuses it to rebuild an
     * invalid fragment, and onBackPressed overwrites it with the item's own document type.
     */
    Item.DocumentType fragdocType;

    /**
     * Registered with PersistenceManager and ImageManager only between onResume and onPause; it
     * delivers its messages through handler.
     */
    private CategoryPropertyChangeListener listener;
    protected Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_layout);
        try {
            if (savedInstanceState != null) {
                // A stored state of 0 counts as absent, which leaves viewState at -1 so the
                // intent's mode applies below.
                if (savedInstanceState.getInt("CURRENT_STATE", 0) != 0) {
                    viewState = savedInstanceState.getInt("CURRENT_STATE");
                }
                // The ids are restored only when a non-zero ITEM_ID was saved; in preview state
                // the stored PREVIEW_ID is read instead of it.
                if (savedInstanceState.getLong("ITEM_ID", 0) != 0) {
                    if (viewState == VIEW_STATE_PREVIEW) {
                        previewId = savedInstanceState.getLong("PREVIEW_ID");
                    } else {
                        mItemId = savedInstanceState.getLong("ITEM_ID");
                    }
                }
            }
            // The category comes from the intent even on recreation and may be null, in which case
            // save later asks the user for one.
            category = getCategoryFromIntent();
            if (viewState == -1) {
                viewState = getIntent().getExtras().getByte("com.solsanor.onesafe.persistence.item.activity.mode", VIEW_STATE_EDITABLE);
            }
            // A restored item id rules out a preview, so previewId becomes 0 and the stored item
            // is loaded instead.
            if (mItemId == null) {
                previewId = getIntent().getLongExtra("com.solsanor.onesafe.preview.id", 0L);
            } else {
                previewId = 0L;
            }
            if (previewId > 0) {
                // A preview item is built from the persistence context and tied to the intent's
                // category rather than loaded from storage.
                item = new ICItem(getPersistenceContext());
                item.setPreview(previewId);
                item.setCategory(category);
            } else {
                PersistenceManager persistenceManager = PersistenceManager.getInstance(getPersistenceContext());
                if (mItemId == null) {
                    // Without a restored id, the intent's entity id is used, or 0 when that extra
                    // is absent.
                    mItemId = getIntent().getLongExtra("com.solsanor.onesafe.entity.id", 0L);
                }
                item = new ICItem(persistenceManager.loadItem(mItemId));
                if (viewState == VIEW_STATE_EDITABLE) {
                    // In editable state the item's opening date is updated 400 ms later on this
                    // thread's looper, not during creation itself.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item.updateOpeningDate();
                        }
                    }, 400);
                }
            }
            // The hint is null when the extra is absent; the factory in setFragment picks the
            // fragment from it together with the item.
            Item.DocumentType dType = (Item.DocumentType) getIntent().getExtras().getSerializable("com.solsanor.onesafe.persistence.item.document.type.hint");
            // The fragment must exist before configureForCurrentState runs, and the saved bundle
            // is passed so field text can be handed back to it.
            setFragment(dType, savedInstanceState);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            configureForCurrentState();
            // The handler uses this activity as its callback, so messages posted by the listener
            // arrive in handleMessage.
            handler = new Handler(this);
            listener = new CategoryPropertyChangeListener(handler);
            listener.setCategory(category);
        } catch (Exception e) {
            // Any failure during setup is logged and ends the activity; the return skips the
            // overflow-menu and keyboard setup below.
            OSLog.e(LOG_TAG, "Exception thrown during initialization!", e);
            finish();
            return;
        }
        getOverflowMenu();

        // Outside preview the soft keyboard starts hidden.
        if (getCurrentState() != ItemActivity.VIEW_STATE_PREVIEW) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onDestroy() {
        // Only delegates; the listeners are already removed in onPause.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached here and detached in onPause, so category changes are only picked
        // up while the activity is resumed.
        addPropertyChangeListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removePropertyChangeListeners();
    }

    private void setFragment(Item.DocumentType dType, Bundle savedInstanceState) throws CryptoException {
        // The factory chooses the ItemFragment subclass from the item and the type hint.
        itemFragment = ItemFragmentFactory.createItemFragment(item, dType);
        itemFragment.setMainView(findViewById(R.id.mainview));
        Bundle b = new Bundle();
        // Card position and size extras are copied into the fragment's arguments, each set to -1
        // when the launching intent lacks it.
        b.putInt("com.solsanor.onesafe.card.x", getIntent().getIntExtra("com.solsanor.onesafe.card.x", -1));
        b.putInt("com.solsanor.onesafe.card.y", getIntent().getIntExtra("com.solsanor.onesafe.card.y", -1));
        b.putInt("com.solsanor.onesafe.card.width", getIntent().getIntExtra("com.solsanor.onesafe.card.width", -1));
        b.putInt("com.solsanor.onesafe.card.height", getIntent().getIntExtra("com.solsanor.onesafe.card.height", -1));
        itemFragment.setArguments(b);
        // Remembered so advanceState can rebuild the same kind of fragment.
        fragdocType = dType;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, itemFragment, "ItemFragment");
        transaction.commit();
        // Running the pending transaction at once attaches the fragment before setBundle and
        // before callers use itemFragment.
        fragmentManager.executePendingTransactions();
        // advanceState passes a null bundle here, so a rebuilt fragment gets no saved text.
        itemFragment.setBundle(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is filled only in the DYNAMIC UI state; otherwise it stays empty but is still
        // reported as shown, since true is returned.
        if (uiState == UIState.DYNAMIC) {
            // PREVIEW, CONFIRM_DELETE and LIST_BACKGROUND share the standard edit menu; only
            // EDITABLE gets the item action menu, whose favorite entries are toggled below.
            switch (viewState) {
                case VIEW_STATE_PREVIEW:
                    inflater.inflate(R.menu.standard_edit_menu, menu);
                    break;
                case VIEW_STATE_CONFIRM_DELETE:
                    inflater.inflate(R.menu.standard_edit_menu, menu);
                    break;
                case VIEW_STATE_EDITABLE:
                    inflater.inflate(R.menu.item_action_menu, menu);
                    if (item != null) {
                        // should not display the unstar menu item if item is not favorite and vice versa
                        menu.findItem(R.id.menu_favorite).setVisible(!getValue(item.getFavorite(), false));
                        menu.findItem(R.id.menu_unfavorite).setVisible(getValue(item.getFavorite(), false));
                    }
                    break;
                case VIEW_STATE_LIST_BACKGROUND:
                    inflater.inflate(R.menu.standard_edit_menu, menu);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every id, matched or not, is reported as handled by returning true.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_background) {
            showsListBackground();
        } else if (id == R.id.menu_edit) {
            editButtonClicked();
        } else if (id == R.id.menu_item_share) {
            shareItem();
        } else if (id == R.id.menu_favorite) {
            setAsFavorite(true);
        } else if (id == R.id.menu_unfavorite) {
            setAsFavorite(false);
        } else if (id == R.id.menu_lock) {
            closeTheDoors();
        } else if (id == R.id.menu_delete) {
            showConfirmDeleteDialog();
        } else if (id == R.id.menu_accept) {
            onMenuAcceptClick();
        }
        return true;
    }

    private void onMenuAcceptClick() {
        try {
            itemFragment.setBundle(null);
            // The version is bumped before every save attempt, including the attempt made again
            // from the category picker callback.
            item.incVersion();
            save();
            if (category == null) { // saved once the user picks a category
                return;
            }
            // The state advances and the fragment's back control is hidden only after a save made
            // with a category.
            advanceState();
            itemFragment.backVisi(false);
        } catch (Exception e) {
            OSLog.e(LOG_TAG, "exception:", e);
        }
        // Focus is cleared even when saving threw, but not when the category picker was opened.
        itemFragment.clearFocus();
    }

    private void setAsFavorite(boolean favorite) {
        // The fragment stores the flag, and invalidating the menu rebuilds it so the favorite and
        // unfavorite entries swap visibility; the intent's category then resets its item list.
        itemFragment.setAsFavorite(favorite);
        invalidateOptionsMenu();
        getCategoryFromIntent().resetItems();
    }

    /**
     * Handles the edit button: closes a preview, saves pending edits, then advances the state.
     */
    public void editButtonClicked() {
        try {
            switch (viewState) {
                // In preview the button only closes the screen with an animation.
                case VIEW_STATE_PREVIEW:
                    finishWithAnimation();
                    break;
                // In CONFIRM_DELETE the edits are saved first, and the fall-through then advances
                // to EDITABLE (12 with bit 8 cleared gives 4); from EDITABLE the default branch
                // advances to CONFIRM_DELETE.
                case VIEW_STATE_CONFIRM_DELETE:
                    item.incVersion();
                    save();
                    //no break here, as we also want to advance the state
                default:
                    advanceState();
                    break;
            }
        } catch (OneSafeException e) {
            OSLog.e(LOG_TAG, "Exception occured during processing ", e);
        }
        // The back control is hidden and the keyboard requested visible in every state, even after
        // a logged failure.
        itemFragment.backGone();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    /**
     * Saves the item, asking for a category first if none is set.
     *
     * @throws CryptoException exception during crypto operation
     */
    private void save() throws CryptoException {
        if (category == null) {// no category yet: let the user pick one
            // Picking a category stores it both here and on the item, then re-runs
            // onMenuAcceptClick, which now passes the category check and saves through the
            // fragment.
            final DialogCategoryListAdapter categoryListAdapter = new DialogCategoryListAdapter();

            final MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(R.string.select_a_category)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .adapter(categoryListAdapter, null);

            final MaterialDialog dialog = builder.build();

            categoryListAdapter.setCallback(new DialogCategoryListAdapter.Callback() {
                @Override
                public void onClick(Category category) {
                    ItemActivity.this.category = category;
                    item.setCategory(category);
                    onMenuAcceptClick();
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Returning here leaves the item unsaved until a category is picked; cancel only
            // dismisses the dialog.
            return;
        }

        // With a category set, the fragment performs the actual save.
        itemFragment.save();
    }

    /**
     * Saves the item with the given value.
     *
     * @throws CryptoException exception during crypto operation
     */
    private void save(String filepath) throws CryptoException {
        // Passes the value straight to the fragment without the category check that save() makes.
        itemFragment.save(filepath);
    }

    /**
     * Opens the share screen for this item.
     */
    public void shareItem() {
        // Request code 6 ties this to onRequestPermissionsResult, which calls shareItem again once
        // the first permission is granted; without permission nothing else happens here.
        if (LBPermissionManager.hasPermissionRequestThemIfNot(this, findViewById(R.id.mainview), 6, getString(R.string.share_permission))) {
            List<Item> list = new ArrayList<Item>();
            list.add(item);
            ((OneSafe) getApplication()).setListItem(list);
            startActivity(new Intent(this, ShareItemsActivity.class));
        }
    }

    /**
     * Download the item
     */
    public void downloadItem() {
        // Request code 2 is not handled by onRequestPermissionsResult itself; its result goes to
        // the fragment only when that is a DocumentItemFragment.
        if (LBPermissionManager.hasPermissionRequestThemIfNot(this, findViewById(R.id.mainview), 2, getString(R.string.share_permission))) {

            // The waiting panel may be missing from the layout, so it is null-checked here and
            // again in onPostExecute.
            final View waitingView = findViewById(R.id.waiting_panel);
            if (waitingView != null) {
                waitingView.setVisibility(View.VISIBLE);
            }
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

                /**
                 * Decrypt the attachment
                 */
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // The decrypted attachment is written to the public Downloads directory
                        // under the item's file name, overwriting any file with that name.
                        File destFile = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS), item.getFileName());
                        FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                        // The finally block closes the stream whether marshalling succeeds or
                        // throws.
                        try {
                            Attachment attachment = item.loadAttachment1();
                            attachment.setMode((byte) 8);
                            attachment.setOutputStream(fileOutputStream);
                            attachment.marshal();
                        } finally {
                            fileOutputStream.close();
                        }
                        return true;
                    } catch (Exception e) {
                        OSLog.e(LOG_TAG, "Exception occurred while trying to decrypt the attachment", e);
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (waitingView != null) {
                        waitingView.setVisibility(View.INVISIBLE);
                    }
                    // Success is announced with a snackbar on main_content, with a toast as
                    // fallback if the snackbar cannot be made.
                    if (result) {
                        try {
                            Snackbar.make(findViewById(R.id.main_content), "File downloaded", Snackbar.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                Toast.makeText(ItemActivity.this, "File downloaded",
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        // On failure a non-cancelable dialog is shown, and its OK button deletes
                        // the possibly partial file from Downloads.
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(ItemActivity.this);
                        builder.title(R.string.unexpected_error);
                        builder.content(R.string.file_format_not_supported);
                        builder.cancelable(false);
                        builder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                try {
                                    File destFile = new File(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS), item.getFileName());
                                    if (destFile.exists()) {
                                        destFile.delete();
                                    }
                                } catch (CryptoException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        MaterialDialog materialDialog = builder.build();
                        materialDialog.show();
                    }
                }
            };
            asyncTask.execute();
        }
    }

    private boolean deleteItem() {
        // Deletes through the persistence manager and resets the intent category's item list; the
        // result is always true.
        getPersistenceManager().delete(item);
        Category category = getCategoryFromIntent();
        category.resetItems();
        return true;
    }

    /**
     * Opens the card background picker.
     */
    public void showsListBackground() {
        // The current background image name goes along as prevName; request code 42 makes
        // onActivityResult save the returned choice.
        Intent intent = new Intent(this, CardBackgroundActivity.class);
        intent.putExtra("prevName", item.getBackgroundImage());
        startActivityForResult(intent, 42);
    }

    /**
     * Shows a category picker and copies or moves the item to the chosen category.
     *
     * @param action the action to perform
     */
    public void showCategoryDialogForMode(final CategoryFragmentCallback.Action action) {
        final DialogCategoryListAdapter categoryListAdapter = new DialogCategoryListAdapter();
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // The title reads "copy to" for COPY and "change category" for any other action.
        builder.title(action == CategoryFragmentCallback.Action.COPY ? R.string.copy_to : R.string.change_category)
                .adapter(categoryListAdapter, null)
                .negativeText(R.string.cancel);

        final MaterialDialog dialog = builder.build();
        // The dialog is shown before the adapter's callback is set; the callback runs only when a
        // category is chosen.
        dialog.show();
        categoryListAdapter.setCallback(new DialogCategoryListAdapter.Callback() {
            @Override
            public void onClick(final Category categorySelected) {
                String pleaseWait = getString(R.string.please_wait);

                // Cancel is disabled once a choice is made, so the dialog stays open until the
                // background work ends.
                dialog.getActionButton(DialogAction.NEGATIVE).setEnabled(false);

                // A non-cancelable bar with a maximum of 1 tracks the single copy or move.
                final ProgressDialog finalProgressBar;
                finalProgressBar = new ProgressDialog(ItemActivity.this);
                finalProgressBar.setCancelable(false);
                finalProgressBar.setMessage(pleaseWait);
                finalProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                finalProgressBar.setProgress(0);
                finalProgressBar.setMax(1);
                finalProgressBar.show();

                new AsyncTask<Void, Integer, Void>() {
                    int processCount = 0;

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (categorySelected != null) {
                            // The copy or move runs off the main thread, using the persistence
                            // manager of the chosen category's own context.
                            PersistenceManager manager = PersistenceManager.getInstance(categorySelected.getCallback().getPersistenceContext());
                            if (action == CategoryFragmentCallback.Action.COPY) {
                                manager.copy(item, categorySelected);
                            } else if (action == CategoryFragmentCallback.Action.MOVE) {
                                manager.move(item, categorySelected);
                            }

                            // processCount goes from 0 to 1 and fills the bar; onProgressUpdate
                            // applies it on the main thread.
                            publishProgress(++processCount);
                        }

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        finalProgressBar.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Both the destination and this screen's category are refreshed and their
                        // item lists reset before both dialogs close.
                        categorySelected.refresh();
                        categorySelected.resetItems();
                        category.refresh();
                        category.resetItems();
                        finalProgressBar.dismiss();
                        dialog.dismiss();
                    }
                }.execute((Void) null);
            }
        });
    }

    @Override
    public void onComplete() {
        // Called through ItemFragmentCallback; it closes the screen with the closing animation.
        finishWithAnimation();
    }

    /**
     * Asks for confirmation before deleting the item.
     */
    public void showConfirmDeleteDialog() {
        String content = "";
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        try {
            // If the item name cannot be read, a generic "this item" text fills the same message.
            content = getResources().getString(R.string.are_you_sure_you_want_to_delete, item.getItemName());
        } catch (Exception e) {
            String itemString = getResources().getString(R.string.this_item);
            content = getResources().getString(R.string.are_you_sure_you_want_to_delete, itemString);
        }
        builder.content(content);
        builder.title(R.string.delete_the_card);
        // Confirming deletes the item and finishes with no animation; cancelling only clears
        // currentAlertDialog.
        builder.positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteItem();
                        finish();
                    }
                });
        builder.negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        currentAlertDialog = null;
                    }
                });
        // The dialog is kept in currentAlertDialog, an inherited field, while it is open.
        currentAlertDialog = builder.build();
        currentAlertDialog.show();

    }

    @Override
    public void closeTheDoors() {
        super.closeTheDoors();
        // Rebuilding the menu lets onCreateOptionsMenu run again against the UI state left by the
        // base class.
        invalidateOptionsMenu();
    }

    /**
     * Updates the action bar and keyboard for the current state.
     *
     * @throws CryptoException exception during crypto operation
     */
    private void configureForCurrentState() throws CryptoException {
        updateActionBar();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (viewState == VIEW_STATE_PREVIEW) {
                setActionBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else {
                setActionBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
            // keep the action bar shown once the menu closes

            actionBar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
                @Override
                public void onMenuVisibilityChanged(boolean isVisible) {
                    if (!isVisible) {
                        actionBar.show();
                    }
                }
            });
        }

        // In editable state the keyboard is hidden again each time the state is configured.
        if (viewState == VIEW_STATE_EDITABLE) {
            AppUtils.hideSoftKeyboard(this);
        }
    }

    /**
     * This method defies the usual Android logic and forces the overflow menu to always appear
     */
    private void getOverflowMenu() {
        try {
            // Reflection sets ViewConfiguration's private sHasPermanentMenuKey flag to false on
            // this configuration; if the field is absent, the exception is only printed.
            ViewConfiguration config = ViewConfiguration.get(this);
            java.lang.reflect.Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getActionBarText() {
        // Title order: preview shows the new-item text, then the item's name, then the intent
        // category's name, and finally an empty string.
        if (viewState == VIEW_STATE_PREVIEW) {
            return getString(R.string.create_a_new_item);
        }
        if (item != null) {
            try {
                return item.getItemName();
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }
        Category category = getCategoryFromIntent();
        if (category != null) {
            return category.getName();
        }

        return "";
    }

    /**
     * Advance to the next state
     *
     * @throws CryptoException exception during crypto operation
     */
    @Override
    public void advanceState() throws CryptoException {
        // The previous state is captured so listeners can see both ends of the change.
        int prevState = viewState;
        // LIST_BACKGROUND or any other value stays unchanged, yet the menu refresh, fragment check
        // and notifications still run.
        switch (viewState) {
            case VIEW_STATE_PREVIEW:
                viewState = VIEW_STATE_EDITABLE;
                break;
            case VIEW_STATE_EDITABLE:
                viewState = VIEW_STATE_CONFIRM_DELETE;
                break;
            case VIEW_STATE_CONFIRM_DELETE:
                // prevState is 12 here, so 12 & ~8 gives 4, which is VIEW_STATE_EDITABLE.
                viewState = prevState & ~VIEW_STATE_LIST_BACKGROUND;
                break;
        }
        invalidateOptionsMenu();
        // An invalid fragment is replaced by a new one of the remembered type, with no saved
        // bundle.
        if (itemFragment.isInvalid()) {
            setFragment(fragdocType, null);
        }
        configureForCurrentState();
        notifyStateChangeListeners(prevState, viewState);
    }

    /**
     * Returns the current state.
     *
     * @return an int describing the current state.
     */
    @Override
    public int getCurrentState() {
        return viewState;
    }

    /**
     * Listeners are notified in registration order; duplicates are allowed, and each copy is
     * notified.
     */
    private List<StateChangeListener> stateChangeListeners = new LinkedList<StateChangeListener>();

    @Override
    public void addStateChangeListener(StateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    @Override
    public boolean removeStateChangeListener(StateChangeListener listener) {
        // Removes the first matching registration and reports whether one existed.
        return stateChangeListeners.remove(listener);
    }

    private void notifyStateChangeListeners(int previousState, int currentState) {
        for (StateChangeListener listener : stateChangeListeners) {
            listener.onStateChange(previousState, currentState);
        }
    }

    @Override
    public ICItem getItem() {
        return item;
    }

    private void addPropertyChangeListeners() {
        // The same listener is registered for each PersistenceManager event name plus ImageManager
        // refreshes; removePropertyChangeListeners undoes exactly this set.
        PersistenceManager.addCategoryPropertyChangeListener("update", listener);
        PersistenceManager.addCategoryPropertyChangeListener("updateInTx", listener);
        PersistenceManager.addCategoryPropertyChangeListener("insertOrReplace", listener);
        PersistenceManager.addCategoryPropertyChangeListener("insertOrReplaceInTx", listener);
        PersistenceManager.addCategoryPropertyChangeListener("delete_variant", listener);
        ImageManager.getInstance().addEntityImageListener(ImageManager.ChangeEvent.REFRESH, listener);
    }

    private void removePropertyChangeListeners() {
        PersistenceManager.removeCategoryPropertyChangeListener("update", listener);
        PersistenceManager.removeCategoryPropertyChangeListener("updateInTx", listener);
        PersistenceManager.removeCategoryPropertyChangeListener("insertOrReplace", listener);
        PersistenceManager.removeCategoryPropertyChangeListener("insertOrReplaceInTx", listener);
        PersistenceManager.removeCategoryPropertyChangeListener("delete_variant", listener);
        ImageManager.getInstance().removeEntityImageListener(ImageManager.ChangeEvent.REFRESH, listener);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only category-change messages are consumed; any other message, or a CryptoException,
        // returns false, so the Handler falls back to its own handling.
        if (msg.what == MESSAGE_CATEGORY_CHANGED) {
            try {
                category.refresh();
                configureForCurrentState();
                return true;
            } catch (CryptoException e) {
                OSLog.e(LOG_TAG, "Exception occurred while handling message!", e);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 6 comes from shareItem, and a grant retries the share. Other codes go to the
        // fragment only when it is a DocumentItemFragment, for example code 2 from downloadItem.
        if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareItem();
            }
        } else if (itemFragment != null && itemFragment instanceof DocumentItemFragment) {
            itemFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean isActivityTransparent() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 42 is the background picker: on RESULT_OK its "DATA" string is saved into the item
        // and the card is reloaded; other codes go to shareItem if set, otherwise to the fragment.
        if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                String value = data.getStringExtra("DATA");
                try {
                    itemFragment.save(value);
                    itemFragment.reloadCard();
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (shareItem != null) {
                shareItem.onActivityResult(requestCode, resultCode, data);
            } else if (itemFragment != null) {
                itemFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {

        AppUtils.hideSoftKeyboard(this);
        // With no item, back does nothing and the activity stays open.
        if(item == null)
        {
            return;
        }
        try {
            // The item's own document type replaces the creation hint and decides which fullscreen
            // viewer to look for.
            fragdocType = item.getDocumentType();
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        boolean canConsumeBack = false;
        try {
            // An open fullscreen image or scan viewer is closed first, and that closing uses up
            // the back press.
            if (fragdocType != null && fragdocType == Item.DocumentType.Image && ((ImageItemFragment) itemFragment).getFullscreenFragment() != null) {
                ((ImageItemFragment) itemFragment).getFullscreenFragment().clodefrag();
                ((ImageItemFragment) itemFragment).setFullscreenFragment(null);
                canConsumeBack = true;
            } else if (fragdocType != null && (fragdocType == Item.DocumentType.ScanImage || fragdocType == Item.DocumentType.ScanDoubleImage) && ((ScanCardItemFragment) itemFragment).getFullscreenFragment() != null) {
                ((ScanCardItemFragment) itemFragment).getFullscreenFragment().clodefrag();
                ((ScanCardItemFragment) itemFragment).setFullscreenFragment(null);
                canConsumeBack = true;
            }
        } catch (Exception e) {
            // the fragment has no fullscreen view to close
        }
        if (!canConsumeBack) {
            // In CONFIRM_DELETE, back advances to EDITABLE (12 to 4) and tells the fragment to
            // cancel, leaving the screen open.
            if (viewState == VIEW_STATE_CONFIRM_DELETE) {
                try {
                    advanceState();
                } catch (Exception e) {
                    OSLog.e(LOG_TAG, "exception:", e);
                }
                itemFragment.cancel();
                itemFragment.clearFocus();

            } else if (viewState == VIEW_STATE_PREVIEW && getIntent().getBooleanExtra("com.solsanor.onesafe.back.to.preview", false)) {
                Intent intent = new Intent();
                intent.putExtra("com.solsanor.onesafe.persistence.category.id", getIntent().getSerializableExtra("com.solsanor.onesafe.persistence.category.id"));
                intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getIntent().getSerializableExtra("com.solsanor.onesafe.persistence.persistenceContext"));
                intent.putExtra("com.solsanor.onesafe.entity.id", getIntent().getLongExtra("com.solsanor.onesafe.preview.entity.id", 0));
                intent.setClass(this, ActivityManager.ActivityKey.PreviewList.getActivityClass());
                startActivity(intent);
                finish();
            } else if (viewState == VIEW_STATE_PREVIEW) {
                finishWithAnimation();
            } else {
                // Other states run the fragment's closing animation and finish once it reports
                // done, with no activity transition.
                itemFragment.animateClosing(true, new Callback() {
                    @Override
                    public void done() {
                        finish();
                        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
                    }
                });
            }
        }
    }
}
