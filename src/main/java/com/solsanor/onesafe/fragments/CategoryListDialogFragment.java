/*
 * Shows a modal list of categories from every persistence context, and tapping one copies or moves
 * the host's selected items into it. The host activity is bound as CategoryFragmentCallback in
 * onAttach, setAction and setViewTitle configure the dialog, and onCreateDialog builds it around
 * an ExpandableListView fed by the inner adapter. onResume reloads the single category group. A
 * row tap disables Cancel, shows a horizontal progress dialog sized to
 * callback.getSelectedItems(), and runs the copy or move on an AsyncTask. The task advances the
 * bar per item and ends by refreshing the target category, dismissing the dialog and calling
 * onComplete.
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
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.ui.category.CategoryListItemViewDropbox;

import java.util.ArrayList;
import java.util.List;

public class CategoryListDialogFragment extends DialogFragment {
    private static final String LOG_TAG = CategoryListDialogFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach and set to null in onDetach; onPostExecute treats null as no
     * longer attached.
     */
    private CategoryFragmentCallback callback;

    private ExpandableListView categorySetView;
    private ArrayList<CategoryGroupContainer> categoryGroupArray;

    private View rootView;
    private CategoryListAdapter categoryListAdapter;
    private int nextAnimation = -1;
    /**
     * Operation run on a row tap. COPY and MOVE transfer items; any other value only steps the
     * progress bar over the items without changing them.
     */
    private CategoryFragmentCallback.Action action = CategoryFragmentCallback.Action.SELECT;

    /**
     * Used by onCreateDialog for the dialog title and the layout's title view; set it through
     * setViewTitle.
     */
    private String viewTitle = "";
    /**
     * Guard for row taps. A tap that starts a transfer leaves it false, so further taps are
     * ignored; Cancel sets it back to true.
     */
    private boolean canClickOnCategory = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create empty category group array
        categoryGroupArray = new ArrayList<CategoryGroupContainer>();

        // Create category list adapter
        categoryListAdapter = new CategoryListAdapter(getActivity().getApplicationContext());
    }

    /**
     * Builds the styled AlertDialog with the category list and a Cancel button. There is no
     * confirm button, because tapping a category starts the transfer.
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

        builder.setTitle(viewTitle);

        // The layout may lack a title view, so the text is set only when one is found.
        TextView tmptitre = ((TextView) rootView.findViewById(R.id.title));
        if(tmptitre != null) {
            tmptitre.setText(viewTitle);
        }

        builder.setView(rootView);

        // onClickListeners
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                rootView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                canClickOnCategory = true;
                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Fails fast with a ClassCastException when the host does not implement
     * CategoryFragmentCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (CategoryFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Expand group
        for (int i = 0; i < categoryGroupArray.size(); ++i) {
            categorySetView.expandGroup(i);
        }
        fillCategorySet();
        categoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Setting callback to null here is what the AsyncTask checks in onPostExecute to skip closing
     * once the host is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Destroy every link
        categoryListAdapter.notifyDataSetInvalidated();
        callback = null;
        categoryListAdapter = null;
        rootView = null;
        categoryGroupArray.clear();
    }

    /**
     * Category groups container
     * No equivalent in db
     */
    private class CategoryGroupContainer {
        public List<Category> categories = null;
        private UIUtils.UIGroupData uiGroupData;

        /**
         * A null list becomes an empty one, and isSmartView picks the SMARTVIEW or DEFAULT header
         * data for the group.
         */
        public CategoryGroupContainer(List<Category> categoriesList, boolean isSmartView) {
            if (categoriesList == null) {
                categories = new ArrayList<Category>();
            } else {
                categories = categoriesList;
            }
            // Set group header style if category is special or not
            uiGroupData = isSmartView? UIUtils.UIGroupData.SMARTVIEW : UIUtils.UIGroupData.DEFAULT;
        }

        public UIUtils.UIGroupData getUIGroupData() {
            return uiGroupData;
        }
    }

    /**
     * Presents categoryGroupArray as groups of categories. It reads the outer field directly, so
     * fillCategorySet followed by notifyDataSetChanged refreshes it.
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
         * Reuses the recycled row only when it is a CategoryListItemViewDropbox; otherwise it
         * inflates the modal row layout into a new one. It then binds the category read-only.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            Category category = getChild(groupPosition, childPosition);

            CategoryListItemViewDropbox myView;
            if (view == null || !(view instanceof CategoryListItemViewDropbox)) {
                // CategoryListItemView
                myView = new CategoryListItemViewDropbox(context);
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi.inflate(R.layout.category_list_item_modal, myView, true);
            } else {
                myView = (CategoryListItemViewDropbox) view;
            }

            try {
                myView.setEditMode(false, false);
                myView.setCategory(category, false);
                // A new listener on each bind ties the row to the category it now shows, which
                // becomes the transfer target.
                myView.setOnClickListener(getCategoryItemClickListener(myView, myView.getCategory()));
            } catch (CryptoException e) {
                // TODO : cancel dialog
                e.printStackTrace();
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
         * The header is not clickable, has no background, and shows only the group's icon in fixed
         * dark text; it re-expands its group on each draw.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Get CategorySet object
            UIUtils.UIGroupData uiGroupData = categoryGroupArray.get(groupPosition).getUIGroupData();

            View catSetView = convertView;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                catSetView = vi.inflate(R.layout.category_list_header_fragment, null);
            }

            ((ExpandableListView) parent).expandGroup(groupPosition);

            catSetView.setClickable(false);
            catSetView.setBackgroundResource(R.color.transparent);
            UIUtils.setViewTextColor(catSetView, R.id.textIcon, Color.parseColor("#333333"));
            UIUtils.setViewText(catSetView, R.id.textIcon, uiGroupData.getGroupdIcon());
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

        // All categories group
        // Add active categories
        CategoryGroupContainer cgcTemp = new CategoryGroupContainer(PersistenceManager.loadAllCategoriesInEveryContext(), false);
        // Creates one group holding the categories from every persistence context, with the
        // DEFAULT header; it replaces the previous fill.
        categoryGroupArray.add(cgcTemp);
    }

    // OnClickListener from items
    private View.OnClickListener getCategoryItemClickListener(final CategoryListItemViewDropbox view, final Category targetCategory) {
        // Each listener owns its progress dialog, so the AsyncTask below updates and closes the
        // bar this tap created.
        return new View.OnClickListener() {
            private ProgressDialog progressBar = null;

            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (canClickOnCategory) {
                    canClickOnCategory = false;
                    if (callback != null) {
                        // The message stays null unless the layout has a waiting_text view and the
                        // action is MOVE or COPY.
                        String msg = null;
                        TextView waitingTitle = ((TextView) rootView.findViewById(R.id.waiting_text));
                        if (waitingTitle != null) {
                            switch (action) {
                                case MOVE : msg = getString(R.string.waiting_while_moving_item_from_category); break;
                                case COPY : msg = getString(R.string.waiting_while_copying_item_from_category); break;
                                default:
                            }
                        }
                        // Disable buttons
                        Button buttonNo=((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
                        buttonNo.setEnabled(false);

                        // Initialize progress bar
                        progressBar = new ProgressDialog(getActivity());
                        progressBar.setCancelable(false);
                        progressBar.setMessage(msg);
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        // The bar's max is the number of selected items. With 4 items it counts 1
                        // to 4, one step after each item's copy or move.
                        final List<Item> selectedItems = callback.getSelectedItems();
                        progressBar.setMax(selectedItems.size());
                        progressBar.show();

                        // launch an async task
                        new AsyncTask<Void, Integer, Void>() {
                            int processCount = 0;
                            @Override
                            protected Void doInBackground(Void... params) {
                                if (targetCategory != null) {
                                    for (Item item : selectedItems) {
                                        // The PersistenceManager comes from the target category's
                                        // own context, so items go to whichever context that
                                        // category belongs to.
                                        PersistenceManager p = PersistenceManager.getInstance(targetCategory.getCallback().getPersistenceContext());
                                        if (action == CategoryFragmentCallback.Action.COPY) {
                                            p.copy(item, targetCategory);
                                        } else if (action == CategoryFragmentCallback.Action.MOVE) {
                                            p.move(item, targetCategory);
                                        }


                                        // TODO : use a callback to update this bar
                                        publishProgress(++processCount);
                                    }
                                }
                                return null;
                            };

                            @Override
                            protected void onProgressUpdate(Integer... values) {
                                progressBar.setProgress(values[0]);
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // The target category is refreshed and its items reset before the
                                // attachment check, so it is updated even when the host is gone.
                                targetCategory.refresh();
                                targetCategory.resetItems();
                                // Once detached, the dialogs went with the activity and no host waits
                                if (callback == null) {
                                    return;
                                }
                                // Nicely remove the progress bar
                                progressBar.dismiss();
                                dismiss();
                                callback.onComplete();
                            };
                        }.execute((Void) null);
                    }
                }
            }
        };
    }


    public CategoryFragmentCallback.Action getAction() {
        return action;
    }

    /**
     * The task reads this field when it runs in the background, and the tap reads it to pick the
     * waiting message, so set it before the user taps a category.
     */
    public void setAction(CategoryFragmentCallback.Action action) {
        this.action = action;
    }

    /**
     * Also updates the visible title view when the dialog's view already exists; otherwise
     * onCreateDialog applies the value when it builds the dialog.
     */
    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
        if(this.rootView != null) {
            ((TextView) this.rootView.findViewById(R.id.title)).setText(viewTitle);
        }
    }
}
