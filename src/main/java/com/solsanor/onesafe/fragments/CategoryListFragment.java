/*
 * Shows the app's categories in a RecyclerView, either as a popup picker over ItemListMainActivity
 * (argument "popup" true) or as an editable screen inside CategoryListActivity. fillCategorySet
 * rebuilds categoryGroupArray from PersistenceManager, and CategoryListAdapter flattens those
 * groups into adapter positions. Tapping a row in popup mode selects the category through the host
 * callback and OneSafe, then slides the popup away; in edit mode it opens the edit dialog built by
 * onCreateDialog. That dialog saves the category and may move it between the default and Dropbox
 * contexts on an AsyncTask. Persistence change events and Dropbox events are turned into Handler
 * messages. Listeners are registered in onResume and removed in onPause, and the fields
 * selectcategory, selectedPersistenceContext, createMode and dialogEdit are shared between the
 * dialog, the handlers and the lifecycle methods.
 */
package com.solsanor.onesafe.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.CategoryListActivity;
import com.solsanor.onesafe.activities.ItemListMainActivity;
import com.solsanor.onesafe.core.ActivityMonitor;
import com.solsanor.onesafe.core.BaseActivity;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.CategoryPropertyChangeListener;
import com.solsanor.onesafe.persistence.ContextNotFoundException;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemPropertyChangeListener;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.DoubleProtectedView;
import com.solsanor.onesafe.ui.ItemTouchHelperAdapter;
import com.solsanor.onesafe.ui.SimpleItemTouchHelperCallback;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.ui.category.CategoryListItemView;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.util.Objects;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for the Category List
 */
public class CategoryListFragment extends DialogFragment implements Handler.Callback, PropertyChangeListener, DoubleProtectedView.AuthenticationWorkflowListener {

    private static final String LOG_TAG = "CategoryListFragment";

    /**
     * Host activity, cast in onAttach and cleared in onDetach, which is why every use below checks
     * it for null first.
     */
    private CategoryFragmentCallback callback;
    /**
     * Category that is selected, or that is open in the edit dialog. In the add flow,
     * onCreateDialog replaces null here with a fresh unsaved instance before Save can be pressed.
     */
    private Category selectcategory;
    /**
     * Destination context picked with the dialog's radio buttons. On Save it is compared by
     * reference with the category's current context to decide whether a move is needed.
     */
    private PersistenceContext selectedPersistenceContext;
    private EditText categoryName;
    private RecyclerView categorySetView;
    private CategoryListAdapter categoryListAdapter;
    /**
     * Groups in display order, whose sizes the adapter adds up into positions. Edit mode holds one
     * group with all categories; popup mode puts the smart-view group at index 0 and all
     * categories after it.
     */
    private ArrayList<CategoryGroupContainer> categoryGroupArray;
    private int nextAnimation = -1;
    private Handler handler;

    /**
     * Image picked for the category being edited, kept until Save. A bitmap takes precedence over
     * mCurrentIcon, and both are reset on Cancel and after Save.
     */
    private Bitmap mCurrentBitmap;
    private String mCurrentIcon;

    private List<CategoryListItemView> views = null;
    /**
     * True when the fragment is not a popup. It decides the layout, what a row tap does, whether
     * rows can be reordered and whether move buttons show.
     */
    private boolean editMode;
    /**
     * Row left in waiting mode; onResume switches waiting mode off and drops the reference.
     */
    private View chosenItemLayout;
    /**
     * Set by onCreateDialog: true when a new category is being added, false when an existing one
     * is edited. The Save callback reads it when clicked.
     */
    private boolean createMode = true;

    /**
     * Name text restored from saved state. It is applied once by the next onCreateDialog, then
     * cleared so later dialogs use the category's own name.
     */
    private String categoryNameSaved;

    /**
     * The dialog shows either this authentication view or categoryDetails, never both, depending
     * on whether a protected category still needs unlocking.
     */
    private DoubleProtectedView doubleProtectedView;
    private View categoryDetails;
    /**
     * Dialog currently shown for add or edit. Save sets it to null, and onAuthenticationComplete
     * replaces it with a rebuilt one.
     */
    MaterialDialog dialogEdit;

    /**
     * Builder kept from onCreateDialog so onAuthenticationComplete can rebuild the same dialog
     * with its Save button restored.
     */
    MaterialDialog.Builder builder;
    private View rootView;
    private View dialogRootView;
    /**
     * Values of Message.what. They keep entity updates, handled by the fragment's handler, apart
     * from Dropbox events, handled by the adapter's handler.
     */
    private static final int MESSAGE_HANDLER_CODE_ENTITY_UPDATE = 78624936;
    private static final int MESSAGE_HANDLER_CODE_DROPBOX_EVENT = 67320986;

    /**
     * Re-entrancy guard for fillCategorySet. It is true only while a rebuild runs, so a nested
     * call made during the rebuild returns without doing anything.
     */
    private boolean fillCategorySet;

    /**
     * Codes carried in Message.arg1 for Dropbox events. Of these, only DBX_UNLINK triggers any
     * action in the adapter's handleMessage.
     */
    private static int DBX_START = 4512985;
    private static int DBX_SHUTDOWN = 4512987;
    private static int DBX_SYNC_INPROGRESS = 4512986;
    private static int DBX_SYNC_COMPLETE = 4512989;
    private static int DBX_UNLINK = 4512988;
    private static int DBX_SYNC_FAILURE = 4512990;

    private FloatingActionButton mFab;

    /**
     * Posts the FAB back on screen 500 ms after scrolling stops; the delay is cancelled if a new
     * drag starts first.
     */
    private Handler mShowMenuButtonHandler = new Handler();
    private Runnable mShowMenuButtonRunnable = new Runnable() {
        @Override
        public void run() {
            mFab.show();
        }
    };

    /**
     * Scrolling down hides the FAB, and so does scrolling up while it is shown. A new drag cancels
     * any pending re-show and closes the soft keyboard.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 || (dy < 0 && mFab.isShown())) {
                mFab.hide();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    mShowMenuButtonHandler.postDelayed(mShowMenuButtonRunnable, 500);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    mShowMenuButtonHandler.removeCallbacks(mShowMenuButtonRunnable);
                    AppUtils.hideSoftKeyboard(getActivity());
                    break;
            }
        }
    };
    /**
     * In edit mode, tapping an editable category closes any open dialog and opens the edit dialog
     * for that category. In popup mode, it marks the row, stores the choice in OneSafe, reports it
     * through the callback and slides the popup away. Popup selection needs a non-null callback.
     */
    private View.OnClickListener getCategoryItemClickListener(final CategoryListItemView view, final Category category, final CategoryListFragment fragment) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View currentView) {

                // The adapter is refreshed both before and after the branch, so selection marks
                // and edit state are redrawn whatever path is taken.
                categoryListAdapter.notifyDataSetChanged();

                if (editMode) {
                    if (category.isEditable()) {
                        if (dialogEdit != null) {
                            dialogEdit.dismiss();
                        }
                        // Cleared so that onCreateDialog falls back to the category's own context
                        // as the Save target.
                        selectedPersistenceContext = null;
                        selectcategory = category;
                        onCreateDialog();
                    }
                } else {
                    if (callback != null) {
                        selectcategory = category;
                        for (CategoryListItemView view : views) {
                            view.setCategorySelected(false);
                        }

                        view.setCategorySelected(true);
                        ((OneSafe) getActivity().getApplication()).setCategory(category);
                        callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, category, true, true);
                        // The popup is dismissed only when the slide-out animation ends, not
                        // straight away.
                        animateDismiss();
                    }
                }
                categoryListAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; settings
     * travel through newInstance's arguments instead.
     */
    public CategoryListFragment() {
    }

    /**
     * Create a new instance of CategoryListFragment.
     *
     * @param popupWindowMode - if true the fragment is shown as a popup, otherwise it is in edit mode.
     * @return new CategoryListFragment
     */
    public static CategoryListFragment newInstance(boolean popupWindowMode) {

        // The flag is stored in the arguments Bundle so it survives recreation. onCreateView reads
        // it back under the key "popup".
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("popup", popupWindowMode);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lists and handler are created here so they exist before onCreateView, onResume and any
        // change event that reaches handleMessage.
        views = new ArrayList<CategoryListItemView>();

        // The handler sends messages to this fragment's handleMessage on the thread that creates
        // it, so queued entity updates are processed there.
        handler = new Handler(this);
        categoryGroupArray = new ArrayList<CategoryGroupContainer>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A missing or false "popup" argument means edit mode.
        if (getArguments().getBoolean("popup", false)) {
            editMode = false;
        } else {
            editMode = true;
        }
        rootView = inflater.inflate(R.layout.fragment_category_list, container, false);

        // The adapter's constructor registers a Dropbox event listener, so a new registration is
        // made each time this view is created.
        categoryListAdapter = new CategoryListAdapter(getActivity());
        categorySetView = rootView.findViewById(R.id.categoryList);
        categorySetView.setAdapter(categoryListAdapter);

        View categoryList = rootView.findViewById(R.id.read_category_layout);

        // In popup mode the edit button opens the full CategoryListActivity; in edit mode the
        // button is hidden because that screen is already open.
        if (!editMode) {
            rootView.findViewById(R.id.edit_category).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), CategoryListActivity.class));
                }
            });
        } else {
            rootView.findViewById(R.id.edit_category).setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        categorySetView.setLayoutManager(linearLayoutManager);

        // The popup gets a transparent window and a fixed-size list, moved above the screen top by
        // its own height plus a margin, with its background fully transparent. For example, a 400
        // px list with a 16 px margin starts at translationY -416. refreshDialogHeight(true) then
        // slides it to 0 and fades the background in.
        if (!editMode) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            ViewGroup.LayoutParams layoutParams = categoryList.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.max_category_list_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.max_category_list_height);
            categoryList.setLayoutParams(layoutParams);
            categoryList.setTranslationY(-layoutParams.height - getResources().getDimensionPixelSize(R.dimen.material_margin));
            rootView.findViewById(R.id.background).setAlpha(0);

            int margin = getResources().getDimensionPixelSize(R.dimen.half_margin);
            rootView.findViewById(R.id.padding).setPadding(margin, margin, margin, margin);
            refreshDialogHeight(true);
            // A tap on the root, outside the list card, closes the popup with the slide-out
            // animation.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateDismiss();
                }
            });
        }

        // The touch helper is attached in both modes. setBooleanMove below passes editMode on, and
        // onItemMove checks editMode again before reordering.
        callbackItemTouchHelper = new SimpleItemTouchHelperCallback(categoryListAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callbackItemTouchHelper);
        touchHelper.attachToRecyclerView(categorySetView);

        mFab = rootView.findViewById(R.id.fab);

        if (!editMode) {
            rootView.findViewById(R.id.include_appbar).setVisibility(View.GONE);
            mFab.setVisibility(View.GONE);
        } else {
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);

            ((CategoryListActivity) getActivity()).setSupportActionBar(toolbar);

            if (((CategoryListActivity) getActivity()).getSupportActionBar() != null) {
                ((CategoryListActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.category));
                ((CategoryListActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            mFab.setOnClickListener(getAddCategoryButtonClickListener());

            categorySetView.addOnScrollListener(mOnScrollListener);

            // Bottom padding the size of a normal FAB lets the last row scroll clear of the
            // floating button.
            categorySetView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(com.github.clans.fab.R.dimen.fab_size_normal));
        }

        ((SimpleItemTouchHelperCallback) callbackItemTouchHelper).setBooleanMove(editMode);

        // The popup starts with whatever category the item list is showing.
        if (!editMode)
            selectcategory = ((ItemListMainActivity) getActivity()).getCategory();

        return rootView;
    }

    /**
     * Runs after layout through view.post. The height is the row height times the category count
     * plus 2, capped at the maximum. For example, 56 px rows and 5 categories give 56 * 7 = 392
     * px, which becomes 360 if the maximum is 360. A null context means the fragment is detached,
     * so nothing happens.
     */
    private void refreshDialogHeight( final boolean withAnimation) {
        final View view = rootView.findViewById(R.id.read_category_layout);
        view.post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context != null) {
                    int height = context.getResources().getDimensionPixelSize(R.dimen.category_row_height);
                    height = height * (PersistenceManager.loadAllCategoriesInEveryContext().size() + 2);
                    if (height > getResources().getDimensionPixelSize(R.dimen.max_category_list_height)) {
                        height = getResources().getDimensionPixelSize(R.dimen.max_category_list_height);
                    }
                    ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.read_category_layout).getLayoutParams();
                    layoutParams.height = height;
                    rootView.findViewById(R.id.read_category_layout).setLayoutParams(layoutParams);

                    // Only the first sizing, from onCreateView, slides and fades the popup in;
                    // onResume resizes it without animation.
                    if (withAnimation) {
                        rootView.findViewById(R.id.background).animate().alpha(1).setDuration(200).start();
                        rootView.findViewById(R.id.read_category_layout).animate().translationY(0).setDuration(200).start();
                    }
                }
            }
        });
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement CategoryFragmentCallback. The rethrown exception names the
            // context so the wrong host is easy to spot.
            this.callback = (CategoryFragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CategoryFragmentCallback");
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Listeners are added here and removed in onPause, so change events arrive only while the
        // fragment is resumed.
        addPropertyChangeListeners();

        if (chosenItemLayout != null) {
            UIUtils.setWaitingMode(chosenItemLayout, false);
            chosenItemLayout = null;
        }

        // The list is rebuilt first, then SortCategoriesInEveryContext saves any order changes and
        // rebuilds it a second time.
        fillCategorySet();

        SortCategoriesInEveryContext(categoryGroupArray);
        if (!editMode)
            refreshDialogHeight(false);
    }

    private void addPropertyChangeListeners() {

        PersistenceManager.addPropertyChangeListeners(this, this);
        ImageManager.getInstance().addEntityImageListener(ImageManager.ChangeEvent.REFRESH, this);
    }

    private void removePropertyChangeListeners() {

        PersistenceManager.removePropertyChangeListeners(this, this);
        ImageManager.getInstance().removeEntityImageListener(ImageManager.ChangeEvent.REFRESH, this);
    }

    @Override
    public void onPause() {

        removePropertyChangeListeners();
        super.onPause();
    }

    @Override
    public void onStop() {

        // In edit mode, drag reordering only swaps entries in memory (see onItemMove); this call
        // writes the new order to storage when the screen stops.
        if (editMode) {
            SortCategoriesInEveryContext(categoryGroupArray);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The adapter made with this view registered a Dropbox listener; it goes with the view.
        DbxManager.getInstance().removeEventListener(categoryListAdapter.dbxEventListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Closes the edit dialog so it does not outlive the fragment.
        if (dialogEdit != null)
            dialogEdit.dismiss();
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        super.onDetach();

        OSLog.d(LOG_TAG, "detaching Fragment");
        // From here on callback is null, and every use of it checks for that. The adapter
        // reference and the groups are dropped as well.
        callback = null;
        categoryListAdapter = null;
        categoryGroupArray.clear();
    }

    /**
     * Refresh the view.
     */
    private void fillCategorySet() {
        // Resets the selected category's cached items, then rebuilds the groups. Popup mode gets
        // the smart-view group first, and both modes always get one group of every category across
        // all contexts. The finally block clears the guard even if loading throws.
        if (!fillCategorySet) {

            if (selectcategory != null)
                selectcategory.resetItems();

            fillCategorySet = true;

            categoryGroupArray.clear();

            try {

                if (!editMode) {
                    List<Category> smartViewCategoryList = PersistenceManager.getDefaultInstance().loadSmartAllCategories();
                    CategoryGroupContainer smartGroupContainer = new CategoryGroupContainer(smartViewCategoryList, true);
                    categoryGroupArray.add(smartGroupContainer);
                }

                List<Category> everyCategories = PersistenceManager.loadAllCategoriesInEveryContext();

                CategoryGroupContainer everyGroupContainer = new CategoryGroupContainer(everyCategories, false);
                categoryGroupArray.add(everyGroupContainer);

                if (categoryListAdapter != null) {
                    categoryListAdapter.notifyDataSetChanged();
                }
            } finally {
                fillCategorySet = false;
            }
        }
    }


    /**
     * Walks group 0 and gives each row an order value 0.5 higher than the one before, for example
     * 0, 0.5, 1.0 for the first three rows. Non-editable rows keep their stored order but still
     * take up a step. A category is saved only when its order is null or different. The groups are
     * then rebuilt. In popup mode group 0 holds the smart-view categories.
     */
    public void SortCategoriesInEveryContext(ArrayList<CategoryGroupContainer> categoryGroupArray) {
        Float position = 0F;
        // Needs at least one group; fillCategorySet always adds one before this runs in onResume.
        for (Category category : categoryGroupArray.get(0).categories) {
            if ( category.isEditable())
                if ( (category.getOrder() == null) || !category.getOrder().equals(position) ){
                    category.setOrder(position);
                    category.save();
                }
            position += 0.5F;
        }
        fillCategorySet();
    }

    /**
     * Used only when restoring state, to force edit mode back on after recreation.
     */
    private void withEditMode(boolean editMode) {

        this.editMode = editMode;
    }

    private View.OnClickListener getAddCategoryButtonClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields are cleared so onCreateDialog takes the add path, creating a new
                // instance in the default context.
                selectedPersistenceContext = null;
                selectcategory = null;
                onCreateDialog();
            }
        };
    }

    private View.OnClickListener getDeleteOnClickListener(final CategoryListItemView category) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                displayConfirmDeleteCategory(category.getCategory());
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result of the image chooser. It carries either an asset icon name or a bitmap; any other
        // resultCode is only logged.
        if (requestCode == 1006) {

            if (resultCode == Activity.RESULT_OK) {
                Bitmap resultImage = (Bitmap) data.getExtras().get("google_Bitmap");
                String iconName = data.getStringExtra("icon_name");
                if (iconName != null) {
                    mCurrentIcon = iconName;
                    mCurrentBitmap = null;
                    InputStream ims = null;
                    try {
                        // The stream is opened only to check that an animated JSON version of the
                        // icon exists, and it is closed in the finally block. For example,
                        // "CategoryIcons/name.png" maps to
                        // "Image/CategoryIconsAnimation/name.json". If opening fails, the catch
                        // block shows the static PNG from assets through Glide.
                        ims = getResources().getAssets().open(iconName.replace("CategoryIcons/", "Image/CategoryIconsAnimation/").replace("png", "json"));
                        dialogRootView.findViewById(R.id.categoryIcon).setVisibility(View.GONE);
                        LottieAnimationView lottie = dialogRootView.findViewById(R.id.categoryIconLottie);
                        lottie.setVisibility(View.VISIBLE);
                        lottie.setAnimation(iconName.replace("CategoryIcons/", "Image/CategoryIconsAnimation/").replace("png", "json"));
                        lottie.setProgress(0);
                        lottie.playAnimation();
                    } catch (Exception ex) {
                        dialogRootView.findViewById(R.id.categoryIconLottie).setVisibility(View.GONE);
                        ImageView image = dialogRootView.findViewById(R.id.categoryIcon);
                        Glide.with(getContext())
                                .load(Uri.parse("file:///android_asset/" + iconName.replace("CategoryIcons/", "Image/CategoryIcons/")))
                                .into(image);
                        image.setVisibility(View.VISIBLE);
                    } finally {
                        if (ims != null) {
                            try {
                                ims.close();
                            } catch (IOException ioe) {

                            }
                        }
                    }
                } else {
                    // With no icon name, the returned bitmap becomes the pending image, and on
                    // Save it takes precedence over any icon.
                    mCurrentBitmap = resultImage;
                    ImageView image = dialogRootView.findViewById(R.id.categoryIcon);
                    image.setImageBitmap(resultImage);
                    image.setVisibility(View.VISIBLE);
                    dialogRootView.findViewById(R.id.categoryIconLottie).setVisibility(View.GONE);
                }
            } else {

                OSLog.d(LOG_TAG, "REQUEST_CODE_CHOOSE_GOOGLE_IMAGE Operation Canceled");
            }
        } else if (requestCode == 1004) {

            if (resultCode == Activity.RESULT_OK) {
                // Category returned by the other activity, with the default category used when
                // none comes back. The list is rebuilt and the choice is reported to the host.
                selectcategory = BaseActivity.getCategoryFromIntent(data);

                if (selectcategory == null) {
                    selectcategory = PersistenceManager.getDefaultCategory();
                }

                fillCategorySet();

                if (callback != null) {
                    callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, selectcategory, true, true);
                }
            } else {

                OSLog.d(LOG_TAG, "REQUEST_CODE_ADD_CATEGORY Operation Canceled");
            }
        }
    }

    private void displayConfirmDeleteCategory(final Category category) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.content(getString(R.string.are_you_sure_you_want_to_delete, category.getName())).title(R.string.delete);
        builder.negativeText(R.string.cancel);

        builder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // A match needs both the same id and the same context object. When the deleted
                // category was the selected one, the first category of group 0 is selected
                // instead, or item 1 of the smart-view categories when group 0 is empty.
                boolean selected = selectcategory != null && Objects.equals(category.getId(), selectcategory.getId()) && category.getCallback().getPersistenceContext() == selectcategory.getCallback().getPersistenceContext();
                category.delete();
                fillCategorySet();

                if (selected) {

                    Category newCategorySelected;

                    if (categoryGroupArray.size() == 0 || categoryGroupArray.get(0).categories.size() == 0) {
                        newCategorySelected = PersistenceManager.getDefaultInstance().loadSmartViewCategories().get(1);
                    } else {
                        newCategorySelected = categoryGroupArray.get(0).categories.get(0);
                    }
                    ((OneSafe) getActivity().getApplication()).setCategory(newCategorySelected);

                    selectcategory = newCategorySelected;
                    if (callback != null) {
                        callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, newCategorySelected, true, true);
                    }
                }
            }
        });

        builder.build().show();
    }


    @Override
    public boolean handleMessage(Message message) {

        boolean handled = false;

        // Reloads the selected category from its own context. Null means it was deleted or never
        // saved, such as the fresh instance of an open add dialog, so a replacement is picked the
        // same way as after a delete. Otherwise the reloaded copy replaces the old one. Returns
        // true only for entity-update messages.
        if (message.what == MESSAGE_HANDLER_CODE_ENTITY_UPDATE) {

            Category refreshedDisplayedCategory = null;
            if (selectcategory != null && selectcategory.getId() != null) {

                refreshedDisplayedCategory = PersistenceManager.getInstance(selectcategory.getCallback().getPersistenceContext()).loadCategory(selectcategory.getId());
            }

            if (refreshedDisplayedCategory == null) {

                Category newCategorySelected;

                if (categoryGroupArray.size() == 0 || categoryGroupArray.get(0).categories.size() == 0) {
                    newCategorySelected = PersistenceManager.getDefaultInstance().loadSmartViewCategories().get(1);
                } else {
                    newCategorySelected = categoryGroupArray.get(0).categories.get(0);
                }

                ((OneSafe) getActivity().getApplication()).setCategory(newCategorySelected);

                selectcategory = newCategorySelected;
                if (callback != null) {
                    callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, newCategorySelected, true, true);
                }
            } else {
                selectcategory = refreshedDisplayedCategory;
            }
            fillCategorySet();
            handled = true;
        }
        return handled;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        String propertyName = event.getPropertyName();

        OSLog.v(LOG_TAG, "propertyChange: [" + propertyName + "]");

        // Only property names from the category or item listener sets trigger a refresh. The work
        // is posted to the handler rather than done in this callback, whatever thread the event
        // came from.
        if (CategoryPropertyChangeListener.propertyChangeEvents.contains(propertyName) ||
                ItemPropertyChangeListener.propertyChangeEvents.contains(propertyName)) {
            Message m = handler.obtainMessage();
            m.what = MESSAGE_HANDLER_CODE_ENTITY_UPDATE;
            m.sendToTarget();
        }
    }

    private ItemTouchHelper.Callback callbackItemTouchHelper;

    /**
     * Builds a new dialog from a fresh layout on every call. With autoDismiss off, each button
     * closes the dialog itself. A password-protected category that is not yet authenticated first
     * shows the DoubleProtectedView, with the form and Save text hidden until
     * onAuthenticationComplete rebuilds the dialog.
     */
    public void onCreateDialog() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogRootView = inflater.inflate(R.layout.fragment_edit_category, null);
        categoryName = dialogRootView.findViewById(R.id.categoryName);
        ImageView imageview = dialogRootView.findViewById(R.id.categoryIcon);
        LottieAnimationView lottie = dialogRootView.findViewById(R.id.categoryIconLottie);
        Switch doubleProtectedSwitch = dialogRootView.findViewById(R.id.doubleProtectedSwitch);

        builder = new MaterialDialog.Builder(getContext());

        if (selectcategory != null) {
            builder.title(R.string.edit_category);
        } else {
            builder.title(R.string.add_category);
            // Add mode starts with an empty name field.
            final CharSequence value = null;
            categoryName.setText(value);
        }
        builder.customView(dialogRootView, false);
        builder.negativeText(R.string.cancel);
        builder.autoDismiss(false);

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialogEdit = null;

            }
        });


        builder.positiveText(R.string.save);

        categoryDetails = dialogRootView.findViewById(R.id.category_details);
        doubleProtectedView = dialogRootView.findViewById(R.id.doubleProtected);
        doubleProtectedView.setAuthWorkflowListener(this);
        doubleProtectedView.setVisibility(View.GONE);

        if (selectcategory != null && selectcategory.isPasswordSet() && !selectcategory.isAuthenticated()) {
            doubleProtectedView.setCategory(selectcategory);
            categoryDetails.setVisibility(View.GONE);
            // An empty positive text hides Save until authentication succeeds.
            builder.positiveText("");
            doubleProtectedView.setVisibility(View.VISIBLE);

        }

        // Closes the keyboard 400 ms after the dialog goes away, so it runs once the dialog window
        // has closed.
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        AppUtils.hideInputMethod(categoryName);
                        AppUtils.hideSoftKeyboard(getActivity());
                    }
                };

                handler.postDelayed(r, 400);
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancel closes the dialog and discards any picked image, so it is not applied to
                // the next category opened.
                dialogEdit.dismiss();
                mCurrentBitmap = null;
                mCurrentIcon = null;
            }
        });

        // Reads the shared fields at click time. For a new category whose target context is set,
        // the category is re-attached to that context's manager before its fields are set, so it
        // is saved there. The name and image are set next, a bitmap before an icon, and the
        // category is saved. A category protected by the master code has its favourite items
        // unmarked. Editing into a different context then runs a move in the background; otherwise
        // the category is saved and selected.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                categoryDetails = dialogRootView.findViewById(R.id.category_details);
                doubleProtectedView = dialogRootView.findViewById(R.id.doubleProtected);
                doubleProtectedView.setAuthWorkflowListener(CategoryListFragment.this);
                doubleProtectedView.setVisibility(View.GONE);
                final Category category = selectcategory;
                final PersistenceContext initialPersistenceContext = selectedPersistenceContext;
                if (createMode && initialPersistenceContext != null) {
                    category.setCallback(null);
                    PersistenceManager.getInstance(initialPersistenceContext).addCallback(category);
                }
                category.setName(categoryName.getText().toString());
                try {
                    if (mCurrentBitmap != null) {
                        category.setImage(mCurrentBitmap);
                        category.setSaveImage(true);
                    } else if (mCurrentIcon != null) {
                        category.setIcon(mCurrentIcon);
                        category.setSaveImage(true);
                    }
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
                category.save();
                if (category.getMasterCodeProtected()) {
                    List<Item> items = category.getItems();
                    for (Item item : items) {
                        if (item.getFavorite() == Boolean.TRUE) {
                            item.setFavorite(Boolean.FALSE);
                            item.save();
                        }
                    }
                }
                // Runs only when editing, not adding, and the category's context object differs
                // from the one picked with the radio buttons.
                if (!createMode && category.getCallback().getPersistenceContext() != initialPersistenceContext) {

                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    // The maximum progress equals the category's item count, and each moved item
                    // advances the bar by one.
                    int maxProgress = 0;
                    maxProgress = maxProgress + category.getItems().size();
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setMax(maxProgress);
                    progressDialog.show();

                    new AsyncTask<Void, Integer, Void>() {

                        Category categoryMove;
                        int processCount = 0;

                        private PersistenceManager.ItemMoveCallback itemMoveCallback = new PersistenceManager.ItemMoveCallback() {

                            @Override
                            public void onItemMove() {
                                publishProgress(++processCount);
                            }
                        };
                        @Override
                        protected Void doInBackground(Void... params) {

                            try {

                                PersistenceContext dropboxPersistenceContext = PersistenceContext.getInstance("DROPBOX");

                                // The category is still in its original context here. If that
                                // context is not Dropbox, the category moves to Dropbox and
                                // reports each item. Otherwise it moves to the picked context with
                                // no progress callback. On ContextNotFoundException nothing is
                                // moved.
                                if (createMode || selectcategory == null || !category.getCallback().getPersistenceContext().isDropbox()) {
                                    categoryMove = PersistenceManager.moveCategory(category, dropboxPersistenceContext, itemMoveCallback);
                                } else {
                                    categoryMove = PersistenceManager.moveCategory(category, selectedPersistenceContext, null);
                                }
                            } catch (ContextNotFoundException cnse) {
                            }

                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(Integer... progress) {

                            // Each moved item is reported to ActivityMonitor as user interaction,
                            // so a long move counts as activity.
                            ActivityMonitor.getInstance().onUserInteraction();
                            try {
                                progressDialog.setProgress(progress[0]);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        protected void onPostExecute(Void result) {

                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }

                            // The selection becomes the category returned by moveCategory in its
                            // new context, and the host is told about it.
                            selectcategory = categoryMove;

                            ((OneSafe) getActivity().getApplication()).setCategory(selectcategory);

                            if (callback != null) {
                                callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, selectcategory, true, false);
                            }
                            categoryListAdapter.notifyDataSetChanged();
                        }
                    }.execute((Void) null);

                } else { // We are just updating/creating a Category in a single context

                    // Single-context path: the category is saved again and reported as the
                    // selection.
                    category.save();
                    ((OneSafe) getActivity().getApplication()).setCategory(selectcategory);
                    if (callback != null) {
                        callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, selectcategory, true, false);
                    }
                    categoryListAdapter.notifyDataSetChanged();
                }

                // The dialog closes and the pending image is cleared straight away, even while a
                // move task is still running.
                dialogEdit.dismiss();
                dialogEdit = null;
                mCurrentBitmap = null;
                mCurrentIcon = null;
            }
        });

        // Any earlier dialog is closed so only one is shown at a time.
        if (dialogEdit != null)
            dialogEdit.dismiss();
        dialogEdit = builder.build();
        dialogEdit.show();

        categoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Editing fills the name from restored state if present, otherwise from the category, and
        // sets createMode to false. Adding creates an unsaved instance in the default context and
        // sets createMode to true. Both happen before any button can be clicked, so the Save
        // callback sees the right values.
        if (selectcategory != null) {
            if (categoryNameSaved != null) {
                categoryName.setText(categoryNameSaved);
                categoryNameSaved = null;
            } else {
                categoryName.setText(selectcategory.getName());
            }
            setDoubleProtected(selectcategory.getMasterCodeProtected(), doubleProtectedSwitch, selectcategory);
            createMode = false;
        } else {
            selectcategory = PersistenceManager.getDefaultInstance().createCategoryInstance();
            createMode = true;
        }
        categoryName.requestFocus();
        // The keyboard opens only for categories not protected by the master code.
        if (!selectcategory.getMasterCodeProtected()) {
            AppUtils.showSoftKeyboard(getActivity());
        }

        // Tapping the icon, static or animated, opens the image chooser with the search text
        // "<name> icon", such as "Bank icon". The result arrives in onActivityResult.
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideInputMethod(view);
                UIUtils.launchLocalAndSearchGoogleImagesActivity(categoryName.getText() + " icon", CategoryListFragment.this);
            }
        });

        lottie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideInputMethod(view);
                UIUtils.launchLocalAndSearchGoogleImagesActivity(categoryName.getText() + " icon", CategoryListFragment.this);
            }
        });

        selectcategory.initImageView(getContext(), imageview, lottie);
        // Turning protection on or off clears every stored password, password type and security
        // question and answer to an empty array.
        doubleProtectedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                selectcategory.setMasterCodeProtected(isChecked);
                final byte[] empty = new byte[0];

                selectcategory.setEncPassword(empty);
                selectcategory.setEncPasswordType(empty);
                selectcategory.setEncSecAnswer1(empty);
                selectcategory.setEncSecAnswer2(empty);
                selectcategory.setEncSecQuestion1(empty);
                selectcategory.setEncSecQuestion2(empty);
            }
        });

        // Index 0 is the default context and index 1 is Dropbox; the radio buttons below pick by
        // these indexes.
        final List<PersistenceContext> contextArray = new ArrayList<PersistenceContext>();
        contextArray.add(PersistenceContext.getDefaultContext());
        try {
            contextArray.add(PersistenceContext.getInstance("DROPBOX"));
        } catch (ContextNotFoundException cnfe) {
            OSLog.e("AddMethodDialog", "Cannot locate DROPBOX Context when it should be available!", cnfe);
        }

        RadioGroup radioGroup = dialogRootView.findViewById(R.id.radiogroup);

        RadioButton radioButton;
        // The context choice appears only while Dropbox is linked. It starts on Dropbox if the
        // category already lives there, and on local otherwise. Without a link the section is
        // hidden and the category stays in its own context.
        if (DbxManager.getInstance().isLinked()) {
            DbxManager.AccountInfo info = null;
            try {
                info = DbxManager.getInstance().getAccountInfo();
            } catch (DbxManager.AccountNotLinkedException e) {
                e.printStackTrace();
            }

            radioButton = dialogRootView.findViewById(R.id.syncronizing);
            radioButton.setText(getResources().getString(R.string.dropbox) + " (" + info.getDisplayName() + ")");
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPersistenceContext = contextArray.get(1);
                }
            });

            if (selectcategory.getCallback().getPersistenceContext() != null && selectcategory.getCallback().getPersistenceContext().isDropbox()) {
                radioGroup.check(radioButton.getId());
            } else {
                radioGroup.check(R.id.local);
            }

            radioButton = dialogRootView.findViewById(R.id.local);
            radioButton.setText(getActivity().getResources().getString(R.string.local));
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPersistenceContext = contextArray.get(0);
                }
            });
        } else {
            dialogRootView.findViewById(R.id.synchro_layout).setVisibility(View.GONE);
        }

        // The target defaults to the category's current context, so saving without touching the
        // radio buttons never triggers a move.
        selectedPersistenceContext = selectcategory.getCallback().getPersistenceContext();
    }

    /**
     * Reports whether the edit dialog is on screen, so onSaveInstanceState can record whether to
     * reopen it.
     */
    private boolean isDialogOpened() {
        if (dialogEdit != null) {
            return dialogEdit.isShowing();
        }

        return false;
    }

    private void setDoubleProtected(Boolean value, Switch locker, Category category) {

        // The switch follows the category's master-code flag, with null counting as off.
        locker.setChecked(getValue(category.getMasterCodeProtected(), false));

    }

    protected Boolean getValue(Boolean isTrue, boolean value) {

        // Returns the boxed value, or the given default when it is null.
        return isTrue != null ? isTrue.booleanValue() : value;
    }

    /**********************************
     ****** ADAPTER ********* RECYCLER VIEW
     **********************************/
    class CategoryListAdapter
            extends RecyclerView.Adapter<CategoryListItemView>
            implements Handler.Callback, ItemTouchHelperAdapter {

        private Context context;

        /**
         * Created with the adapter in onCreateView, so Dropbox events sent to it are handled by
         * the adapter's handleMessage on that thread.
         */
        private Handler handler = new Handler(this);
        private DbxManager.EventListener dbxEventListener;

        private CategoryListAdapter(Context context) {

            this.context = context;

            // Each Dropbox event is passed on as a message whose arg1 holds one of the DBX_ codes;
            // log updates are ignored.
            dbxEventListener = new DbxManager.EventListener() {

                @Override
                public void onStart() {

                    Message m = handler.obtainMessage();
                    m.what = MESSAGE_HANDLER_CODE_DROPBOX_EVENT;
                    m.arg1 = DBX_START;
                    m.sendToTarget();
                }

                @Override
                public void onShutdown() {

                    Message m = handler.obtainMessage();
                    m.what = MESSAGE_HANDLER_CODE_DROPBOX_EVENT;
                    m.arg1 = DBX_SHUTDOWN;
                    m.sendToTarget();
                }

                @Override
                public void onUnlink() {

                    Message m = handler.obtainMessage();
                    m.what = MESSAGE_HANDLER_CODE_DROPBOX_EVENT;
                    m.arg1 = DBX_UNLINK;
                    m.sendToTarget();
                }

                @Override
                public void onSyncInProgress() {

                    Message m = handler.obtainMessage();
                    m.what = MESSAGE_HANDLER_CODE_DROPBOX_EVENT;
                    m.arg1 = DBX_SYNC_INPROGRESS;
                    m.sendToTarget();
                }

                @Override
                public void onSyncComplete() {

                    Message m = handler.obtainMessage();
                    m.what = MESSAGE_HANDLER_CODE_DROPBOX_EVENT;
                    m.arg1 = DBX_SYNC_COMPLETE;
                    m.sendToTarget();
                }

                @Override
                public void onSyncFailure() {

                    Message m = handler.obtainMessage();
                    m.what = MESSAGE_HANDLER_CODE_DROPBOX_EVENT;
                    m.arg1 = DBX_SYNC_FAILURE;
                    m.sendToTarget();
                }

                @Override
                public void onSyncUpdateLog(String string) {

                }
            };

            DbxManager.getInstance().addEventListener(dbxEventListener);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // ItemTouchHelper never starts a swipe or a long-press drag by itself.
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Reorders only in edit mode and only within group 0. Repeated neighbour swaps shift
            // the item one step at a time: moving from 1 to 3 swaps (1,2) then (2,3), so the
            // former items 2 and 3 move up one place. The new order is saved later by
            // SortCategoriesInEveryContext.
            int[] fromPosArr = getPositionList(fromPosition);
            int[] toPosArr = getPositionList(toPosition);
            if (editMode && fromPosArr[0] == 0 && toPosArr[0] == 0) {
                notifyItemMoved(fromPosition,toPosition);
                CategoryGroupContainer categoryContainer = categoryGroupArray.get(0);

                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(categoryContainer.categories, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(categoryContainer.categories, i, i - 1);
                    }
                }
            }
        }

        @Override
        public void onItemDismiss(final int position) {

            // The confirmation dialog cannot be cancelled. Cancel rebinds the row at its position,
            // and OK deletes it.
            int[] posArr = getPositionList(position);
            final Category category = getChild(posArr[0], posArr[1]);
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.cancelable(false);
            builder.content(getString(R.string.are_you_sure_you_want_to_delete, category.getName())).title(R.string.delete);
            builder.negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    notifyItemChanged(position);
                }
            });

            builder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    deleteCategory(category, position);
                }
            });

            builder.build().show();
        }

        private void deleteCategory(Category category, int position) {
            // Works like the fragment's delete confirmation: if the deleted category was selected,
            // the first category of group 0, or smart-view category 1, becomes the selection. The
            // removal is announced to the RecyclerView after the groups are rebuilt.
            final boolean selected = selectcategory != null && Objects.equals(category.getId(), selectcategory.getId()) && category.getCallback().getPersistenceContext() == selectcategory.getCallback().getPersistenceContext();
            category.delete();
            fillCategorySet();

            if (selected) {

                Category newCategorySelected;

                if (categoryGroupArray.get(0).categories.size() == 0) {
                    newCategorySelected = PersistenceManager.getDefaultInstance().loadSmartViewCategories().get(1);
                } else {
                    newCategorySelected = categoryGroupArray.get(0).categories.get(0);
                }
                ((OneSafe) getActivity().getApplication()).setCategory(newCategorySelected);

                selectcategory = newCategorySelected;
                if (callback != null) {
                    callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, newCategorySelected, true, true);
                }
            }

            notifyItemRemoved(position);
        }

        @Override
        public CategoryListItemView onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View categoryView = inflater.inflate(R.layout.item_category_list, parent, false);

            CategoryListItemView mVh = new CategoryListItemView(categoryView);

            // Each row gets the activity as its context.
            mVh.setuseContext(getActivity());

            return mVh;
        }

        @Override
        public void onBindViewHolder(final CategoryListItemView holder, final int position) {

            // Converts the flat position to a group and child index. Non-editable rows show a
            // divider. The row's selected state comes from the host callback. Delete is wired only
            // for deletable categories, and the move button shows only in edit mode on deletable
            // rows. A CryptoException ends binding early.
            int[] posArr = getPositionList(position);
            Category currentCategory = getChild(posArr[0], posArr[1]);

            if(!currentCategory.isEditable()){
                holder.getView().findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }else {
                holder.getView().findViewById(R.id.divider).setVisibility(View.GONE);
            }

            try {

                holder.setCategory(currentCategory, callback.isCategorySelected(currentCategory));

                holder.getView().setOnClickListener(getCategoryItemClickListener(holder, currentCategory, CategoryListFragment.this));

                holder.getmove_category_button().setOnClickListener(getCMoveListener());

                holder.getView().setOnDragListener(null);

                ImageView imageview = holder.getView().findViewById(R.id.categoryIcon);
                LottieAnimationView lottie = holder.getView().findViewById(R.id.categoryIconLottie);

                currentCategory.initImageView(context, imageview, lottie);

                if (currentCategory.isDeletable()) {
                    holder.setDeleteButtonOnClickListener(getDeleteOnClickListener(holder));
                }

                holder.setEditMode(editMode);

                ImageView moveButton = holder.getView().findViewById(R.id.move_category_button);
                moveButton.setVisibility(View.GONE);

                if (editMode) {
                    moveButton.setVisibility(View.VISIBLE);
                    if (!currentCategory.isDeletable())
                        moveButton.setVisibility(View.GONE);
                } else {
                    moveButton.setVisibility(View.GONE);
                }

            } catch (CryptoException e) {
            }
        }

        private View.OnClickListener getCMoveListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };
        }

        /**
         * Total rows is the sum of all group sizes, for example 3 + 5 = 8.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            for (CategoryGroupContainer sectionContainer : categoryGroupArray) {
                count += sectionContainer.categories.size();
            }
            return count;
        }

        /**
         * Walks the groups and counts down the flat position until it reaches zero. With groups of
         * 3 and 5, position 4 gives {1, 1}. A position past the end gives {0, 0}.
         */
        private int[] getPositionList(int position) {
            int[] posArr = {0, 0};
            int first = 0;
            for (CategoryGroupContainer sectionContainer : categoryGroupArray) {
                sectionContainer.categories.size();
                int second = 0;
                for (int i = 0; i < sectionContainer.categories.size(); i++) {
                    if (position == 0) {
                        posArr[0] = first;
                        posArr[1] = second;
                        return posArr;
                    }
                    position--;
                    second++;
                }
                first++;
            }
            return posArr;
        }

        public Category getChild(int groupPosition, int childPosition) {
            // The groupPosition must be a valid index into categoryGroupArray.
            return getGroup(groupPosition).get(childPosition);
        }

        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).size();
        }

        public List<Category> getGroup(int groupPosition) {
            return categoryGroupArray.get(groupPosition).categories;
        }

        @Override
        public boolean handleMessage(Message msg) {

            boolean handled = false;

            // Only unlink acts. It reloads the selected category from its context, and if that
            // finds nothing it picks a replacement the same way as after a delete, then rebuilds
            // the list. Every Dropbox message is reported as handled.
            if (msg.what == MESSAGE_HANDLER_CODE_DROPBOX_EVENT) {
                if (msg.arg1 == DBX_UNLINK) {
                    Category refreshedDisplayedCategory = null;
                    if (selectcategory != null && selectcategory.getCallback() != null && selectcategory.getCallback().getPersistenceContext() != null) {

                        refreshedDisplayedCategory = PersistenceManager.getInstance(selectcategory.getCallback().getPersistenceContext()).loadCategory(selectcategory.getId());
                    }

                    if (refreshedDisplayedCategory == null) {

                        Category newCategorySelected;

                        if (categoryGroupArray.size() == 0 || categoryGroupArray.get(0).categories.size() == 0) {
                            newCategorySelected = PersistenceManager.getDefaultInstance().loadSmartViewCategories().get(1);
                        } else {
                            newCategorySelected = categoryGroupArray.get(0).categories.get(0);
                        }
                        // OneSafe.INSTANCE is used here instead of the activity's application
                        // object.
                        OneSafe.INSTANCE.setCategory(newCategorySelected);

                        selectcategory = newCategorySelected;
                        if (callback != null) {
                            callback.onCategorySelected(CategoryFragmentCallback.Action.SELECT, newCategorySelected, true, false);
                        }
                    } else {
                        selectcategory = refreshedDisplayedCategory;
                    }
                    fillCategorySet();
                }

                handled = true;
            }

            return handled;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        }
    }


    /*********************************
     ****** AUTHENTICATION CALLBACKS
     **********************************/

    @Override
    public void onAuthenticationStart() {

        OSLog.e(LOG_TAG, "onAuthenticationStart");
    }

    @Override
    public void onAuthenticationComplete() {

        OSLog.e(LOG_TAG, "onAuthenticationComplete");

        // The form is shown again and the dialog is rebuilt from the stored builder with Save
        // restored. The same dialogRootView is reused, so text already typed and a picked image
        // stay.
        categoryDetails.setVisibility(View.VISIBLE);

        builder.positiveText(R.string.save);
        dialogEdit.dismiss();
        dialogEdit = builder.build();
        dialogEdit.show();

        AppUtils.showSoftKeyboard(getContext());
        doubleProtectedView.setVisibility(View.GONE);

        dialogRootView.invalidate();

    }

    /*********************************
     ****** LIFECYCLE
     **********************************/


    /**
     * Refresh the content of the view.
     */
    public void refresh() {

        // Rebuilds the groups through the same guarded path the lifecycle methods use.
        fillCategorySet();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Context name and id are saved only for categories that have an id; an unsaved category
        // is not restored. The typed name is kept whenever the dialog was ever built.
        outState.putBoolean("isEditMode", editMode);
        outState.putBoolean("isDialogOpened", isDialogOpened());
        if (selectcategory != null && selectcategory.getId() != null) {
            outState.putString("selectedPersistenceContext", selectcategory.getCallback().getPersistenceContext().getName());
            outState.putLong("selectedCategoryId", selectcategory.getId());
        }
        if (categoryName != null) {
            outState.putString("categoryName", categoryName.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        // A stored id of 0 means no category. An unknown context name is only logged. If the
        // dialog was open, it is reopened and uses the restored name once.
        if (savedInstanceState != null) {

            if (savedInstanceState.getBoolean("isEditMode", false)) {
                withEditMode(true);
            }

            if (savedInstanceState.getLong("selectedCategoryId", 0L) != 0L) {

                try {

                    selectedPersistenceContext = PersistenceContext.getInstance(savedInstanceState.getString("selectedPersistenceContext"));

                    selectcategory = PersistenceManager.getInstance(selectedPersistenceContext).loadCategory(savedInstanceState.getLong("selectedCategoryId"));
                } catch (ContextNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (savedInstanceState.getString("categoryName", null) != null) {
                categoryNameSaved = savedInstanceState.getString("categoryName");
            }

            if (savedInstanceState.getBoolean("isDialogOpened", false)) {
                onCreateDialog();
            }
        }
    }

    public void animateDismiss() {
        // Reverses the opening animation using the maximum height, whatever the current height,
        // then dismisses the fragment when the slide finishes.
        rootView.findViewById(R.id.background).animate().alpha(0).setDuration(200).start();
        rootView.findViewById(R.id.read_category_layout).animate().translationY(-getResources().getDimensionPixelSize(R.dimen.max_category_list_height) - getResources().getDimensionPixelSize(R.dimen.material_margin)).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Holds one display group. A null list becomes an empty one, so size() can always be called on
     * it.
     */
    private class CategoryGroupContainer {
        public List<Category> categories;

        public CategoryGroupContainer(List<Category> categoryList, boolean isSmartItem) {
            // The smart-view flag is not stored; the group's position in categoryGroupArray is
            // what sets it apart.
            categories = categoryList == null ? new ArrayList<Category>() : categoryList;
        }

        public List<Category> getCategories() {
            return categories;
        }
    }
}
