/*
 * Shows a modal list of every category from the default persistence manager, lets the user tick
 * categories, and moves the ticked ones with all their items into the "DROPBOX" persistence
 * context. onAttach binds the host activity as Callback and creates the selection list.
 * onCreateDialog builds the dialog around an ExpandableListView fed by the inner adapter. onResume
 * clears the selection, reloads the single category group and disables Move. Each row tap toggles
 * its view and updates selectedList, which in turn enables or disables the Move button. Move runs
 * the transfer on an AsyncTask, drives a horizontal progress dialog from per-item callbacks, and
 * ends by dismissing the dialog and calling the host's onComplete.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.ui.category.CategoryListItemViewDropbox;
import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CategoryListDialogDropboxFragment extends DialogFragment {
    private static final String LOG_TAG = CategoryListDialogDropboxFragment.class.getSimpleName();

    /**
     * Host activity, cast in onAttach; it receives onComplete when the dialog closes through
     * either button.
     */
    private Callback callback;

    private ExpandableListView categorySetView;
    private List<CategoryGroupContainer>categoryGroupArray;
    private View rootView;
    private CategoryListAdapter categoryListAdapter;
    /**
     * Categories currently ticked, in tap order. It is created in onAttach and emptied on each
     * onResume, so a dialog that is shown again starts with nothing selected.
     */
    private List<Category> selectedList;
    /**
     * Progress dialog created on each Move press; it is kept as a field so onDetach can dismiss it
     * if it is still showing.
     */
    private ProgressDialog progressBar;

    /**
     * Guard shared by row taps and the Move button. Row taps set it to false only while they
     * toggle, but Move leaves it false, so once a move starts, further row taps and Move presses
     * do nothing. Don't move sets it back to true.
     */
    private boolean canClickOnCategory = true;

    /**
     * The group list and adapter are made here, before onCreateDialog, because the dialog's list
     * view is bound to this adapter when the dialog is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create empty category group array
        categoryGroupArray = new ArrayList<CategoryGroupContainer>();

        // Create category list adapter
        categoryListAdapter = new CategoryListAdapter(getActivity().getApplicationContext());
    }

    /**
     * Builds the styled AlertDialog with the category list as its content and two buttons: Don't
     * move closes at once, and Move starts the background transfer.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new StyledDialogBuilder(getActivity());

        // Inflate the topView layout for this dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.category_list_modal_fragment, null);
        categorySetView = (ExpandableListView) rootView.findViewById(R.id.categoryList);
        categorySetView.setAdapter(categoryListAdapter);

        // Disable group click listener because we don't want that action to happen
        categorySetView.setOnGroupClickListener(null);

        builder.setTitle(R.string.move_to_dropbox);
        builder.setView(rootView);

        // onClickListeners
        builder.setNegativeButton(R.string.dont_move, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                rootView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                canClickOnCategory = true;
                dismiss();
                callback.onComplete();
            }
        });

        builder.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rootView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (canClickOnCategory) {
                    canClickOnCategory = false;
                    // Both buttons are disabled before the task starts, so neither can be pressed
                    // again while categories are being moved.
                    if (callback != null) {
                        // Disable buttons
                        Button buttonNo = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
                        buttonNo.setEnabled(false);
                        Button buttonYes = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
                        buttonYes.setEnabled(false);

                        // Initialize progress bar
                        progressBar = new ProgressDialog(getActivity());
                        progressBar.setCancelable(false);
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        // Counting selected Items
                        // -> Use a Callback to make a progress bar with the moved items
                        int count = 0;
                        for (Category c : selectedList) {
                            count += c.getItems().size();
                        }
                        progressBar.setMessage(getString(R.string.waiting_while_moving_categors_and_items, selectedList.size(), count));
                        progressBar.setMax(count);
                        progressBar.show();

                        // launch an async task
                        new AsyncTask<Void, Integer, Void>() {
                            int processCount = 0;
                            // Called once per moved item. The pre-increment publishes 1, 2, 3 and
                            // so on, so the bar ends at the total item count.
                            private PersistenceManager.ItemMoveCallback itemMoveCallback = new PersistenceManager.ItemMoveCallback() {
                                @Override
                                public void onItemMove() {
                                    publishProgress(++processCount);
                                }
                            };

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    PersistenceContext ctx = PersistenceContext.getInstance("DROPBOX");
                                    for (Category c : selectedList) {
                                        PersistenceManager.moveCategory(c, ctx, itemMoveCallback);
                                    }
                                } catch (ContextNotFoundException e) {
                                    // Dont worry about that
                                }
                                return null;
                            }

                            @Override
                            protected void onProgressUpdate(Integer... values) {
                                progressBar.setProgress(values[0]);
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // Once detached, the dialogs went with the activity and no host waits
                                if (!isAdded()) {
                                    return;
                                }
                                // Nicely remove the progress bar
                                progressBar.dismiss();
                                // The progress dialog is closed before this fragment's dialog, and
                                // the host is told last, once both are gone.
                                dismiss();
                                callback.onComplete();
                            }

                            ;
                        }.execute((Void) null);
                    }
                }
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Fails fast with a ClassCastException when the host activity does not implement Callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (Callback) activity;
            // onResume calls clear() on this list, so it must exist before the first resume.
            selectedList = new LinkedList<Category>();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement CategoryListDialogDropboxFragment.Callback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clear selected categories
        selectedList.clear();

        // Expand group
        for (int i = 0; i < categoryGroupArray.size(); ++i) {
            categorySetView.expandGroup(i);
        }

        // Disable Yes button as nothing is selected
        Button buttonYes = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        buttonYes.setEnabled(false);

        // The reload happens after the expand loop, so the loop only sees groups from the previous
        // fill.
        fillCategorySet();
        categoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the adapter, root view and group data when the host goes away, and closes a progress
     * dialog that is still showing so it does not outlive the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Destroy every link
        categoryListAdapter.notifyDataSetInvalidated();
        categoryListAdapter = null;
        rootView = null;
        categoryGroupArray.clear();
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    /**
     * Contract the host activity must implement; onComplete is invoked when the dialog closes
     * through either button.
     */
    public interface Callback {
        public void onMoveClicked();
        public void onComplete();
    }

    /**
     * Category groups container
     * No equivalent in db
     */
    private class CategoryGroupContainer {
        public List<Category> categories = null;

        /**
         * A null list becomes an empty one, so the adapter can size and index the group without
         * null checks.
         */
        public CategoryGroupContainer(List<Category> categoriesList, boolean isSmartView) {
            if (categoriesList == null) {
                categories = new ArrayList<Category>();
            } else {
                categories = categoriesList;
            }
        }

        /**
         * Every group in this dialog gets the DEFAULT header data.
         */
        public UIUtils.UIGroupData getUIGroupData() {
            return UIUtils.UIGroupData.DEFAULT;
        }
    }

    /**
     * Presents categoryGroupArray as groups of categories. It reads the outer field directly, so
     * fillCategorySet followed by notifyDataSetChanged is what refreshes it.
     */
    class CategoryListAdapter extends BaseExpandableListAdapter {
        private Context context;

        private CategoryListAdapter(Context cxt) {
            this.context = cxt;
        }

        @Override
        public Category getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).get(childPosition);
        }

        /**
         * Ids are all 0; hasStableIds returns false, so the list does not rely on them.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Reuses the recycled row only when it is already a CategoryListItemViewDropbox; otherwise
         * it builds one and inflates the modal row layout into it.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            CategoryListItemViewDropbox myView;
            if (view == null || !(view instanceof CategoryListItemViewDropbox)) {
                // CategoryListItemView
                myView = new CategoryListItemViewDropbox(context);
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi.inflate(R.layout.category_list_item_modal, myView, true);
            } else {
                myView = (CategoryListItemViewDropbox) view;
            }

            // Rows are shown read-only, with no edit mode and no context actions.
            myView.setEditMode(false, false);

            myView.setEnableContext(false);

            try {
                Category category = getChild(groupPosition, childPosition);
                myView.setCategory(category, false);

                // A fresh listener is attached on every bind, so a recycled row acts on the
                // category it now shows.
                myView.setOnClickListener(getCategoryItemClickListener(myView));
            } catch (Exception e) {
                // Hide the entry if the category cannot be shown
                myView.setEnabled(false);
                myView.setVisibility(View.GONE);
                OSLog.e(LOG_TAG, "An Unexpected Exception occurred.", e);
            }

            return myView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).size();
        }

        @Override
        public List<Category> getGroup(int groupPosition) {
            return categoryGroupArray.get(groupPosition).categories;
        }

        @Override
        public int getGroupCount() {
            return categoryGroupArray.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Builds the group header with fixed dark text, no background and no click handling,
         * taking title and icon from the group's UIGroupData when available. It also expands its
         * own group each time it is drawn, which keeps the list open.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View catSetView = convertView;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                catSetView = vi.inflate(R.layout.category_list_header_fragment, null);
            }

            // Get CategorySet object
            UIUtils.UIGroupData uiGroupData = null;
            // The lookup is guarded, so with an empty group array the header is left without title
            // or icon.
            if (getGroupCount() > 0) {
                try {
                    uiGroupData = categoryGroupArray.get(groupPosition).getUIGroupData();
                } catch (Exception e) {
                    OSLog.e(LOG_TAG, "Unexpected Exception: Nothing we can do here and this should not have happened.!", e);
                }
            }

            ((ExpandableListView) parent).expandGroup(groupPosition);

            catSetView.setClickable(false);
            catSetView.setBackgroundResource(R.color.transparent);
            UIUtils.setViewTextColor(catSetView, R.id.categoryTitle, Color.parseColor("#333333"));
            UIUtils.setViewTextColor(catSetView, R.id.textIcon, Color.parseColor("#333333"));
            if (uiGroupData != null) {
                UIUtils.setViewText(catSetView, R.id.categoryTitle, uiGroupData.getGroupTitle());
                UIUtils.setViewText(catSetView, R.id.textIcon, uiGroupData.getGroupdIcon());
            }

            return catSetView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Fill the category list by category groups
     */
    private void fillCategorySet() {
        // Clear categories
        categoryGroupArray.clear();

        // Add categories
        CategoryGroupContainer cgcTemp = new CategoryGroupContainer(PersistenceManager.getDefaultInstance().loadAllCategories(), false);
        // Creates one group only, holding every category from the default persistence manager; it
        // replaces whatever the previous call added.
        categoryGroupArray.add(cgcTemp);
    }

    // OnClickListener from items
    private View.OnClickListener getCategoryItemClickListener(final CategoryListItemViewDropbox view) {
        // Flips the row's selected state and updates selectedList; nothing happens while
        // canClickOnCategory is false.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (canClickOnCategory) {
                    canClickOnCategory = false;
                    // Change UI
                    view.setItemSelected(!view.isItemSelected());
                    // change the list
                    onItemSelectionChanged(view);
                    canClickOnCategory = true;
                }
            }
        };
    }

    /**
     * Adds or removes the row's category to match its new state, then enables Move only for a
     * non-empty selection. Example: tick A, tick B, untick A leaves [B] with Move enabled; untick
     * B leaves [] with Move disabled.
     */
    public void onItemSelectionChanged(CategoryListItemViewDropbox view) {
        boolean selected = view.isItemSelected();
        if (selected) {
            selectedList.add(view.getCategory());
        } else {
            selectedList.remove(view.getCategory());
        }

        Button select = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        select.setEnabled(selectedList.size() > 0);
    }
}
