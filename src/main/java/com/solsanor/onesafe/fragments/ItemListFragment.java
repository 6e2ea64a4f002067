/*
 * Shows the items of one category, or search results, or a recent-items tab, in a RecyclerView.
 * The view is either a one-column list or a two-column card grid with sticky section headers, and
 * it handles selection, drag reordering, swipe-to-delete or swipe-to-share, and the floating
 * create buttons. Items load off the UI thread through refreshAndNotify, getItemsInBackground and
 * getItemList, then are set on the adapter on the UI thread. The refreshInProgress and
 * refreshPending flags, guarded by synchronizing on the fragment, fold overlapping refresh
 * requests into one rerun. Persistence events reach a CategoryPropertyChangeListener built on the
 * fragment's Handler, and image refresh events reach propertyChange, which posts to that Handler.
 * A long press starts an action mode whose callback drives delete with undo, favorites, copy or
 * move, and sharing.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import com.github.clans.fab.FloatingActionMenu;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.PreviewSet.GenerateParamsBitmapResourceDecoder;
import com.solsanor.onesafe.PreviewSet.GenerateParamsPassthroughModelLoader;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.ItemActivity;
import com.solsanor.onesafe.activities.ItemListMainActivity;
import com.solsanor.onesafe.activities.ShareItemsActivity;
import com.solsanor.onesafe.adapter.FaItem;
import com.solsanor.onesafe.adapter.ItemSortingStrategy;
import com.solsanor.onesafe.adapter.LBSimpleSwipeDragCallback;
import com.solsanor.onesafe.adapter.StickyHeaderAdapter;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.DeviceKeyInformation;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.interfaces.SearchCallback;
import com.solsanor.onesafe.persistence.AllItemsCategory;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.CategoryPropertyChangeListener;
import com.solsanor.onesafe.persistence.FavoritesCategory;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.persistence.TypeSection;
import com.solsanor.onesafe.settings.SettingsFragment;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.DialogCategoryListAdapter;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.ui.animation.AnimateView;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.LBPermissionManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.ClickEventHook;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;
import com.mikepenz.fastadapter_extensions.ActionModeHelper;
import com.mikepenz.fastadapter_extensions.UndoHelper;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;
import com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeCallback;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Handler.Callback makes handleMessage the reload entry point for posted messages.
 * PropertyChangeListener receives image refresh events, ItemTouchCallback receives drag moves and
 * drops, and ItemSwipeCallback receives list-mode swipes.
 */
public class ItemListFragment extends LBFragment implements Handler.Callback, PropertyChangeListener, ItemTouchCallback, SearchCallback, SimpleSwipeCallback.ItemSwipeCallback {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "ItemListFragment";
    /**
     * One request code serves two flows: importing a device key for an item in error mode, and
     * unlocking a password-protected category. On RESULT_OK, onActivityResult reads a category id
     * extra from the result.
     */
    private static final int REQUEST_CODE_IMPORT_DEVICE_KEY = 6000;
    /**
     * Stored in message.what by propertyChange; handleMessage never reads what, so any message
     * sent to the handler causes the same reload.
     */
    private static final int IMAGE_REFRESH_EVENT = 78372538;
    /**
     * Both local broadcast receivers are created and registered once in onCreateView, guarded by a
     * null check, and are unregistered and nulled in onDestroy. Their lifetime therefore follows
     * the fragment rather than each recreated view.
     */
    private CardRequestNewPositionBroadcastReceiver mCardRequestNewPositionBroadcastReceiver;
    private StickyHeaderAdapter mStickyHeaderAdapter;
    private StickyRecyclerHeadersDecoration mHeadersDecoration;
    private GridLayoutManager mGridLayoutManager;
    private CardHideOrShowBroadcastReceiver mCardHideOrShowBroadcastReceiver;

    /**
     * The host activity must implement this; onAttach throws IllegalArgumentException otherwise.
     * getCategory supplies the category shown when the fragment attaches.
     */
    public interface ItemListFragmentCallback {
        void toggleSideMenu(boolean open);

        void setSlidingEnabled(boolean enabled);

        Category getCategory();
    }

    /**
     * The category being shown. handleMessage replaces it with a freshly loaded copy and sets it
     * to null when that load yields nothing; most refresh paths then return early.
     */
    protected Category category;
    private ItemSortingStrategy mItemSortingStrategy;
    /**
     * When search is up, a null or empty query shows the search help text instead of running a
     * query.
     */
    private String mSearchQuery;
    protected ItemListFragmentCallback callback;
    protected Handler handler;
    protected View rootView;
    protected FloatingActionMenu mFloatingActionMenu;
    /**
     * This handler and the runnable below bring the menu button back 500 ms after scrolling goes
     * idle. The post is cancelled when the user starts dragging again, so the button only
     * reappears once the list has settled.
     */
    private Handler mShowMenuButtonHandler = new Handler();
    protected View overflowWelcomeView;
    private FastItemAdapter<FaItem> mFastAdapter;
    private Runnable mShowMenuButtonRunnable = new Runnable() {
        @Override
        public void run() {
            mFloatingActionMenu.showMenuButton(true);
        }
    };
    private ActionModeHelper mActionModeHelper;
    private SimpleDragCallback mSwipeCallback;
    /**
     * Hides the floating menu button while the list moves in either direction; the upward case
     * only acts when the button is still shown. Added in onResume and removed in onPause, so it is
     * never attached twice.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 || (dy < 0 && mFloatingActionMenu.isShown())) {
                mFloatingActionMenu.hideMenuButton(true);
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
                    // Closes the soft keyboard as soon as the user drags the list, for example
                    // while the search field has focus.
                    AppUtils.hideSoftKeyboard(getActivity());
                    break;
            }
        }
    };
    private ActionMode.Callback mActionModeCallback = new ActionBarCallBack();
    private ActionMode mActionMode;
    /**
     * A Glide request builder shared by every FaItem built in getItemList. It renders previews
     * from GenerateParams, writes decoded bitmaps to Glide's cache as PNG, and reads cache files
     * back through a stream decoder. Failures show the error drawable.
     */
    private GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> generator;
    /**
     * Volatile because getItemsInBackground runs on a background thread while the UI-thread
     * runnable reads this flag without holding the lock.
     */
    private volatile boolean refreshInProgress;
    private volatile boolean refreshPending;
    private CategoryPropertyChangeListener categoryPropertyChangeListener;
    protected RecyclerView mItemRecyclerView;
    private ItemTouchHelper mTouchHelper;
    /**
     * Deletes are delayed behind a snackbar with undo. Only commitRemove, set up in onCreateView,
     * removes items from storage.
     */
    private UndoHelper<FaItem> mUndoHelper;
    /**
     * The item currently being dragged. It is captured on the first move of a drag, its order
     * value is rewritten on every later move, and it is saved once in itemTouchDropped. A long
     * press clears it so a new drag starts fresh.
     */
    private Item mItemReorderedToBeSaved;
    private boolean mInCurrentCategory = true;
    /**
     * True while a copy or move task runs. refreshAndNotify only marks a refresh as pending during
     * that time, and the task's onPostExecute clears the flag and refreshes.
     */
    private boolean operationInProgress;
    /**
     * The saved scroll position is restored only on the first list publish after creation, so
     * later refreshes keep the user's current scroll.
     */
    private boolean mNotScrolledBackYet = true;
    /**
     * Items whose protected category was unlocked in this session. getItemList shows them
     * unprotected, and logout clears the set so they lock again.
     */
    private HashSet<Item> mUnlockedProtectedItems = new HashSet<>();
    /**
     * Click debounce: set on an accepted click and cleared by a delayed post 1000 ms later, so a
     * double tap opens only one screen.
     */
    private boolean mAlreadyClicked = false;
    /**
     * The swiped item waiting to be shared. It is kept across a permission request with code 7 so
     * onRequestPermissionsResult can finish the share, and shareItemSwiped clears it.
     */
    private FaItem mItemSwipeSharing;
    /**
     * 2 in card mode and 1 in list mode; set by toggleColumnCount. It drives both the grid span
     * count and the empty-card padding in getItemList.
     */
    private int mColumnCount;
    protected View mWhiteBackground;
    private boolean modeCard;
    private boolean isRecentTab;

    @Override
    public void performSearch(String query, boolean inCurrentCategory) {
        mSearchQuery = query;
        mInCurrentCategory = inCurrentCategory;

        if (getActivity() != null) {
            if ((mSearchQuery == null || mSearchQuery.isEmpty()) && ((ItemListMainActivity) getActivity()).isSearchUp()) {
                setWelcomeVisible(false);
                showSearchHelp();
            } else
                refreshAndNotify();
        }

    }

    /**
     * Hides both the list and the progress bar so only the help message is visible.
     */
    private void showSearchHelp() {
        mItemRecyclerView.setVisibility(View.GONE);
        rootView.findViewById(R.id.itemListProgressBar).setVisibility(View.GONE);
        showEmptyTextView((TextView) rootView.findViewById(R.id.emptyTextView), R.string.here_you_can_search_for_your_items_in_onesafe_begin_typing_the_name_of_your_item_in_the_search_box_a);
    }

    public int getMenuResourceId() {
        return R.menu.item_list_action_menu;
    }

    @Override
    public boolean handleMessage(Message msg) {
        PersistenceManager manager = category == null ? null : PersistenceManager.getInstance(category.getCallback().getPersistenceContext());

        category = manager == null ? null : manager.loadCategory(category.getId());
        boolean result = true;
        result &= category != null;

        if (result) {
            refreshListView();
        }
        return result;
    }

    /**
     * Only re-binds the adapter's current rows and clears category caches; it does not reload
     * items from storage. The welcome overlay appears only for an empty, editable category.
     */
    public void refreshListView() {
        if (getActivity() == null) {
            return;
        }
        mItemRecyclerView.setVisibility(View.VISIBLE);
        mFastAdapter.notifyDataSetChanged();
        refreshAllAndBackToNormalMode();
        setWelcomeVisible(category != null && category.getItems().size() == 0 && category.isEditable());
    }

    /**
     * Resets the cached item list before refreshing the category. Finishing the action mode also
     * clears the selection, because the ActionModeHelper was built with auto-deselect.
     */
    public void refreshAllAndBackToNormalMode() {
        if (category != null) {
            category.resetItems();
            category.refresh();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Callers must have a non-null category when passing true, since that branch reads its id.
     * Hiding the overlay leaves the floating menu as it is.
     */
    protected void setWelcomeVisible(boolean visible) {
        if (overflowWelcomeView == null) {
            return;
        }
        if (visible) {
            overflowWelcomeView.setVisibility(View.VISIBLE);

            if (!(category.getCategoryId()).equals("FavoritesCategory") && !isRecentTab) {
                displayFab(true);
            }
        } else {
            overflowWelcomeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1095 clears the sharing flag for every result code, including cancellation.
        if (requestCode == 1095) {
            ApplicationPreferences.setSharingData(false);
        }
        // A successful unlock marks every listed item of the returned category as unlocked. If the
        // extra is missing, id defaults to 0 and only items of category 0 match.
        if (requestCode == REQUEST_CODE_IMPORT_DEVICE_KEY && resultCode == Activity.RESULT_OK) {
            long id = data.getLongExtra("com.solsanor.onesafe.persistence.category.id", 0);

            for (FaItem item : mFastAdapter.getAdapterItems()) {
                if (item.getItem() != null && id == item.getItem().getCategoryId()) {
                    mUnlockedProtectedItems.add(item.getItem());
                }
            }
        }
        // Runs for every request code, so returning from any started activity resets caches and
        // leaves selection mode.
        refreshAllAndBackToNormalMode();
    }

    @Override
    public void onAttach(Context context) {
        OSLog.d(LOG_TAG, "--- Attaching fragment list --- ");
        super.onAttach(context);

        if (getActivity() instanceof ItemListFragmentCallback) {
            callback = (ItemListFragmentCallback) context;
        } else {
            throw new IllegalArgumentException("Activity does not implement ItemListFragmentCallback!");
        }

        handler = new Handler(this);
        categoryPropertyChangeListener = new CategoryPropertyChangeListener(handler);
        // onCreateView and onResume rebuild this strategy, so the preference and the saved state
        // win over any value set here.
        mItemSortingStrategy = new ItemSortingStrategy(ApplicationPreferences.getItemListSortPreference());

        setCategory(callback.getCategory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mItemSortingStrategy = new ItemSortingStrategy(savedInstanceState.getInt("sorting_strategy"));
        } else {
            mItemSortingStrategy = new ItemSortingStrategy(ApplicationPreferences.getItemListSortPreference());
        }

        setHasOptionsMenu(true);

        rootView = inflater.inflate(getLayoutId(), container, false);

        // The GenerateParams model passes straight through to the custom bitmap decoder; the
        // transcoder turns the bitmap into a GlideDrawable for views.
        generator = Glide.with(getContext())
                .using(new GenerateParamsPassthroughModelLoader(), GenerateParams.class)
                .from(GenerateParams.class)
                .as(Bitmap.class)
                .transcode(new BitmapToGlideDrawableTranscoder(getContext()), GlideDrawable.class)
                .decoder(new GenerateParamsBitmapResourceDecoder(getContext()))
                .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 0))
                .cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(getContext())))
                .error(R.drawable.cardstatuserror)
        ;
        isRecentTab = ((ItemListMainActivity) getActivity()).isRecentTab();
        initFloatingButtons();
        initWelcomeLayout();
        mItemRecyclerView = (RecyclerView) rootView.findViewById(R.id.itemListView);
        mItemRecyclerView.setItemAnimator(new DefaultItemAnimator());

        modeCard = ((ItemListMainActivity) getActivity()).isModeCard();

        mStickyHeaderAdapter = new StickyHeaderAdapter<>();
        // Reused across view recreation, so rows and selections survive until the next refresh
        // replaces them.
        if (mFastAdapter == null) {
            mFastAdapter = new FastItemAdapter<>();
        }

        // Called only after the undo snackbar expires without undo. It deletes the removed rows
        // from storage and finishes the action mode that started the delete.
        mUndoHelper = new UndoHelper<>(mFastAdapter, new UndoHelper.UndoListener<FaItem>() {
            @Override
            public void commitRemove(Set<Integer> positions, ArrayList<FastAdapter.RelativeInfo<FaItem>> removed) {
                deleteSelectedItems(removed);
                Log.d("UndoHelper", "Positions: " + positions.toString() + " Removed: " + removed.size());
                mActionMode.finish();
            }
        });
        // Sets mColumnCount, which the GridLayoutManager below reads. On first creation
        // mGridLayoutManager is still null, so only the header adapter's column count changes.
        toggleCardView(modeCard);
        // The sticky-header adapter wraps FastAdapter, so it sees the same rows and can compute a
        // header per item.
        mItemRecyclerView.setAdapter(mStickyHeaderAdapter.wrap(mFastAdapter));
        mGridLayoutManager = new GridLayoutManager(getActivity(), mColumnCount);

        mItemRecyclerView.setLayoutManager(mGridLayoutManager);
        mHeadersDecoration = new StickyRecyclerHeadersDecoration(mStickyHeaderAdapter);
        // The decoration is attached or detached according to the current sort; see
        // setupHeaderDecoration.
        setupHeaderDecoration();
        // Each full data change, such as mFastAdapter.set in getItemsInBackground, clears the
        // cached headers so they are recomputed for the new rows.
        mStickyHeaderAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mHeadersDecoration.invalidateHeaders();
            }
        });

        initializeFastAdapter();

        // The helper inflates the contextual menu and forwards its events to ActionBarCallBack;
        // with auto-deselect, ending the mode clears the selection.
        mActionModeHelper = new ActionModeHelper(mFastAdapter, R.menu.item_list_contextual_menu, mActionModeCallback);
        mActionModeHelper.withAutoDeselect(true);
        initSwipeBehavior();

        // Restores selections saved by onSaveInstanceState; a null bundle leaves them untouched.
        mFastAdapter.withSavedInstanceState(savedInstanceState);

        if (mCardHideOrShowBroadcastReceiver == null) {
            mCardHideOrShowBroadcastReceiver = new CardHideOrShowBroadcastReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCardHideOrShowBroadcastReceiver,
                    new IntentFilter("notification_hide_or_show_card"));
        }

        if (mCardRequestNewPositionBroadcastReceiver == null) {
            mCardRequestNewPositionBroadcastReceiver = new CardRequestNewPositionBroadcastReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCardRequestNewPositionBroadcastReceiver, new IntentFilter("notification_request_new_card_position"));
        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        if (mCardHideOrShowBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCardHideOrShowBroadcastReceiver);
            mCardHideOrShowBroadcastReceiver = null;
        }

        if (mCardRequestNewPositionBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCardRequestNewPositionBroadcastReceiver);
            mCardRequestNewPositionBroadcastReceiver = null;
        }

        super.onDestroy();
    }

    protected int getLayoutId() {
        return R.layout.fragment_item_list;
    }

    private void initFloatingButtons() {
        // The floating menu and the white scrim belong to the activity layout, not this fragment,
        // so they are looked up through getActivity. Tapping the scrim closes the menu.
        mFloatingActionMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        mWhiteBackground = getActivity().findViewById(R.id.whiteBackground);
        mWhiteBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ItemListMainActivity) getActivity()).closeFloatingActionButtons(true);
            }
        });

        mFloatingActionMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!mFloatingActionMenu.isOpened()) {
                    openFloatingActionButtons();
                } else {
                    ((ItemListMainActivity) getActivity()).closeFloatingActionButtons(true);
                }
            }
        });

        // Picks a target category, then asks the activity to create an item in it. The instanceof
        // check is against CategoryFragmentCallback, while the cast is to ItemListMainActivity.
        getActivity().findViewById(R.id.floating_action_button_search_templates).setOnClickListener(view -> {
            chooseCategoryToCreateItem(new DialogCategoryListAdapter.Callback() {
                        @Override
                        public void onClick(Category category) {
                            if (getActivity() instanceof CategoryFragmentCallback) {
                                ((ItemListMainActivity) getActivity()).createItem(category);
                            }
                        }
                    }
            );
        });

        // Permission request code 5. If the permission is not yet held, this returns false, and
        // onRequestPermissionsResult repeats the same template lookup for code 5. The scan flow
        // uses the first preview set of the first preview type.
        getActivity().findViewById(R.id.floating_action_button_scan_card).setOnClickListener(view -> {
            if (LBPermissionManager.hasPermissionRequestThemIfNot(getActivity(), getActivity().getWindow().getDecorView().findViewById(R.id.viewSnack),
                    5, getString(R.string.scan_card_permission))) {
                try {
                    chooseCategoryToCreateItem(category -> {
                        List<TypeSection> allPreviewTypes = PersistenceManager.getConfigInstance().loadAllPreviewTypes();
                        List<PreviewSet> templates = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(allPreviewTypes.get(0));

                        openIntentForPreviewSet(category, templates.get(0));
                    });
                } catch (IndexOutOfBoundsException e) {
                    // An IndexOutOfBoundsException from an empty preview type or set list lands
                    // here. The dialog's negative button opens the support center.
                    String message = "Could not load the template.\n" +
                            "We are aware of the issue and we are tracking it down.\n" +
                            "Please contact the support to help us resolve it.";
                    e.printStackTrace();
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.unexpected_error)
                            .content(message)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.contact_us)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    SettingsFragment.createSupportCenterListener(getActivity()).onClick(null);
                                }
                            })
                            .show();
                }
            }
        });

        // Same flow as scanning, but with permission code 4 and the second preview type.
        getActivity().findViewById(R.id.floating_action_button_open_file).setOnClickListener(view ->
        {
            if (LBPermissionManager.hasPermissionRequestThemIfNot(getActivity(),
                    getActivity().getWindow().getDecorView().findViewById(R.id.viewSnack),
                    4
                    , getString(R.string.document_permission))) {
                try {
                    chooseCategoryToCreateItem(category -> {
                        List<TypeSection> allPreviewTypes = PersistenceManager.getConfigInstance().loadAllPreviewTypes();
                        List<PreviewSet> templates = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(allPreviewTypes.get(1));

                        openIntentForPreviewSet(category, templates.get(0));
                    });
                } catch (IndexOutOfBoundsException e) {
                    String message = "Could not load the template.\n" +
                            "We are aware of the issue and we are tracking it down.\n" +
                            "Please contact the support to help us resolve it.";
                    e.printStackTrace();
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.unexpected_error)
                            .content(message)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.contact_us)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    SettingsFragment.createSupportCenterListener(getActivity()).onClick(null);
                                }
                            })
                            .show();
                }
            }
        });

        // No permission is needed for this flow. It loads the items of the first preview set of
        // the third preview type, filtered by the template country preference, and opens the item
        // at index 10 of that list as a preview.
        getActivity().findViewById(R.id.floating_action_button_web_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    chooseCategoryToCreateItem(category -> {
                        List<TypeSection> allPreviewTypes = PersistenceManager.getConfigInstance().loadAllPreviewTypes();
                        List<PreviewSet> templates = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(allPreviewTypes.get(2));
                        List<Item> items = PersistenceManager.getConfigInstance().findItemsForPreviewSet(templates.get(0).getId(), ApplicationPreferences.getListTemplateCountry());

                        openWebIntent(category, items.get(10));
                    });
                } catch (IndexOutOfBoundsException e) {
                    String message = "Could not load the template.\n" +
                            "We are aware of the issue and we are tracking it down.\n" +
                            "Please contact the support to help us resolve it.";
                    e.printStackTrace();
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.unexpected_error)
                            .content(message)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.contact_us)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    SettingsFragment.createSupportCenterListener(getActivity()).onClick(null);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * An editable current category is used directly and the callback runs at once. Otherwise a
     * category picker is shown; picking a category dismisses the dialog before forwarding it.
     */
    private void chooseCategoryToCreateItem(DialogCategoryListAdapter.Callback callback) {
        if (!category.isEditable()) {
            DialogCategoryListAdapter adapter = new DialogCategoryListAdapter();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
            builder.title(R.string.select_a_category).adapter(adapter, null).negativeText(R.string.cancel);
            MaterialDialog dialog = builder.build();
            adapter.setCallback(category -> {
                dialog.dismiss();
                callback.onClick(category);
            });
            dialog.show();
        } else {
            callback.onClick(category);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            chooseCategoryToCreateItem(category -> {
                List<TypeSection> allPreviewTypes = PersistenceManager.getConfigInstance().loadAllPreviewTypes();
                List<PreviewSet> templates = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(allPreviewTypes.get(1));

                openIntentForPreviewSet(category, templates.get(0));
            });
        } else if (requestCode == 5) {
            chooseCategoryToCreateItem(category -> {
                List<TypeSection> allPreviewTypes = PersistenceManager.getConfigInstance().loadAllPreviewTypes();
                List<PreviewSet> templates = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(allPreviewTypes.get(0));

                openIntentForPreviewSet(category, templates.get(0));
            });
        } else if (requestCode == 6) {
            shareSelectedItem();
        } else if (requestCode == 7) {
            shareItemSwiped();
        }
    }

    /**
     * Help text has a fixed precedence: favorites, then recent tab, then all items, then the
     * category's own help string resource looked up by name. So the favorites category in the
     * recent tab still shows the favorites text. If no text resolves, the description view keeps
     * its layout state.
     */
    protected void initWelcomeLayout() {
        overflowWelcomeView = rootView.findViewById(R.id.welcomeOverlay);
        TextView descriptionView = rootView.findViewById(R.id.emptyDescription);

        String welcomeText = null;
        if (category.getHelpText() != null || category.getCategoryId().equals("FavoritesCategory") || category.getCategoryId().equals("AllItemsCategory") || isRecentTab) {
            if (category.getCategoryId().equals(("FavoritesCategory"))) {
                welcomeText = getString(R.string.favorites_section_shows_all_items_marked_as_favorite);
            } else if (isRecentTab) {
                welcomeText = getString(R.string.this_view_will_let_you_see_at_a_glance_all_your_most_recent_items);
            } else if (category.getCategoryId().equals(("AllItemsCategory"))) {
                welcomeText = getString(R.string.here_you_can_view_all_the_items_you_have_in_onesafe);
            } else {
                welcomeText = StringUtils.getStringResourceByName(getContext(), category.getHelpText());
            }
            if (welcomeText != null) {
                descriptionView.setText(welcomeText);
                descriptionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each removed row's item is deleted, and the cache of that item's own category is reset,
     * which can differ from the shown category in aggregate views. Unlike the other callers, the
     * welcome check here ignores whether the category is editable.
     */
    private void deleteSelectedItems(ArrayList<FastAdapter.RelativeInfo<FaItem>> itemsToRemove) {
        if (itemsToRemove != null) {
            for (FastAdapter.RelativeInfo<FaItem> itemInfo : itemsToRemove) {
                Item item = itemInfo.item.getItem();
                item.delete();
                Category category = item.getCategory();
                if (category != null) {
                    category.resetItems();
                }
            }
        }
        refreshAllAndBackToNormalMode();
        setWelcomeVisible(category.getItems().size() == 0);
    }

    private void toggleColumnCount(boolean isCard) {
        mColumnCount = isCard ? 2 : 1;
    }

    /**
     * Does nothing until the sticky header adapter exists; it keeps the header adapter and the
     * grid span count in step.
     */
    private void toggleCardView(boolean isCard) {
        if (mStickyHeaderAdapter != null) {
            toggleColumnCount(isCard);
            mStickyHeaderAdapter.setNumColumns(mColumnCount);
            if (mGridLayoutManager != null) {
                mGridLayoutManager.setSpanCount(mColumnCount);
            }
        }
    }

    private void setupHeaderDecoration() {
        // Sort strategy 4 outside the recent tab has no section headers. The other branch removes
        // before adding because addItemDecoration would otherwise stack a second copy on each
        // call.
        if (mItemSortingStrategy.getCurrentSortingStrategy() == 4 && !isRecentTab) {
            mItemRecyclerView.removeItemDecoration(mHeadersDecoration);
        } else {
            mItemRecyclerView.removeItemDecoration(mHeadersDecoration);
            mItemRecyclerView.addItemDecoration(mHeadersDecoration);
            mItemRecyclerView.invalidateItemDecorations();
        }
    }

    private void initializeFastAdapter() {
        // Selection is multi-select, can be deselected, redraws a row when its selection changes,
        // and starts on long click. Plain clicks are handled entirely in the pre-click listener
        // below.
        mFastAdapter.withSelectable(true)
                .withMultiSelect(true)
                .withAllowDeselection(true)
                .withSelectWithItemUpdate(true)
                .withSelectOnLongClick(true)
                .withOnPreClickListener(new OnClickListener<FaItem>() {
                    @Override
                    public boolean onClick(View v, IAdapter<FaItem> adapter, FaItem item, int position) {
                        // A null result means the helper did not handle the click, so it is
                        // treated as a normal open. Without an active mode, the item opens through
                        // one of three paths: key import for items in error mode, unlock for
                        // protected items, or the viewer for the item's document type.
                        Boolean res = mActionModeHelper.onClick(item);

                        if (!mActionModeHelper.isActive()) {
                            if (res == null) {
                                if (!mAlreadyClicked) { //little debouncer
                                    mAlreadyClicked = true;
                                    if (item.isInErrorMode()) {
                                        createImportKeyOnClickListenerForNextActivity(item);
                                    } else {
                                        if (item.isProtected()) {
                                            createItemOnClickListenerForUnlockItem(item);
                                        } else {
                                            createItemOnClickListenerForNextActivity(item);
                                        }
                                    }
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAlreadyClicked = false;
                                        }
                                    }, 1000);
                                }
                            }
                            // Returning false lets FastAdapter continue with its default handling.
                            return res == null ? false : res;
                        } else {
                            // In action mode a tap toggles the row's selection. checkActionMode
                            // then updates the title or finishes the mode when nothing is left
                            // selected.
                            if (!item.isSelected()) {
                                mFastAdapter.select(position);
                            } else {
                                mFastAdapter.deselect(position);
                            }
                            mActionModeHelper.checkActionMode((AppCompatActivity) getActivity());
                            return true;
                        }
                    }

                    // For an item encrypted on another device, looks up that device's key
                    // information to name it in the prompt and to pick an icon by interface idiom.
                    // OK starts key import for this item id. An unknown device id gives only a
                    // warning dialog, with no import option.
                    private void createImportKeyOnClickListenerForNextActivity(FaItem item) {
                        StyledDialogBuilder builder = new StyledDialogBuilder(getActivity());
                        try {
                            DeviceKeyInformation info = KeyManagerFactory.getInstance(item.getItem().getCallback().getPersistenceContext()).getKeyInformation(item.getItem().getEncryptDevice());
                            builder.setCustomContent(getContext().getResources().getString(R.string.please_enter_the_onesafe_passcode_that_you_set_up_on, info.getDeviceDescription()), null, null).title(R.string.authenticate);
                            if (info.getUserInterfaceIdiom().equalsIgnoreCase("android")) {
                                builder.setIcon(R.drawable.icon_onesafe_android);
                            } else if (info.getUserInterfaceIdiom().equalsIgnoreCase("Mac")) {
                                builder.setIcon(R.drawable.icon_onesafe_mac);
                            } else if (info.getUserInterfaceIdiom().equalsIgnoreCase("iPhone") || info.getUserInterfaceIdiom().equalsIgnoreCase("iPad")) {
                                builder.setIcon(R.drawable.icon_onesafe_ios);
                            }
                            builder.positiveText(R.string.ok).onPositive(
                                    (dialog, which) -> {
                                        ActivityManager.ActivityKey nextActivityKey = ActivityManager.ActivityKey.ImportDeviceKey;
                                        Intent intent = new Intent();
                                        intent.putExtra("com.solsanor.onesafe.entity.id", item.getItem().getId());
                                        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", item.getItem().getCallback().getPersistenceContext());
                                        intent.setClass(getActivity(), nextActivityKey.getActivityClass());
                                        getActivity().startActivityForResult(intent, REQUEST_CODE_IMPORT_DEVICE_KEY);
                                        // The activity tracks the open dialog; clearing it on
                                        // either button keeps that reference from outliving the
                                        // dialog.
                                        setCurrentAlertDialog(null);
                                    });
                            builder.negativeText(R.string.cancel).onNegative(
                                    (dialog, which) -> setCurrentAlertDialog(null)
                            );

                        } catch (UnknownDeviceIdException e2) {
                            builder.setCustomContent(getContext().getResources().getString(R.string.no_encryption_key_is_available_for_this_item), null, null).title(R.string.warning);
                            builder.setIcon(R.drawable.warning_logo);
                            builder.positiveText(R.string.ok);
                        }

                        MaterialDialog importDialog = builder.build();
                        setCurrentAlertDialog(importDialog);
                        importDialog.show();
                    }


                    // If the category has a password, this starts the same import activity with
                    // the category id, and onActivityResult marks that category's items unlocked.
                    // Otherwise a message names the category that needs a password.
                    private void createItemOnClickListenerForUnlockItem(FaItem item) {
                        if (item.getItem().getCategory().isPasswordSet()) {
                            ActivityManager.ActivityKey nextActivityKey = ActivityManager.ActivityKey.ImportDeviceKey;
                            Intent intent = new Intent();
                            intent.putExtra("com.solsanor.onesafe.persistence.category.id", item.getItem().getCategoryId());
                            intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", item.getItem().getCallback().getPersistenceContext());
                            intent.setClass(getActivity(), nextActivityKey.getActivityClass());
                            getActivity().startActivityForResult(intent, REQUEST_CODE_IMPORT_DEVICE_KEY);
                        } else {
                            String message = (getString(R.string.this_is_a_highly_sercured_area_na_password_is_requiered) + "\n" + getString(R.string.setup_password) + " : " + item.getItem().getCategory().getName());
                            new MaterialDialog.Builder(getContext()).title(R.string.protected_safe).content(message).positiveText(R.string.ok).show();
                        }
                    }

                    // ActivityManager maps the document type to a screen; no mapping means an
                    // unsupported-format popup. Any exception is printed and the click has no
                    // other effect.
                    private void createItemOnClickListenerForNextActivity(FaItem item) {
                        try {
                            Item.DocumentType documentType = item.getItem().getDocumentType();
                            ActivityManager.ActivityKey nextActivityKey = ActivityManager.getInstance().getActivity(documentType);
                            if (nextActivityKey != null) {
                                forwardToActivity(nextActivityKey.getActivityClass(), item);
                            } else {
                                showUnsupportedDocumentTypeMessage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The list is stopped and disabled so no further taps land before the item
                    // screen opens; onResume enables it again.
                    private void forwardToActivity(Class<? extends AppCompatActivity> itemActivityClass, FaItem item) {
                        mItemRecyclerView.stopScroll();
                        mItemRecyclerView.setEnabled(false);
                        Intent intent = new Intent();
                        intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
                        intent.putExtra("com.solsanor.onesafe.entity.id", item.getItem().getId());
                        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", item.getItem().getCallback().getPersistenceContext());

                        // In card mode the icon's bounds are passed so the next screen can start
                        // from the card's spot. Y is made relative to the area under the toolbar:
                        // an icon at window y 400, with a 150 px toolbar and a visible frame top
                        // of 60, gives 190.
                        if (modeCard) {
                            int[] xy = new int[2];
                            item.getIcon().getLocationInWindow(xy);
                            intent.putExtra("com.solsanor.onesafe.card.x", xy[0]);
                            Rect rect = new Rect();
                            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            intent.putExtra("com.solsanor.onesafe.card.y", xy[1] - getActivity().findViewById(R.id.toolbar).getHeight() - rect.top);
                            intent.putExtra("com.solsanor.onesafe.card.width", item.getIcon().getWidth());
                            intent.putExtra("com.solsanor.onesafe.card.height", item.getIcon().getHeight());
                        }

                        intent.setClass(getActivity(), itemActivityClass);
                        getContext().startActivity(intent);
                        // The do_nothing animations replace the default transition, leaving the
                        // card-based entrance to the next screen.
                        getActivity().overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
                    }

                    private void showUnsupportedDocumentTypeMessage() {
                        PopUpDialogFragment f = new PopUpDialogFragment();
                        f.setDisplayText(getContext().getString(R.string.file_format_not_supported));
                        f.show(getActivity().getFragmentManager(), "modal");
                    }
                })
        .withOnClickListener(new OnClickListener<FaItem>() {
                    @Override
                    public boolean onClick(View v, IAdapter<FaItem> adapter, FaItem item, int position) {
                        // Returns false: opening and selection already happen in the pre-click
                        // listener.
                        return false;
                    }
                })
                .withOnPreLongClickListener(new OnLongClickListener<FaItem>() {
                    @Override
                    public boolean onLongClick(View v, IAdapter<FaItem> adapter, FaItem item, int position) {

                        // Clears any half-finished reorder so the next drag starts from the item
                        // actually picked up.
                        mItemReorderedToBeSaved = null;

                        // With no selection, the long press starts the action mode on this row.
                        // The move tip toast keeps showing until the first drag sets tutoMoveItem
                        // to false. The return value reports whether a mode was started.
                        if (mFastAdapter.getSelectedItems().size() == 0) {
                            mActionMode = mActionModeHelper.onLongClick((AppCompatActivity) getActivity(), position);
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
                            if (sharedPref.getBoolean("tutoMoveItem", true)) {
                                Toast.makeText(getContext(), R.string.item_move_enable, Toast.LENGTH_LONG).show();
                            }
                            return mActionMode == null ? false : true;
                        } else if (mActionModeHelper.isActive()) {
                            if (!item.isSelected()) {
                                mFastAdapter.select(position);
                            } else {
                                mFastAdapter.deselect(position);
                            }
                            mActionModeHelper.checkActionMode((AppCompatActivity) getActivity());
                        }
                        return true;
                    }
                }).withItemEvent(new ClickEventHook<FaItem>() {
                    @Override
                    public void onClick(View v, int position, FastAdapter<FaItem> fastAdapter, FaItem item) {
                        // Binds only to the row's link view. A missing browser, or any app that
                        // cannot handle ACTION_VIEW for the URL, is ignored.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrlWeb()));
                        try {
                            getActivity().startActivity(i);
                        } catch (ActivityNotFoundException ignored) {
                            // No app available to open the link
                        }
                    }

                    @Override
                    public View onBind(RecyclerView.ViewHolder viewHolder) {
                        if (viewHolder instanceof FaItem.ViewHolder) {
                            return ((FaItem.ViewHolder) viewHolder).link;
                        }
                        return super.onBind(viewHolder);
                    }
                });
    }


    public void initSwipeBehavior() {
        // List mode swipes left to delete on a red background and right to share on a blue one.
        // Card mode only drags. Dragging is enabled only under sort strategy 4, the same condition
        // getItemList uses to mark rows draggable.
        if (!modeCard) {
            Drawable background =  ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_white, null);
            Drawable share =  ResourcesCompat.getDrawable(getResources(), R.drawable.ic_share_white, null);
            mSwipeCallback = new LBSimpleSwipeDragCallback(
                    this,
                    this,
                    background,
                    ItemTouchHelper.LEFT,
                    ContextCompat.getColor(getContext(), com.mikepenz.materialize.R.color.md_red_900)).withBackgroundSwipeRight(ContextCompat.getColor(getContext(), com.mikepenz.materialize.R.color.md_blue_900))
                    .withLeaveBehindSwipeRight(share);
        } else {
            mSwipeCallback = new SimpleDragCallback(15, this);
        }
        mSwipeCallback.setIsDragEnabled(mItemSortingStrategy.getCurrentSortingStrategy() == 4 ? true : false);

        // The old helper is detached before the new one is attached; launchSortByDialog calls this
        // again, and two attached helpers would both react to touches.
        if (mTouchHelper != null) {
            mTouchHelper.attachToRecyclerView(null);
        }
        mTouchHelper = new ItemTouchHelper(mSwipeCallback);
        mTouchHelper.attachToRecyclerView(mItemRecyclerView);
    }

    private void openFloatingActionButtons() {
        // The scrim is made visible before its fade to 0.8 alpha over 500 ms, then the menu opens
        // with animation.
        if (mFloatingActionMenu != null) {
            mWhiteBackground.setVisibility(View.VISIBLE);
            AnimateView.animateViewAlphaWithAlphaDurationAndCompletion(0.8f, mWhiteBackground, true, 500, null);
            mFloatingActionMenu.open(true);
        }
    }

    private void openIntentForPreviewSet(Category category, PreviewSet previewSet) {
        // The entity id carries the preview set id. For picture and file tags, the item screen
        // opens directly in mode 1 with the first preview item and a document type hint: ScanImage
        // for pictures, Other for files. Other tags open the preview list.
        Intent intent = new Intent();
        intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
        intent.putExtra("com.solsanor.onesafe.entity.id", previewSet.getId());
        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", category.getCallback().getPersistenceContext());
        intent.setClass(getActivity(), getNextActivity(previewSet));

        // If directly open CAMERA or FILES, load first item as the corresponding preview
        if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag())
                || PreviewSet.ActionTag.FILES.toString().equals(previewSet.getActionTag())) {
            List<Item> items = PersistenceManager.getConfigInstance().findItemsForPreviewSet(previewSet.getId(), ApplicationPreferences.getListTemplateCountry());
            // With no preview items, the intent still starts, just without the preview and mode
            // extras.
            if (items.size() > 0) {
                intent.putExtra("com.solsanor.onesafe.preview.id", items.get(0).getId());
                intent.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);
                intent.putExtra("com.solsanor.onesafe.persistence.item.document.type.hint",
                        PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag()) ? Item.DocumentType.ScanImage : Item.DocumentType.Other);
            }
        }
        startActivity(intent);
    }

    private void openWebIntent(Category category, Item item) {
        // The same id is sent as both the entity and the preview, and mode 1 matches the
        // direct-open path in openIntentForPreviewSet.
        Intent intent = new Intent();

        intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", category.getCallback().getPersistenceContext());
        intent.putExtra("com.solsanor.onesafe.entity.id", item.getId()); //item is actually the preview
        intent.putExtra("com.solsanor.onesafe.preview.id", item.getId());
        intent.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);
        intent.setClass(getActivity(), ItemActivity.class);
        startActivity(intent);
    }

    protected void setCurrentAlertDialog(MaterialDialog dialog) {
        // Only LBActivity hosts track a current dialog; other hosts ignore the call.
        if (getActivity() instanceof LBActivity) {
            ((LBActivity) getActivity()).setCurrentAlterDialog(dialog);
        }
    }


    /**
     * Uses the same tag test as openIntentForPreviewSet, so the target screen and the extras it
     * sends always agree.
     */
    private Class<? extends AppCompatActivity> getNextActivity(PreviewSet previewSet) {
        if (PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag())
                || PreviewSet.ActionTag.FILES.toString().equals(previewSet.getActionTag())) {

            return ActivityManager.ActivityKey.Item.getActivityClass();
        } else {
            return ActivityManager.ActivityKey.PreviewList.getActivityClass();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mItemRecyclerView.setEnabled(true);
        mItemSortingStrategy = new ItemSortingStrategy(ApplicationPreferences.getItemListSortPreference());
        if (mActionMode != null) {
            mActionMode.finish();
            getActivity().invalidateOptionsMenu();
        }

        addPropertyChangeListeners();
        if (category != null) {
            refreshAndNotify();
            ((ItemListMainActivity) getActivity()).closeFloatingActionButtons(false);
        }
        mItemRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Bundle bundle = mFastAdapter.saveInstanceState(savedInstanceState);
        bundle.putInt("sorting_strategy", mItemSortingStrategy.getCurrentSortingStrategy());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        removePropertyChangeListeners();
        mItemRecyclerView.removeOnScrollListener(mOnScrollListener);
        if (category != null) {
            ApplicationPreferences.setItemListLastFirstVisibleItemPreference(category.getId() + "" + isRecentTab, ((GridLayoutManager) mItemRecyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        ApplicationPreferences.setItemListSortPreference(mItemSortingStrategy.getCurrentSortingStrategy());
        if (mActionMode != null) {
            mActionMode.finish();
        }
        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menu == null) {
            return;
        }

        MenuItem menusort = menu.findItem(R.id.menu_sort);
        if (menusort != null && isRecentTab) {
            menusort.setVisible(false);
        }

        MenuItem menuOverflow = menu.findItem(R.id.menu_overflow);
        if (menuOverflow != null) {
            menuOverflow.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.menu_sort) {
            launchSortByDialog();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Runs on a background thread. Without search, it lists the category's items. With search and
     * a non-empty query, it searches the category or the activity's child (1, 1), depending on
     * scope. Search with an empty query yields an empty list.
     */
    public List<FaItem> getItemList() {
        if (category == null) {
            return new ArrayList<FaItem>();
        }
        List<Item> items = Collections.emptyList();
        List<FaItem> listItem = new ArrayList<>();

        if (getActivity() != null && isAdded()) {
            if (!((ItemListMainActivity) getActivity()).isSearchUp()) {
                items = new LinkedList<Item>(PersistenceManager.getInstance(category.getCallback().getPersistenceContext()).findItemsForCategory(category));
            } else {
                if (mSearchQuery != null && !mSearchQuery.isEmpty()) {
                    if (mInCurrentCategory) {
                        items = new LinkedList<Item>(PersistenceManager.getInstance(category.getCallback().getPersistenceContext()).findItemsForQueryInCategory(mSearchQuery, category));
                    } else {
                        items = new LinkedList<Item>(PersistenceManager.getInstance(category.getCallback().getPersistenceContext()).findItemsForQueryInCategory(mSearchQuery,
                                ((ItemListMainActivity) getActivity()).getChild(1, 1)));
                    }
                }
            }
        }

        for (Item item : items) {
            // The recent tab skips items that have never been opened.
            if (isRecentTab && item.getLastOpeningDate() == null) {
                continue;
            }
            FaItem faItem = new FaItem().with(getContext())
                    .withGenerator(generator)
                    .withIsCard(modeCard)
                    .withItem(item)
                    .withIsDraggable(!isRecentTab && ApplicationPreferences.getItemListSortPreference() == 4);
            if (mUnlockedProtectedItems.contains(item)) {
                faItem.setProtected(false);
            }
            listItem.add(faItem);
        }

        // The recent tab in current-category scope uses sort 5; otherwise the stored preference
        // applies. The value is written to a static field that StickyHeaderAdapter reads when
        // grouping rows.
        StickyHeaderAdapter.sort = isRecentTab && mInCurrentCategory ? 5 : ApplicationPreferences.getItemListSortPreference();

        Comparator<FaItem> myComparator = mItemSortingStrategy.getComparator(StickyHeaderAdapter.sort, category);
        Timber.d(myComparator.toString());
        Collections.sort(listItem, myComparator);


        // In card mode each section is padded with empty cards so the next section starts on a
        // fresh row. With 2 columns, sections of 3 and 2 items become A1 A2 A3 empty B1 B2, and a
        // final odd section gets one trailing empty card.
        if (modeCard) {
            ArrayList<FaItem> list = new ArrayList<>();
            // -2 marks "no section yet"; a header id of -2 would be taken for the start.
            long currentSection = -2;
            int nbCardPerLine = 0;
            for (FaItem faItem : listItem) {
                if (currentSection == -2) {
                    currentSection = StickyHeaderAdapter.getHeaderIdForItem(faItem);
                    list.add(faItem);
                    nbCardPerLine++;
                } else if (currentSection == StickyHeaderAdapter.getHeaderIdForItem(faItem)) {
                    list.add(faItem);
                    nbCardPerLine++;
                } else {
                    if (nbCardPerLine % mColumnCount != 0) {
                        list.add(new FaItem().withIsCard(true).withIsEmpty(true));
                    }
                    nbCardPerLine = 1;
                    list.add(faItem);
                }
                currentSection = StickyHeaderAdapter.getHeaderIdForItem(faItem);
            }
            if (nbCardPerLine % mColumnCount != 0) {
                list.add(new FaItem().withIsCard(true).withIsEmpty(true));
            }
            return list;
        } else {
            return listItem;
        }
    }

    /**
     * Listeners are removed only when a category was already set and added only when the new one
     * is non-null, keeping add and remove paired. The listener is pointed at the new category, and
     * its caches are refreshed.
     */
    private void setCategory(Category category) {
        if (this.category != null) {
            removePropertyChangeListeners();
        }
        if (category != null) {
            addPropertyChangeListeners();
        }
        this.category = category;
        this.categoryPropertyChangeListener.setCategory(category);

        if (category != null) {
            category.refresh();
            category.resetItems();
        }
    }

    /**
     * Must stay symmetric with addPropertyChangeListeners: the same three persistence events plus
     * the image refresh event.
     */
    protected void removePropertyChangeListeners() {
        PersistenceManager.removeCategoryPropertyChangeListener("update", categoryPropertyChangeListener);
        PersistenceManager.removeCategoryPropertyChangeListener("updateInTx", categoryPropertyChangeListener);
        PersistenceManager.removeCategoryPropertyChangeListener("delete_variant", categoryPropertyChangeListener);
        ImageManager.getInstance().removeEntityImageListener(ImageManager.ChangeEvent.REFRESH, this);
    }

    protected void addPropertyChangeListeners() {
        PersistenceManager.addCategoryPropertyChangeListener("update", categoryPropertyChangeListener);
        PersistenceManager.addCategoryPropertyChangeListener("updateInTx", categoryPropertyChangeListener);
        PersistenceManager.addCategoryPropertyChangeListener("delete_variant", categoryPropertyChangeListener);
        ImageManager.getInstance().addEntityImageListener(ImageManager.ChangeEvent.REFRESH, this);
    }

    /**
     * True when every selected item's favorite flag equals expectedFav; an empty selection also
     * gives true. A mixed selection is false for both arguments.
     */
    private boolean allItemFavorites(boolean expectedFav) {
        for (FaItem item : mFastAdapter.getSelectedItems()) {
            if (expectedFav && !item.isFavorite()) {
                return false;
            }
            if (!expectedFav && item.isFavorite()) {
                return false;
            }
        }
        return true;
    }

    public void refreshAndNotify() {
        if (category == null) {
            // the category is gone (a restore replaced the safe's content): nothing to show here
            return;
        }
        // The floating menu shows only outside favorites and the recent tab, and only when the
        // category is not master-code protected or is already authenticated.
        displayFab(!(category.getCategoryId()).equals("FavoritesCategory") && !isRecentTab && (!category.getMasterCodeProtected() || category.isAuthenticated()));
        // If the adapter is missing, a copy or move is running, or a load is running, the request
        // is only marked pending; the running load notices the flag and reloads once. Three
        // requests during one load therefore cause only one extra load.
        synchronized (this) {
            if(mFastAdapter == null || operationInProgress || refreshInProgress){
                refreshPending = true;
                return;
            }
            refreshInProgress = true;
        }
        // The spinner appears only for an empty list, so existing rows stay visible during a
        // reload.
        if(mFastAdapter.getItemCount() == 0){
            rootView.findViewById(R.id.itemListProgressBar).setVisibility(View.VISIBLE);
        }
        if(rootView.findViewById(R.id.emptyTextView) != null)
            rootView.findViewById(R.id.emptyTextView).setVisibility(View.GONE);


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getItemsInBackground();
            }
        });
    }

    protected void displayFab(boolean display) {
        // When shown, bottom padding equal to the button size keeps the last row reachable above
        // it. isAdded guards getResources, which needs an attached fragment.
        if (!display) {
            mFloatingActionMenu.setVisibility(View.INVISIBLE);
            mItemRecyclerView.setPadding(0, 0, 0, 0);
        } else {
            mFloatingActionMenu.setVisibility(View.VISIBLE);
            mFloatingActionMenu.showMenuButton(true);
            //TODO check if we should move that somewhere else ?
            if(isAdded()) {
                mItemRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(com.github.clans.fab.R.dimen.fab_size_normal));
            }
        }
    }

    /**
     * Pending is cleared before loading, so any request arriving during getItemList sets it again.
     * Then the stale result is dropped and the load reruns by recursion. Only a load with no
     * pending request clears refreshInProgress and publishes.
     */
    private void getItemsInBackground() {
        synchronized (this) {
            refreshPending = false;
        }
        if(getActivity() == null){
            return;
        }
        toggleColumnCount(modeCard);
        final List<FaItem> items = getItemList();

        boolean pending;
        synchronized (this) {
            pending = refreshPending;
            if (!pending) {
                refreshInProgress = false;
            }
        }
        if(pending) {
            getItemsInBackground();
        } else {

            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread. It re-checks refreshInProgress because a newer load
                    // may have started after this one finished; that newer load publishes its own
                    // result instead.
                    setupHeaderDecoration();

                    if(getActivity() == null || category == null){
                        return;
                    }
                    if(refreshInProgress){
                        return;
                    }

                    toggleCardView(modeCard);
                    mFastAdapter.set(items);

                    // The saved position is restored here, after the first rows are set, so
                    // scrollToPosition has content to scroll through.
                    if (mNotScrolledBackYet) {
                        mNotScrolledBackYet = false;
                        mItemRecyclerView.scrollToPosition(ApplicationPreferences.getItemListLastFirstVisibleItemPreference(category.getId() + "" + isRecentTab));
                    }

                    TextView view = rootView.findViewById(R.id.emptyTextView);
                    rootView.findViewById(R.id.itemListProgressBar).setVisibility(View.GONE);
                    // Without search, an empty list shows the welcome overlay, unless the category
                    // is protected and not authenticated. With search, a query shows results or
                    // "no results", and an empty query shows the help text.
                    if (!((ItemListMainActivity) getActivity()).isSearchUp()) {
                        setWelcomeVisible(items.isEmpty() && (!category.getMasterCodeProtected() || category.isAuthenticated()));
                        hideEmptyTextView(view);
                    } else {
                        if (mSearchQuery != null && !mSearchQuery.isEmpty()) {
                            setWelcomeVisible(false);
                            if (items.isEmpty()) {
                                showEmptyTextView(view, R.string.no_search_results);
                            } else {
                                hideEmptyTextView(view);
                            }
                        } else {
                            showSearchHelp();
                            setWelcomeVisible(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * The list is hidden even when the text view is missing.
     */
    private void showEmptyTextView(TextView view, int text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
        mItemRecyclerView.setVisibility(View.GONE);
    }

    private void hideEmptyTextView(TextView view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        mItemRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The title follows the mode, either copy or change category. Picking a target blocks
     * refreshes, disables cancel, and shows a horizontal progress bar from 0 to the number of
     * items, advanced once per item.
     */
    private void showCategoryDialogForMode(CategoryFragmentCallback.Action mode) {
        DialogCategoryListAdapter adapter = new DialogCategoryListAdapter();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(mode == CategoryFragmentCallback.Action.COPY ? R.string.copy_to : R.string.change_category)
                .adapter(adapter, null).negativeText(R.string.cancel);

        final MaterialDialog dialog = builder.build();
        dialog.show();
        adapter.setCallback(new DialogCategoryListAdapter.Callback() {
            @Override
            public void onClick(final Category categorySelected) {
                operationInProgress = true;
                final CategoryFragmentCallback categoryCallback = (CategoryFragmentCallback) getActivity();
                if (categoryCallback != null) {
                    final String progressMessage = getString(R.string.please_wait);
                    dialog.getActionButton(DialogAction.NEGATIVE).setEnabled(false);
                    final ProgressDialog finalProgressBar = new ProgressDialog(getActivity());
                    finalProgressBar.setCancelable(false);
                    finalProgressBar.setMessage(progressMessage);
                    finalProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    finalProgressBar.setProgress(0);
                    // The items come from the host activity's CategoryFragmentCallback, not
                    // directly from this adapter.
                    final List<Item> selectedItems = categoryCallback.getSelectedItems();
                    finalProgressBar.setMax(selectedItems.size());
                    finalProgressBar.show();
                    new AsyncTask<Void, Integer, Void>() {
                        int processCount = 0;

                        @Override
                        protected Void doInBackground(final Void... params) {
                            if (categorySelected != null) {
                                PersistenceManager manager = PersistenceManager.getInstance(categorySelected.getCallback().getPersistenceContext());
                                for (Item item : selectedItems) {
                                    if (mode == CategoryFragmentCallback.Action.COPY) {
                                        manager.copy(item, categorySelected);
                                    } else if (mode == CategoryFragmentCallback.Action.MOVE) {
                                        manager.move(item, categorySelected);
                                    }
                                    publishProgress(++processCount);
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // The flag is cleared before refreshAndNotify so the refresh actually
                            // runs rather than being marked pending.
                            operationInProgress = false;
                            refreshAndNotify();

                            categorySelected.refresh();
                            categorySelected.resetItems();
                            category.refresh();
                            category.resetItems();

                            finalProgressBar.dismiss();
                            dialog.dismiss();
                            // Moved items leave this view, so their selected rows are removed
                            // right away; copied rows stay.
                            if (mode == CategoryFragmentCallback.Action.MOVE) {
                                mFastAdapter.deleteAllSelectedItems();
                            }
                            mActionMode.finish();
                            categoryCallback.onComplete();
                            setWelcomeVisible(category.getItems().size() == 0 && category.isEditable());
                        }

                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            finalProgressBar.setProgress(values[0]);
                        }

                        ;
                    }.execute((Void) null);
                }
            }
        });
    }

    protected void showConfirmDeleteDialog() {
        MaterialDialog deleteCategoryDialog;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        String message;
        // The message names the count when more than one item is selected, otherwise the item's
        // name. Any failure, such as no selection, a missing item or a blank name, falls back to
        // the generic "this item" text.
        if (mFastAdapter.getSelectedItems().size() > 1) {
            message = getResources().getString(R.string.are_you_sure_you_want_to_delete_x_selected_items, mFastAdapter.getSelectedItems().size());
        } else {
            try {
                if (StringUtils.hasText(mFastAdapter.getSelectedItems().iterator().next().getItem().getItemName())) {
                    message = getResources().getString(R.string.are_you_sure_you_want_to_delete, mFastAdapter.getSelectedItems().iterator().next().getItem().getItemName());
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                String item = getResources().getString(R.string.this_item);
                message = getResources().getString(R.string.are_you_sure_you_want_to_delete, item);
            }
        }
        builder.content(message).title(R.string.delete_the_items);
        builder.positiveText(R.string.ok).onPositive(
                (dialog, which) -> {
                });
        builder.negativeText(R.string.cancel).onNegative((dialog, which) -> setCurrentAlertDialog(null));

        deleteCategoryDialog = builder.build();

        setCurrentAlertDialog(deleteCategoryDialog);

        deleteCategoryDialog.show();
    }

    /**
     * Permission code 6. The selection is handed to the application object before finishing the
     * action mode, because finishing deselects the items.
     */
    private void shareSelectedItem() {

        if (LBPermissionManager.hasPermissionRequestThemIfNot(getActivity(),
                getActivity().getWindow().getDecorView().findViewById(R.id.viewSnack),
                6,
                getString(R.string.share_permission))) {
            ((OneSafe) getActivity().getApplication()).setListItem(getSelectedItems());

            if (mActionMode != null) {
                mActionMode.finish();
            }

            Intent i = new Intent(getActivity(), ShareItemsActivity.class);
            startActivity(i);
        }
    }

    public List<Item> getSelectedItems() {
        List<Item> items = new ArrayList<>();
        if (mFastAdapter != null) {
            for (FaItem Faitem : mFastAdapter.getSelectedItems()) {
                items.add(Faitem.getItem());
            }
        }
        return items;
    }

    /**
     * Each selected item gets a favorite order one past the current maximum, so newly marked
     * favorites sort last. The order is written even when unfavoriting. Each item is saved on its
     * own.
     */
    protected void markedSelectedAsFavorites(boolean isGoingToBeFav) {
        if (mFastAdapter != null) {
            for (FaItem item : mFastAdapter.getSelectedItems()) {
                Item i = item.getItem();
                i.setFavorite(isGoingToBeFav);
                i.setFavOrder(FavoritesCategory.getInstance().getMaxItemOrder() + 1.0f);
                i.save();
            }
        }
        refreshAllAndBackToNormalMode();
    }

    public boolean onBackPressed() {
        return false;
    }

    public ItemListFragmentCallback getCallback() {
        return callback;
    }

    private void launchSortByDialog() {
        // The dialog preselects the current sort. Picking one stores and persists it, reloads the
        // list, and rebuilds headers and swipe or drag behavior, since both depend on sort
        // strategy 4.
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.sort_by))
                .items(R.array.sortby)
                .itemsCallbackSingleChoice(mItemSortingStrategy.getCurrentSortingStrategy(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mItemSortingStrategy.setCurrentSortingStrategy(which);
                        ApplicationPreferences.setItemListSortPreference(mItemSortingStrategy.getCurrentSortingStrategy());
                        refreshAndNotify();
                        setupHeaderDecoration();
                        initSwipeBehavior();
                        return false;
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Re-reads card mode from the activity; cards use a transparent background and the list uses
     * white. Column count and span are updated later, when the reload publishes.
     */
    public void onComplete() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        if (getActivity() != null) {
            modeCard = ((ItemListMainActivity) getActivity()).isModeCard();
        }
        if (modeCard) {
            mItemRecyclerView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mItemRecyclerView.setBackgroundColor(Color.WHITE);
        }
        refreshAndNotify();
        refreshListView();
    }


    @Override
    public void logout(Context context) {
        super.logout(context);
        mFastAdapter.getAdapterItems().clear();
        mUnlockedProtectedItems.clear();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(ImageManager.ChangeEvent.REFRESH.name())) {
            Message message = handler.obtainMessage();
            message.what = IMAGE_REFRESH_EVENT;
            message.sendToTarget();
        }
    }

    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition) {

        // The first drag turns off the move tip shown on long press.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        if (sharedPref.getBoolean("tutoMoveItem", true)) {
            sharedPref.edit().putBoolean("tutoMoveItem", false).apply();
            Toast.makeText(getContext(), R.string.success_move, Toast.LENGTH_LONG).show();
        }
        try {
            // Only the item picked up is re-ordered; the swapped neighbours keep their order
            // values. The field holding the order depends on the category: allOrder for all items,
            // favOrder for favorites, order otherwise.
            if (mItemReorderedToBeSaved == null) {
                mItemReorderedToBeSaved = mFastAdapter.getItem(oldPosition).getItem();
            }
            Item swapItem = mFastAdapter.getItem(newPosition).getItem();

            // Moving to the top halves the first row's order (4 gives 2), and moving to the bottom
            // adds 1 to the last row's order.
            if (newPosition == 0) {
                if (category == AllItemsCategory.getInstance()) {
                    mItemReorderedToBeSaved.setAllOrder(swapItem.getAllOrder() / 2);
                } else if (category == FavoritesCategory.getInstance()) {
                    mItemReorderedToBeSaved.setFavOrder(swapItem.getFavOrder() / 2);

                } else {
                    mItemReorderedToBeSaved.setOrder(swapItem.getOrder() / 2);
                }
            } else if (newPosition == mFastAdapter.getItemCount() - 1) {
                if (category == AllItemsCategory.getInstance()) {
                    mItemReorderedToBeSaved.setAllOrder(swapItem.getAllOrder() + 1);
                } else if (category == FavoritesCategory.getInstance()) {
                    mItemReorderedToBeSaved.setFavOrder(swapItem.getFavOrder() + 1);
                } else {
                    mItemReorderedToBeSaved.setOrder(swapItem.getOrder() + 1);
                }
            } else {
                // Elsewhere the new order is the midpoint between the row at newPosition and its
                // neighbour beyond it in the drag direction. Moving down between orders 3 and 5
                // gives 4.
                int direction = oldPosition < newPosition ? 1 : -1;
                Item swapItem2nd = mFastAdapter.getItem(newPosition + direction).getItem();
                if (category == AllItemsCategory.getInstance()) {
                    mItemReorderedToBeSaved.setAllOrder((swapItem.getAllOrder() + swapItem2nd.getAllOrder()) / 2);
                } else if (category == FavoritesCategory.getInstance()) {
                    mItemReorderedToBeSaved.setFavOrder((swapItem.getFavOrder() + swapItem2nd.getFavOrder()) / 2);
                } else {
                    mItemReorderedToBeSaved.setOrder((swapItem.getOrder() + swapItem2nd.getOrder()) / 2);
                }
            }
        } catch (Exception e) {
            // A failed order computation, such as a missing neighbour, is printed; the rows below
            // still swap on screen.
            e.printStackTrace();
        }
        // The backing list is swapped in place and the adapter is told of the move; nothing is
        // stored until the drop.
        Collections.swap(mFastAdapter.getAdapterItems(), oldPosition, newPosition);
        mFastAdapter.notifyAdapterItemMoved(oldPosition, newPosition);
        return true;
    }

    @Override
    public void itemTouchDropped(int oldPosition, int newPosition) {
        if (mItemReorderedToBeSaved != null) {
            mItemReorderedToBeSaved.save();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void itemSwiped(final int position, final int direction) {
        final FaItem item = mFastAdapter.getItem(position);
        item.setSwipedDirection(direction);

        Runnable action;
        final View root;
        if (direction == ItemTouchHelper.LEFT) {
            action = new Runnable() {
                @Override
                public void run() {
                    item.setSwipedAction(null);

                    // The position is looked up again because rows may have shifted during the
                    // delay; -1 means the item is already gone.
                    int position = mFastAdapter.getAdapterPosition(item);
                    if (position != -1) {
                        deleteSelectedItem(item);
                        mFastAdapter.remove(position);
                    }
                }
            };

            root = rootView.findViewById(R.id.itemListView);
            root.postDelayed(action, 3000L);
        } else {
            action = new Runnable() {
                @Override
                public void run() {
                    if (mSwipeCallback instanceof LBSimpleSwipeDragCallback) {
                        ((LBSimpleSwipeDragCallback) mSwipeCallback).setIsSwipeEnabled(true);
                    }
                    item.setSwipedAction(null);
                    if (mFastAdapter.getAdapterPosition(item) != -1) {

                        mItemSwipeSharing = item;

                        // Permission code 7. If the permission is not yet held, the item stays in
                        // mItemSwipeSharing until onRequestPermissionsResult shares it.
                        if (LBPermissionManager.hasPermissionRequestThemIfNot(getActivity(),
                                getActivity().getWindow().getDecorView().findViewById(R.id.viewSnack),
                                7,
                                getString(R.string.share_permission))) {
                            shareItemSwiped();
                        }
                    }
                }
            };

            if (mSwipeCallback instanceof LBSimpleSwipeDragCallback) {
                ((LBSimpleSwipeDragCallback) mSwipeCallback).setIsSwipeEnabled(false);
            }
            root = rootView.findViewById(R.id.itemListView);
            root.postDelayed(action, 1000L);
        }
        final Runnable pendingAction = action;

        // The row's undo control runs this. It re-enables swiping, cancels the pending delete or
        // share, clears the swipe direction and redraws the row.
        item.setSwipedAction(new Runnable() {
            @Override
            public void run() {
                if (mSwipeCallback instanceof LBSimpleSwipeDragCallback) {
                    ((LBSimpleSwipeDragCallback) mSwipeCallback).setIsSwipeEnabled(true);
                }
                root.removeCallbacks(pendingAction);
                item.setSwipedDirection(0);

                int position = mFastAdapter.getAdapterPosition(item);
                if (position != -1) {
                    mFastAdapter.notifyItemChanged(position);
                }
            }
        });
        // Redraws the row so it shows its swiped state.
        mFastAdapter.notifyItemChanged(position);
    }

    /**
     * Clearing the field afterwards keeps a later permission result from sharing the same item
     * twice.
     */
    private void shareItemSwiped() {
        if (mItemSwipeSharing != null) {
            ((OneSafe) getActivity().getApplication()).setListItem(Collections.singletonList(mItemSwipeSharing.getItem()));

            Intent i = new Intent(getContext(), ShareItemsActivity.class);
            getActivity().startActivity(i);
            mItemSwipeSharing = null;
        }
    }

    /**
     * Single-item form of deleteSelectedItems. Here the welcome overlay also requires an editable
     * category.
     */
    private void deleteSelectedItem(FaItem ItemToRemove) {
        if (ItemToRemove != null) {
            Item item = ItemToRemove.getItem();
            item.delete();
            Category category = item.getCategory();
            if (category != null) {
                category.resetItems();
            }
        }
        refreshAllAndBackToNormalMode();
        setWelcomeVisible(category.getItems().size() == 0 && category.isEditable());
    }

    public void onSearchClosed() {
        refreshAndNotify();
    }

    protected FastAdapter<FaItem> getFastApdater() {
        return mFastAdapter;
    }

    private class CardRequestNewPositionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In card mode only. It finds the first row whose item id matches and replies with its
            // icon's window bounds, using the same toolbar and frame adjustment as
            // forwardToActivity. No reply is sent when either coordinate is 0.
            String cardId = intent.getStringExtra("notification_arg_card_id");
            if (!modeCard || getActivity() == null) {
                return;
            }
            for (int i = 0; i < mFastAdapter.getItemCount(); i++) {
                FaItem item = mFastAdapter.getAdapterItem(i);
                if (item.getItem() != null && TextUtils.equals(item.getItem().getItemId(), cardId)) {
                    if (item.getIcon() != null) {
                        int[] xy = new int[2];
                        item.getIcon().getLocationInWindow(xy);
                        Rect rect = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        if (xy[0] != 0 && xy[1] != 0) {
                            Intent i2 = new Intent("notification_new_card_position");
                            i2.putExtra("notification_arg_card_x", xy[0]);
                            i2.putExtra("notification_arg_card_y", xy[1] - getActivity().findViewById(R.id.toolbar).getHeight() - rect.top);
                            i2.putExtra("notification_arg_card_width", item.getIcon().getWidth());
                            i2.putExtra("notification_arg_card_height", item.getIcon().getHeight());
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i2);
                        }
                    }
                    break;
                }
            }

        }
    }

    private class CardHideOrShowBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing show extra means show. INVISIBLE keeps the card's space so the grid does
            // not reflow while it is hidden.
            String cardId = intent.getStringExtra("notification_arg_card_id");
            boolean show = intent.getBooleanExtra("notification_arg_card_show", true);
            for (int i = 0; i < mFastAdapter.getItemCount(); i++) {
                FaItem item = mFastAdapter.getAdapterItem(i);
                if (item.getItem() != null && TextUtils.equals(item.getItem().getItemId(), cardId)) {
                    if (item.getCard() != null) {
                        if (show) {
                            item.getCard().setVisibility(View.VISIBLE);
                        } else {
                            item.getCard().setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }
            }

        }
    }

    /**
     * Hides the floating menu while selecting. Every contextual entry goes to the overflow.
     * Favorite is shown only when no selected item is a favorite, and unfavorite only when all
     * are, so a mixed selection shows neither.
     */
    private class ActionBarCallBack implements ActionMode.Callback {
        private Menu mMenu;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mMenu = menu;
            displayFab(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Falls back to the menu stored at creation when called without one; with neither
            // available it does nothing.
            if (menu == null && mMenu == null) {
                return false;
            }
            if (menu == null) {
                menu = mMenu;
            }
            menu.findItem(R.id.menu_move).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.menu_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.menu_favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.menu_unfavorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.menu_item_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);


            if (allItemFavorites(false)) {
                menu.findItem(R.id.menu_favorite).setVisible(true);
            } else {
                menu.findItem(R.id.menu_favorite).setVisible(false);
            }
            if (allItemFavorites(true)) {

                menu.findItem(R.id.menu_unfavorite).setVisible(true);
            } else {
                menu.findItem(R.id.menu_unfavorite).setVisible(false);
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int i = item.getItemId();

            // The delete goes through the undo snackbar; storage changes only in commitRemove once
            // the undo window ends.
            if (i == R.id.menu_delete) {
                mUndoHelper.remove(getActivity().getWindow().getDecorView().findViewById(R.id.viewSnack),
                        getString(R.string.delete),
                        getString(R.string.undo),
                        Toast.LENGTH_SHORT,
                        mFastAdapter.getSelections());
            } else if (i == R.id.menu_favorite) {
                markedSelectedAsFavorites(true);
            } else if (i == R.id.menu_unfavorite) {
                markedSelectedAsFavorites(false);
            } else if (i == R.id.menu_copy) {
                showCategoryDialogForMode(CategoryFragmentCallback.Action.COPY);
            } else if (i == R.id.menu_move) {
                showCategoryDialogForMode(CategoryFragmentCallback.Action.MOVE);
            } else if (i == R.id.menu_item_share) {
                shareSelectedItem();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            if (mFloatingActionMenu != null && category != null &&
                    !category.getCategoryId().equals("FavoritesCategory") && !isRecentTab &&
                    isVisible()) {
                displayFab(true);
            }
        }
    }
}
