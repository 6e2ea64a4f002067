/*
 * Main screen that lists the items of the current category. A bottom bar with favorites,
 * most-recents, cards and settings tabs swaps fragments tagged "ITEMLIST" in one container. Tab
 * choices go through selectFragment into onCategorySelected, which resolves a category, moves the
 * change listeners onto it, saves its id to preferences and rebuilds the list fragment and
 * toolbar. Persistence, image and key-manager events are posted to a Handler bound to this
 * activity, so handleMessage reloads the category and refreshes on the main thread. onResume
 * registers the listeners and restores the last tab, and onPause removes them and saves the tab. A
 * toolbar search view with a collapsible filter searches either all categories or only the current
 * one.
 */
package com.solsanor.onesafe.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.github.clans.fab.FloatingActionMenu;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.fragments.CategoryFragmentCallback;
import com.solsanor.onesafe.fragments.CategoryListFragment;
import com.solsanor.onesafe.fragments.DoubleProtectedItemListFragment;
import com.solsanor.onesafe.fragments.ItemListFragment;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.AllItemsCategory;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.CategoryPropertyChangeListener;
import com.solsanor.onesafe.persistence.FavoritesCategory;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemPropertyChangeListener;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.services.DownloadTask;
import com.solsanor.onesafe.settings.SettingsFragment;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.animation.AnimateView;
import com.solsanor.onesafe.ui.bottombar.BottomBar;
import com.solsanor.onesafe.ui.bottombar.OnTabSelectListener;
import com.solsanor.onesafe.utils.LBPermissionManager;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.ThemeUtils;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.dao.DaoException;

import java.util.Objects;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Acts as the list fragment's callback, as the category callback used by selectFragment, as the
 * Handler.Callback for change messages, and as a PropertyChangeListener registered with
 * KeyManagerFactory.
 */
public class ItemListMainActivity extends LBActivity implements ItemListFragment.ItemListFragmentCallback,
        Handler.Callback, CategoryFragmentCallback, PropertyChangeListener {

    /**
     * Message code that propertyChange posts for a MERGE event, and that handleMessage treats like
     * an item update. It is a case label beside the listener message codes, so all of these values
     * must stay distinct for the switch to compile.
     */
    private static final int MESSAGE_HANDLER_KEY_MANAGER_MERGE = 85942785;
    private BottomBar mBottomBar;
    /**
     * Boolean intent extra. When true, onResume forces tab 0, and onCreateOptionsMenu opens an
     * empty search once and then resets the extra to false.
     */
    public static final String FROM_SHORTCUT = "intent.from.shortcut";
    /**
     * Category whose items are shown and which both change listeners track. It is replaced by
     * setSelectedCategory, onCategorySelected and handleMessage.
     */
    protected Category category = null;
    /**
     * True while the search view is open. It hides the mode and sort menu items, and
     * onQueryTextChange reacts only while it is set.
     */
    private boolean searchUp = false;
    private boolean modeCard;
    /**
     * When true, onResume selects the tab index stored on the application object and flips this
     * flag back to false.
     */
    private boolean dataFrag = false;
    /**
     * Always this activity once onCreate has run; selectFragment routes tab choices through it.
     */
    private CategoryFragmentCallback callback;
    /**
     * Kept apart from category. onCreate checks it against the store, and the cards case of
     * selectFragment overwrites it with smart-view entry 1.
     */
    private Category selectedCategory;
    /**
     * True when the last selection came with categoryTab false. The toolbar then shows a clock
     * icon, and setCategory does not save all-items as the current category.
     */
    private boolean isRecentTab;
    /**
     * Handler built in onCreate with this activity as its callback, so the messages the listeners
     * post are handled by handleMessage on the creating (main) thread.
     */
    protected Handler handler;
    private ItemListFragment itemListFragment;
    private CategoryPropertyChangeListener categoryPropertyChangeListener;
    private ItemPropertyChangeListener itemPropertyChangeListener;
    private Toolbar mToolbar;
    /**
     * Built once by initBottomBar. Index 0 holds the categories from every persistence context and
     * index 1 the smart-view categories; getChild(1, n) always reads the second group.
     */
    private ArrayList<CategoryGroupContainer> categoryGroupArray;
    private ExpandableLayout mSearchFilterLayout;
    private TextView mSearchFilterAllTxt;
    private TextView mSearchFilterCategoryTxt;
    private LinearLayout mSearchFilterTitle;
    private TextView mSearchFilterTitleTxt;
    private ImageView mSearchFilterTitleIc;
    private AnimatedVectorDrawableCompat mSearchFilterExpandToCollapseAnim;
    private AnimatedVectorDrawableCompat mSearchFilterCollapseToExpandAnim;
    /**
     * Last query passed to setSearchString, replayed when the filter switches between all
     * categories and the current one.
     */
    private String mSearchString;
    /**
     * False searches all categories, true only the current category.
     */
    private boolean mCurrentCatFilterSelected;
    private DbxManager.EventListener mDbxEventListener;
    /**
     * Queued task that hides the sync spinner, kept so that a later show or onPause can cancel it.
     */
    private Runnable mShowDropboxProgressRunnable;
    /**
     * Created while the activity object is built on the main thread, so the runnables posted to it
     * run on the main looper.
     */
    private Handler mShowDropboxProgressHandler = new Handler();

    protected SearchView mSearchView;
    protected MenuItem searchMenuItem;

    protected FloatingActionMenu mFloatingActionMenu;
    protected View mWhiteBackground;

    /**
     * Runs on every return to the screen. It re-resolves the category, reattaches the listeners,
     * handles pending share work and restores the selected tab.
     */
    @Override
    protected void onResume() {
        OSLog.w(LOG_TAG, "--- Resuming activity ---    ");
        super.onResume();
        // The category is resolved first so that the listeners registered next track the current
        // one.
        setSelectedCategory();
        addPropertyChangeListeners(category);
        checkForExpiredPassword();
        // Re-read from the application object so that a card/list mode change stored there since
        // the last resume is applied.
        modeCard = ((OneSafe) getApplication()).isModeCard();
        if (dataFrag) {
            int optionnb = ((OneSafe) getApplication()).getOptionnb();
            mBottomBar.selectTabAtPosition(optionnb);
            dataFrag = !dataFrag;
        }
        // A pending share intent held by the application object is handed on to
        // ShareItemsActivity.
        if (((OneSafe) getApplication()).getIntentShare() != null) {
            startActivity(new Intent(this, ShareItemsActivity.class));
        }
        // A non-empty decrypt-share string needs the permission requested with code 1. If it is
        // not granted yet, onRequestPermissionsResult with code 1 finishes the work once the user
        // allows it.
        if (!((OneSafe) getApplication()).getDecryptShare()
                                         .equals("")) {
            if (LBPermissionManager.hasPermissionRequestThemIfNot(this,
                                                                  findViewById(R.id.viewSnack),
                                                                  1,
                                                                  getString(R.string.share_permission))) {
                // The string is cleared after use so the same share is not processed again on the
                // next resume.
                fshareDecrypt(((OneSafe) getApplication()).getDecryptShare());
                ((OneSafe) getApplication()).setDecryptShare("");
            }
        }

        // A shortcut launch forces position 0. Otherwise the stored tab position is restored,
        // defaulting to 2, which selectFragment handles as the cards case.
        if (this.getIntent().getBooleanExtra(FROM_SHORTCUT, false)) {
            mBottomBar.selectTabAtPosition(0);
            selectFragment(0);
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("bottom-bar-frag",
                                                                       Context.MODE_PRIVATE);
            mBottomBar.selectTabAtPosition(sharedPreferences.getInt("com.solsanor.onesafe.preferences.fragment", 2));
            // selectFragment is called directly only when no fragment has the ITEMLIST tag, so a
            // fragment already in the container is not replaced here.
            if (getSupportFragmentManager().findFragmentByTag("ITEMLIST") == null) {
                selectFragment(sharedPreferences.getInt("com.solsanor.onesafe.preferences.fragment", 2));
            }
        }
        // Recomputed on each resume because the tutorial and news counters live in preferences
        // that other screens can change.
        setBubbleNotification();

        // The listener is added here and removed in onPause, so sync events only touch the toolbar
        // while the screen is in the foreground.
        listenToDropboxEvent();
    }

    /**
     * Makes a new listener on each resume and keeps it in mDbxEventListener, because onPause must
     * remove that same instance. Start and in-progress events show the spinner; shutdown, unlink,
     * completion and failure hide it; log updates are ignored.
     */
    private void listenToDropboxEvent() {
        mDbxEventListener = new DbxManager.EventListener() {
            @Override
            public void onStart() {
                showDropboxProgress(true);
            }

            @Override
            public void onShutdown() {
                showDropboxProgress(false);
            }

            @Override
            public void onUnlink() {
                showDropboxProgress(false);
            }

            @Override
            public void onSyncComplete() {
                showDropboxProgress(false);
            }

            @Override
            public void onSyncFailure() {
                showDropboxProgress(false);
            }

            @Override
            public void onSyncInProgress() {
                showDropboxProgress(true);
            }

            @Override
            public void onSyncUpdateLog(String log) {
            }
        };
        DbxManager.getInstance().addEventListener(mDbxEventListener);
    }

    /**
     * Does nothing while the settings fragment holds the ITEMLIST tag. Showing first cancels any
     * queued hide. Hiding waits 1000 ms, so a stop followed by a start within one second leaves
     * the spinner visible.
     */
    public void showDropboxProgress(Boolean visible) {
        if (!(getSupportFragmentManager().findFragmentByTag("ITEMLIST") instanceof SettingsFragment)) {
            if (visible) {
                if (mShowDropboxProgressRunnable != null) {
                    mShowDropboxProgressHandler.removeCallbacks(mShowDropboxProgressRunnable);
                }
                // runOnUiThread lets this be called from any thread. The null checks cover a
                // toolbar layout without the spinner view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mToolbar != null && mToolbar.findViewById(R.id.progressBarSyncronizing) != null){
                            mToolbar.findViewById(R.id.progressBarSyncronizing).setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // delay hiding the sync progress bar
                mShowDropboxProgressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mToolbar != null && mToolbar.findViewById(R.id.progressBarSyncronizing) != null){
                                    mToolbar.findViewById(R.id.progressBarSyncronizing).setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                };
                // The hide is posted with a delay of 1000 ms; its inner runOnUiThread does the
                // view work on the UI thread.
                mShowDropboxProgressHandler.postDelayed(mShowDropboxProgressRunnable, 1000);
            }
        }
    }

    /**
     * Order matters here. The category must exist before the listeners take it and before
     * initSearchFilter reads its name, and initBottomBar must build categoryGroupArray before any
     * tab selection reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_item_list);

        initDrawerAndToolbar();

        // category is null on a fresh instance, so it is resolved from the intent, preferences or
        // store before anything uses it.
        if (category == null) {
            setSelectedCategory();
        }
        handler = new Handler(this);
        // Both listeners post to handler and start out tracking the category resolved above.
        categoryPropertyChangeListener = new CategoryPropertyChangeListener(handler);
        categoryPropertyChangeListener.setCategory(category);
        itemPropertyChangeListener = new ItemPropertyChangeListener(handler);
        itemPropertyChangeListener.setCategory(category);
        modeCard = ((OneSafe) getApplication()).isModeCard();
        ((OneSafe) getApplication()).setOptionnb(2);
        getPersistenceContext();
        // Falls back to the default category when nothing was selected before.
        if (selectedCategory == null) {
            selectedCategory = PersistenceManager.getDefaultCategory();
        }
        // Assigning this cannot throw ClassCastException, so callback always ends up as this
        // activity.
        try {
            callback = this;
        } catch (final ClassCastException e) {
            callback = null;
        }
        initFloatingActionButton();
        initSearchFilter();
        // Reloads selectedCategory from its own persistence context. The local variable shadows
        // the field, so the field category is not touched here.
        Category category = PersistenceManager.getInstance(selectedCategory.getCallback()
                                                                           .getPersistenceContext())
                                              .loadCategory(selectedCategory.getId());
        // A null result means the category no longer exists in its store, so the default is used
        // and announced through onCategorySelected with force true, which rebuilds the list.
        if (category == null) {
            selectedCategory = PersistenceManager.getDefaultCategory();
            if (callback != null) {
                callback.onCategorySelected(Action.SELECT, selectedCategory, true, true);
            }
        } else {
            selectedCategory = category;
        }
        // The bar's tab listener calls selectFragment, which needs categoryGroupArray, so that
        // array is built here before the listener is attached.
        initBottomBar();
        // ShortcutManager only exists from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            initShortcuts();
        }
    }

    //region ShortCuts

    /*
     * Add shortcuts to the app icon for API >= 25
      */

    private void initShortcuts() {

        // Sets four dynamic launcher shortcuts. Each opens MainActivity with ACTION_MAIN, because
        // shortcut intents must carry an action, and with a "shortcut_intent_key" extra naming the
        // shortcut. setDynamicShortcuts replaces the whole list, so calling it on every onCreate
        // adds no duplicates.
        ShortcutManager mShortcutManager = getSystemService(ShortcutManager.class);

        ShortcutInfo webAccountShortCut = new ShortcutInfo.Builder(this, "shortcut_web_account")
                .setShortLabel(getString(R.string.com_solsanor_sg_onesafe4_addwebaccount))
                .setIcon(Icon.createWithResource(this, R.drawable.icon_shortcut_web))
                .setIntent(
                        new Intent(Intent.ACTION_MAIN, android.net.Uri.EMPTY, this, MainActivity.class)
                                .putExtra("shortcut_intent_key", "shortcut_web_account")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                .build();

        ShortcutInfo scanShortCut = new ShortcutInfo.Builder(this, "shortcut_scan")
                .setShortLabel(getString(R.string.scan_a_card))
                .setIcon(Icon.createWithResource(this, R.drawable.icon_shortcut_scan))
                .setIntent(
                        new Intent(Intent.ACTION_MAIN, android.net.Uri.EMPTY, this, MainActivity.class)
                                .putExtra("shortcut_intent_key", "shortcut_scan")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                .build();

        ShortcutInfo browseShortCut = new ShortcutInfo.Builder(this, "shortcut_browse")
                .setShortLabel(getString(R.string.add_a_file))
                .setIcon(Icon.createWithResource(this, R.drawable.icon_shortcut_browse))
                .setIntent(
                        new Intent(Intent.ACTION_MAIN, android.net.Uri.EMPTY, this, MainActivity.class)
                                .putExtra("shortcut_intent_key", "shortcut_browse")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                .build();

        ShortcutInfo searchShortCut = new ShortcutInfo.Builder(this, "shortcut_search")
                .setShortLabel(getString(R.string.com_solsanor_sg_onesafe4_search))
                .setIcon(Icon.createWithResource(this, R.drawable.icon_shortcut_search))
                .setIntent(
                        new Intent(Intent.ACTION_MAIN, android.net.Uri.EMPTY, this, MainActivity.class)
                                .putExtra("shortcut_intent_key", "shortcut_search")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                .build();
        mShortcutManager.setDynamicShortcuts(Arrays.asList(webAccountShortCut, scanShortCut, browseShortCut, searchShortCut));

    }
    //endregion ShortCuts

    @Override
    public void closeTheDoors() {
        // Delegates to LBActivity. It is also reached from the lock menu item and from back when
        // the list fragment does not consume it.
        super.closeTheDoors();
    }

    /**
     * Resolves category in this order: the intent's category, then the id saved under
     * "current-category-id", then the first stored category, then the default. An intent category
     * from an unlinked DbxManager context is swapped for the default.
     */
    private void setSelectedCategory() {
        category = getCategoryFromIntent();

        if (category == null) {
            // -1 marks that no id has been saved yet.
            long id = getPreferences(Context.MODE_PRIVATE).getLong("current-category-id",
                                                                   -1); // restore last state of the category
            if (id != -1) {
                PersistenceManager manager = getPersistenceManager();
                if (manager != null) {
                    category = manager.loadCategory(id);
                }
            }

            // An empty list is the default so that size() is safe when no persistence manager is
            // available.
            List<Category> categories = Collections.emptyList();
            if (category == null) {
                PersistenceManager manager = getPersistenceManager();
                if (manager != null) {
                    categories = manager.loadAllCategories();
                }
                if (categories.size() > 0) {
                    category = categories.get(0);
                } else {
                    category = PersistenceManager.getDefaultCategory();
                }
            }
        } else {
            if (category.getCallback()
                        .getPersistenceContext()
                        .isDropbox()) {
                if (!DbxManager.getInstance()
                               .isLinked()) {
                    category = PersistenceManager.getDefaultCategory();
                }
            }
        }
        // refresh reloads the entity from the database; when greenDAO cannot do that it throws
        // DaoException and the default category is used instead.
        try {
            category.refresh();
        } catch (DaoException e) {
            category = PersistenceManager.getDefaultCategory();
        }
        OSLog.v(LOG_TAG, "setSelectedCategory: v" + category.getName());
    }

    /**
     * Points both listeners at the category, then registers them for five persistence event names,
     * item changes, image refreshes and key-manager events. removePropertyChangeListeners must
     * list the same registrations so that onPause and setCategory detach everything added here.
     */
    private void addPropertyChangeListeners(final Category category) {
        categoryPropertyChangeListener.setCategory(category);
        itemPropertyChangeListener.setCategory(category);
        PersistenceManager.addCategoryPropertyChangeListener("update", categoryPropertyChangeListener);
        PersistenceManager.addCategoryPropertyChangeListener("updateInTx", categoryPropertyChangeListener);
        PersistenceManager.addCategoryPropertyChangeListener("insertOrReplace", categoryPropertyChangeListener);
        PersistenceManager.addCategoryPropertyChangeListener(
                "insertOrReplaceInTx",
                categoryPropertyChangeListener
        );
        PersistenceManager.addCategoryPropertyChangeListener("delete_variant", categoryPropertyChangeListener);
        PersistenceManager.addItemPropertyChangeListener(itemPropertyChangeListener);
        ImageManager.getInstance()
                    .addEntityImageListener(ImageManager.ChangeEvent.REFRESH, categoryPropertyChangeListener);
        KeyManagerFactory.addPropertyChangeListener(this);
    }

    /**
     * The dialog appears only when the launching intent flags an expired password and
     * DefaultPasswordManager still reports it expired.
     */
    private void checkForExpiredPassword() {
        if (getIntent().hasExtra("com.solsanor.onesafe.password-expired")
                && getIntent().getExtras()
                              .getBoolean("com.solsanor.onesafe.password-expired")) {
            if (DefaultPasswordManager.getInstance()
                                      .isPasswordExpired()) {
                showExpiredPasswordDialog();
            }
        }
    }

    /**
     * Fills the custom toolbar. With a null title and an ordinary category it shows the category's
     * name and icon, plus an arrow that opens the category picker. Favorites, all-items and the
     * recent tab get fixed white-tinted icons, and only all-items keeps the picker. With doSync
     * true, only the title is set and the icon, arrow and spinner are hidden. It returns early
     * without a category or without the categoryIcon view.
     */
    public void setupActionBarCategoryCustom(String strRecent, boolean doSync) {
        // Cleared first so the toolbar is clickable only when a branch below sets a new listener.
        mToolbar.setOnClickListener(null);
        if (category == null
                || mToolbar.findViewById(R.id.categoryIcon) == null) {
            return;
        }
        // The built-in views are recognised by the category ids "FavoritesCategory" and
        // "AllItemsCategory"; any other id counts as an ordinary category.
        if (strRecent == null && !category.getCategoryId()
                                          .equals("FavoritesCategory")
                && !category.getCategoryId()
                            .equals("AllItemsCategory")) {
            strRecent = category.getName();
            if (!doSync) {
                category.initImageView(this,
                                       (ImageView) mToolbar.findViewById(R.id.categoryIcon),
                                       (LottieAnimationView) mToolbar.findViewById(R.id.categoryIconLottie));
                ((ImageView) mToolbar.findViewById(R.id.categoryIcon)).clearColorFilter();
                mToolbar.findViewById(R.id.toolbarIcon)
                        .setVisibility(View.VISIBLE);
                mToolbar.findViewById(R.id.toolbarArrow)
                        .setVisibility(View.VISIBLE);
                mToolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog();
                    }
                });
            }
        } else {
            if (!doSync) {
                mToolbar.findViewById(R.id.categoryIconLottie)
                        .setVisibility(View.GONE);
                mToolbar.findViewById(R.id.categoryIcon)
                        .setVisibility(View.VISIBLE);
                mToolbar.findViewById(R.id.toolbarIcon)
                        .setVisibility(View.VISIBLE);
                mToolbar.findViewById(R.id.toolbarArrow)
                        .setVisibility(View.GONE);
                // The recent tab is checked before the category id, so a recent listing shows the
                // clock icon with no picker and keeps the caller's title.
                if (isRecentTab) {
                    ((ImageView) mToolbar.findViewById(R.id.categoryIcon)).setImageResource(R.drawable.clock);
                } else if (category.getCategoryId()
                                   .equals("FavoritesCategory")) {
                    ((ImageView) mToolbar.findViewById(R.id.categoryIcon)).setImageResource(R.drawable.star_favorite);
                    strRecent = category.getName();
                } else if (category.getCategoryId()
                                   .equals("AllItemsCategory")) {
                    ((ImageView) mToolbar.findViewById(R.id.categoryIcon)).setImageResource(R.drawable.ic_toolbar_all);
                    strRecent = category.getName();
                    mToolbar.findViewById(R.id.toolbarArrow)
                            .setVisibility(View.VISIBLE);
                    mToolbar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    });
                }
                ((ImageView) mToolbar.findViewById(R.id.categoryIcon)).setColorFilter(Color.WHITE);
            }
        }
        ((TextView) mToolbar.findViewById(R.id.toolbarTitle)).setText(strRecent);
        if (doSync) {
            mToolbar.findViewById(R.id.toolbarIcon)
                    .setVisibility(View.GONE);
            mToolbar.findViewById(R.id.toolbarArrow)
                    .setVisibility(View.GONE);
            mToolbar.findViewById(R.id.progressBarSyncronizing)
                    .setVisibility(View.GONE);
        }
        // Hands the resolved title on to LBActivity's setupActionBar.
        super.setupActionBar(strRecent, false, 0);
    }

    void showDialog() {



        // Any fragment already tagged "dialog" is removed in the same transaction, so at most one
        // category picker exists. onActivityResult uses the same tag to pass results to it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        CategoryListFragment newFragment = CategoryListFragment.newInstance(true);
        newFragment.setStyle(DialogFragment.STYLE_NO_FRAME,
                             ThemeUtils.getCurrentTintColor(this).themeTransparentResId);
        newFragment.show(ft,
                         "dialog");
    }

    /**
     * Splits the share string on "=" and takes each value up to the next "&". For "a=ID&b=S&c=K"
     * the parts are "a", "ID&b", "S&c" and "K", giving id "ID", salt "S" and key "K". Without a
     * fourth part the key stays null. Fewer than three parts throw ArrayIndexOutOfBoundsException.
     */
    private void fshareDecrypt(String data) {
        String[] split = data.split("=");
        String args = split[1].split("&")[0];
        String salt = split[2].split("&")[0];
        String decipherKey = null;
        if (split.length > 3) {
            decipherKey = split[3].split("&")[0];
        }
        // Fetches the SenderRequest object by id in the background. On success with an "osis"
        // file, DownloadTask fetches the file URL using the object's own salt, the parsed key and
        // id, and its receiversMails list. Errors, or an object without a file, do nothing.
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("SenderRequest");
        final String finalKey = decipherKey;
        final String finalArgs = args;
        query.getInBackground(args, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if ((e == null) && (object.get("osis") != null)) {
                    ParseFile file = (ParseFile) object.get("osis");
                    new DownloadTask(ItemListMainActivity.this,
                                     getPersistenceContext(),
                                     ItemListMainActivity.this,
                                     object.getString("salt"),
                                     finalKey,
                                     finalArgs,
                                     (List<String>) object.get("receiversMails")).execute(file.getUrl());
                }
            }
        });

        ((OneSafe) getApplication()).setDecryptShare("");
    }

    /**
     * Maps a bottom-bar position to a selection. 0 selects smart-view entry 0 as a category tab. 1
     * selects smart-view entry 1 with categoryTab false, which sets isRecentTab. 2 restores the
     * last saved category, and 3 shows settings. Other values do nothing.
     */
    private void selectFragment(int position) {
        switch (position) {
            case 0:
                if (callback != null) {
                    callback.onCategorySelected(Action.SELECT,
                                                getChild(1,
                                                         0),
                                                true,
                                                true);
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onCategorySelected(Action.SELECT,
                                                getChild(1,
                                                         1),
                                                false,
                                                true);
                }
                break;
            case 2:
                selectedCategory = getChild(1,
                                            1);
                if (callback != null) {
                    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                    // A saved favorites id is replaced by the all-items id, so the cards tab never
                    // reopens favorites. apply updates the in-memory preferences at once, so the
                    // setSelectedCategory call below already reads the new id.
                    if (preferences.getLong("current-category-id",
                                            -1) == FavoritesCategory.FAVORITE_ID) {

                        SharedPreferences.Editor editor = preferences.edit();
                        final long rootId = AllItemsCategory.ALL_ITEMS_ID;
                        editor.putLong("current-category-id",
                                       rootId);
                        editor.apply();
                    }
                    setSelectedCategory();
                    callback.onCategorySelected(Action.SELECT,
                                                category,
                                                true,
                                                true);
                }
                break;
            case 3:
                if (callback != null) {
                    callback.onSettingClicked();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The badge count on tab 3 is 1 when "seenTuto" is false, plus "newsNotSeen" (default 1) when
     * it is positive. For example, seenTuto false and newsNotSeen 2 give 3, while seenTuto true
     * and newsNotSeen 0 remove the badge. A missing seenTuto counts as seen.
     */
    private void setBubbleNotification() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        int notSeen = prefs.getBoolean("seenTuto",
                                       true) == false ? 1 : 0;
        int newsNotSeen = prefs.getInt("newsNotSeen",
                                       1);
        if (newsNotSeen > 0) {
            notSeen += newsNotSeen;
        }

        if (notSeen > 0) {
            mBottomBar.getTabAtPosition(3)
                      .setBadgeCount(notSeen);
            mBottomBar.setBadgeBackgroundColor(ResourcesCompat.getColor(getResources(),
                                                                        R.color.defaultRed,
                                                                        null));
        } else {
            mBottomBar.getTabAtPosition(3)
                      .removeBadge();
        }
    }

    /**
     * OK opens the change-password workflow, with the password manager passed as an extra. Cancel
     * updates the password reminder and clears currentAlertDialog. The built dialog is stored in
     * currentAlertDialog, inherited from LBActivity.
     */
    public void showExpiredPasswordDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.auto_lock)
               .content(R.string.your_password_has_expired_would_you_like_to_change_it);
        final Context activity = this;

        builder.positiveText(R.string.ok)
               .onPositive(new MaterialDialog.SingleButtonCallback() {
                   @Override
                   public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                       Intent intent = new Intent();
                       intent.setClass(activity,
                                       ActivityManager.ActivityKey.ChangePasswordWorkflow.getActivityClass());
                       intent.putExtra("com.solsanor.onesafe.password-manager",
                                       DefaultPasswordManager.getInstance());

                       startActivity(intent);
                   }
               });

        builder.negativeText(R.string.cancel)
               .onNegative(new MaterialDialog.SingleButtonCallback() {
                   @Override
                   public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ((DefaultPasswordManager) DefaultPasswordManager.getInstance()).updatePasswordReminder();

                       currentAlertDialog = null;
                   }
               });
        currentAlertDialog = builder.build();
        currentAlertDialog.show();
    }

    /**
     * Group 0 holds every stored category and group 1 the smart views. initBottomBar must have
     * run, and an index out of range throws IndexOutOfBoundsException.
     */
    public Category getChild(int groupPosition, int childPosition) {
        return this.getGroup(groupPosition)
                   .get(childPosition);
    }

    public List<Category> getGroup(int groupPosition) {
        return categoryGroupArray.get(groupPosition).categories;
    }

    /**
     * Must run before setupActionBarCategoryCustom, which looks up its views inside mToolbar.
     */
    private void initDrawerAndToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

    }

    private void initFloatingActionButton() {
        mFloatingActionMenu = findViewById(R.id.floating_action_menu);
        mWhiteBackground = findViewById(R.id.whiteBackground);
    }

    /**
     * Does nothing without a menu or when it is already closed. When animated, the white
     * background fades over 500 ms and is hidden when the fade completes. The menu itself always
     * closes without animation.
     */
    public void closeFloatingActionButtons(boolean animated) {

        if (mFloatingActionMenu == null || !mFloatingActionMenu.isOpened()) {
            return;
        }
        if (animated) {
            AnimateView.animateViewAlphaWithAlphaDurationAndCompletion(0.8f, mWhiteBackground, false, 500, new AnimateView.OnAnimationCompleteListener() {
                @Override
                public void done(View view) {
                    mWhiteBackground.setVisibility(View.GONE);
                }
            });
        } else {
            mWhiteBackground.setVisibility(View.GONE);
        }
        mFloatingActionMenu.close(false);

    }

    /**
     * categoryGroupArray is filled only while null, so stored categories added later do not appear
     * in it for this instance. The listener maps each tab id to a selectFragment position.
     */
    private void initBottomBar() {
        mBottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        if (categoryGroupArray == null) {
            categoryGroupArray = new ArrayList<>();
            List<Category> categories = PersistenceManager.loadAllCategoriesInEveryContext();
            CategoryGroupContainer group = new CategoryGroupContainer(categories);
            categoryGroupArray.add(group);
            categories = PersistenceManager.getDefaultInstance()
                                           .loadSmartViewCategories();
            group = new CategoryGroupContainer(categories);
            categoryGroupArray.add(group);
        }
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Hidden first, so every tab except cards leaves the floating menu hidden. The
                // search view is also iconified on any tab change.
                mFloatingActionMenu.setVisibility(View.INVISIBLE);
                if (mSearchView != null) {
                    mSearchView.setIconified(true);
                }
                if (tabId == R.id.bottom_tab_favorites) {
                    selectFragment(0);
                } else if (tabId == R.id.bottom_tab_most_recents) {
                    selectFragment(1);
                } else if (tabId == R.id.bottom_tab_cards) {
                    mFloatingActionMenu.setVisibility(View.VISIBLE);
                    selectFragment(2);
                } else if (tabId == R.id.bottom_tab_settings) {
                    selectFragment(3);
                }
            }
        });

    }

    /**
     * Binds the filter views and loads the two arrow animations, then resets the filter. category
     * must already be set because its name is used as a label.
     */
    private void initSearchFilter() {
        mSearchFilterTitle = (LinearLayout) findViewById(R.id.toolbar_filter_title);
        mSearchFilterTitleTxt = (TextView) findViewById(R.id.toolbar_filter_title_txt);
        mSearchFilterTitleIc = (ImageView) findViewById(R.id.toolbar_filter_title_icon);
        mSearchFilterLayout = (ExpandableLayout) findViewById(R.id.toolbar_filter_layout);
        mSearchFilterAllTxt = (TextView) findViewById(R.id.toolbar_filter_all_txt);
        mSearchFilterCategoryTxt = (TextView) findViewById(R.id.toolbar_filter_category_txt);
        mSearchFilterExpandToCollapseAnim = AnimatedVectorDrawableCompat.create(this, R.drawable.expand_to_collapse);
        mSearchFilterCollapseToExpandAnim = AnimatedVectorDrawableCompat.create(this, R.drawable.collapse_to_expand);
        initSearchFilterProperties();
    }

    /**
     * Resets the filter to hidden and collapsed, with "all categories" selected. It runs after
     * every category change, so the category option always shows the current name.
     */
    private void initSearchFilterProperties() {
        mSearchFilterTitle.setVisibility(View.GONE);
        mSearchFilterTitleTxt.setText(getString(R.string.search_in_all_category));
        mSearchFilterLayout.collapse(false);
        mSearchFilterAllTxt.setText(getString(R.string.all_categories));
        mSearchFilterCategoryTxt.setText(category.getName());
        mSearchFilterAllTxt.setSelected(true);
        mSearchFilterCategoryTxt.setSelected(false);
        setSelectedFilter(mSearchFilterAllTxt);
        mCurrentCatFilterSelected = false;
    }

    /**
     * Toggles the filter panel and plays the arrow animation that matches the new state.
     */
    public void onSearchFilterClick(View v) {
        if (mSearchFilterLayout.isExpanded()) {
            mSearchFilterLayout.collapse();
            mSearchFilterTitleIc.setImageDrawable(mSearchFilterExpandToCollapseAnim);
            mSearchFilterExpandToCollapseAnim.start();
        } else {
            mSearchFilterLayout.expand();
            mSearchFilterTitleIc.setImageDrawable(mSearchFilterCollapseToExpandAnim);
            mSearchFilterCollapseToExpandAnim.start();
        }
    }

    /**
     * Choosing the scope that is not yet active switches the labels and styles and replays
     * mSearchString in the new scope. Tapping the active scope changes nothing but the collapse.
     * The panel collapses in every case.
     */
    public void onSearchFilterSelected(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toolbar_filter_all_txt) {
            if (mCurrentCatFilterSelected) {
                mCurrentCatFilterSelected = false;
                mSearchFilterTitleTxt.setText(getString(R.string.search_in_all_category));
                setSelectedFilter(mSearchFilterAllTxt);
                setUnselectedFilter(mSearchFilterCategoryTxt);
                mSearchFilterAllTxt.setSelected(true);
                mSearchFilterCategoryTxt.setSelected(false);
                setSearchString(mSearchString, mCurrentCatFilterSelected);
            }
        } else if (viewId == R.id.toolbar_filter_category_txt) {
            if (!mCurrentCatFilterSelected) {
                mCurrentCatFilterSelected = true;
                mSearchFilterTitleTxt.setText(getString(R.string.search_in, category.getName()));
                setSelectedFilter(mSearchFilterCategoryTxt);
                setUnselectedFilter(mSearchFilterAllTxt);
                mSearchFilterAllTxt.setSelected(false);
                mSearchFilterCategoryTxt.setSelected(true);
                setSearchString(mSearchString, mCurrentCatFilterSelected);
            }
        }
        mSearchFilterLayout.collapse();
        mSearchFilterTitleIc.setImageDrawable(mSearchFilterExpandToCollapseAnim);
        mSearchFilterExpandToCollapseAnim.start();
    }

    private void setSelectedFilter(TextView textView) {
        textView.setTextColor(ThemeUtils.getThemeAccentColor(this));
        textView.setTypeface(null,
                             Typeface.BOLD);
    }

    private void setUnselectedFilter(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(this,
                                                     com.mikepenz.materialize.R.color.md_black_1000));
        textView.setTypeface(null,
                             Typeface.NORMAL);
    }

    /**
     * A null query is ignored, while an empty one still runs. itemListFragment must exist. The
     * query is stored after the search so that filter changes can replay it.
     */
    public void setSearchString(final String searchString, boolean currentCategory) {
        if (searchString == null) {
            return;
        }
        itemListFragment.performSearch(searchString, currentCategory);
        mSearchString = searchString;
    }

    @Override
    public Category getCategory() {
        return this.category;
    }

    /**
     * The old category resets its tentative-remain state and the listeners are detached before
     * being attached to the new one. Callers pass a non-null category, since cat.getCallback() is
     * read without a null check.
     */
    private void setCategory(Category cat) {
        Category oldCategory = category;
        if (oldCategory != null) {
            oldCategory.resetTentativeRemain();
            removePropertyChangeListeners();
        }
        category = cat;
        if (cat != null) {
            addPropertyChangeListeners(cat);
        }
        if (cat.getCallback() != null) {
            // Favorites is never saved, and all-items is saved only outside the recent tab. Saving
            // writes the id and persistence context and switches the persistence manager to that
            // context. For example, all-items picked from the cards tab is saved, but the same
            // category shown from the recent tab is not.
            if (cat.getId() != FavoritesCategory.FAVORITE_ID && (cat.getId() != AllItemsCategory.ALL_ITEMS_ID || !isRecentTab)) {
                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("current-category-id",
                               cat.getId());
                editor.putString("com.solsanor.onesafe.preferences.persistence-context",
                                 cat.getCallback()
                                    .getPersistenceContext().toString());
                editor.apply();
                setPersistenceManager(PersistenceManager.getInstance(cat.getCallback()
                                                                        .getPersistenceContext()));
            }
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Only MERGE events are forwarded, as a handler message, so the list refresh happens in
        // handleMessage.
        if (event.getPropertyName().equals("MERGE")) {
            Message message = handler.obtainMessage();
            message.what = MESSAGE_HANDLER_KEY_MANAGER_MERGE;
            message.sendToTarget();
        }
    }

    /**
     * Undoes onResume. It removes the DbxManager listener, cancels a pending spinner hide,
     * detaches the change listeners and saves the current tab position for onResume to restore.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DbxManager.getInstance()
                .removeEventListener(mDbxEventListener);
        if (mShowDropboxProgressRunnable != null) {
            mShowDropboxProgressHandler.removeCallbacks(mShowDropboxProgressRunnable);
        }
        removePropertyChangeListeners();
        getSharedPreferences("bottom-bar-frag", Context.MODE_PRIVATE).edit()
                .putInt("com.solsanor.onesafe.preferences.fragment", mBottomBar.getCurrentTabPosition())
                .apply();
    }

    private void removePropertyChangeListeners() {
        PersistenceManager.removeCategoryPropertyChangeListener("update", categoryPropertyChangeListener);
        PersistenceManager.removeCategoryPropertyChangeListener("updateInTx", categoryPropertyChangeListener);
        PersistenceManager.removeCategoryPropertyChangeListener("insertOrReplace", categoryPropertyChangeListener);
        PersistenceManager.removeCategoryPropertyChangeListener(
                "insertOrReplaceInTx",
                categoryPropertyChangeListener
        );
        PersistenceManager.removeCategoryPropertyChangeListener("delete_variant", categoryPropertyChangeListener);
        PersistenceManager.removeItemPropertyChangeListener(itemPropertyChangeListener);
        ImageManager.getInstance()
                    .removeEntityImageListener(ImageManager.ChangeEvent.REFRESH, categoryPropertyChangeListener);
        KeyManagerFactory.removePropertyChangeListener(this);
    }

    @Override
    public void setSlidingEnabled(boolean enabled) {
        // Nothing to do here.
    }

    @Override
    public void toggleSideMenu(boolean visible) {
        // Nothing to do here.
    }

    /**
     * Central selection path. force, or a category that differs from the current one by reference,
     * rebuilds the selection; otherwise nothing happens.
     */
    @Override
    public void onCategorySelected(Action action,
                                   Category category,
                                   boolean categoryTab,
                                   boolean force) {
        // A category from a non-category tab, or one that is not editable, clears this.category
        // first, so the reference check below always passes for it.
        if ((category != null) && (!categoryTab || !category.isEditable())) {
            this.category = null;
        }
        // The comparison is by reference, so an equal category loaded as another object still
        // counts as a change.
        if (force || this.category != category) {
            if (category != null) {
                this.category = category;
            } else {
                this.category = ((OneSafe) getApplication()).getCategory();
            }
            // Fallback when no category is known: the first stored category across all contexts,
            // otherwise smart-view entry 1. A category whose callback has no persistence context
            // gets the same fallback.
            if (this.category == null) {
                if (PersistenceManager.loadAllCategoriesInEveryContext()
                                      .size() != 0) {
                    this.category = PersistenceManager.loadAllCategoriesInEveryContext()
                                                      .get(0);
                } else {
                    this.category = PersistenceManager.getDefaultInstance()
                                                      .loadSmartViewCategories()
                                                      .get(1);
                }
            } else if (this.category.getCallback() != null) {
                if (this.category.getCallback()
                                 .getPersistenceContext() == null) {
                    if (PersistenceManager.loadAllCategoriesInEveryContext()
                                          .size() != 0) {
                        this.category = PersistenceManager.loadAllCategoriesInEveryContext()
                                                          .get(0);
                    } else {
                        this.category = PersistenceManager.getDefaultInstance()
                                                          .loadSmartViewCategories()
                                                          .get(1);
                    }
                }
            }
            // Set before setCategory, which reads isRecentTab to decide whether all-items is
            // saved.
            isRecentTab = !categoryTab;
            setCategory(this.category);

            // While settings holds the ITEMLIST tag, the list and toolbar are rebuilt only when
            // force is set. A non-category tab always redraws the toolbar with the "recent" title.
            if (force || !(getSupportFragmentManager().findFragmentByTag("ITEMLIST") instanceof SettingsFragment)) {
                setFragmentForCategory();
            }
            if (categoryTab) {
                if (force || !(getSupportFragmentManager().findFragmentByTag("ITEMLIST") instanceof SettingsFragment)) {
                    setupActionBarCategoryCustom(null,
                                                 false);
                }
                OSLog.v(LOG_TAG,
                        "onCategorySelected - category: [" + this.category.getName() + "]");
            } else {
                setupActionBarCategoryCustom(getString(R.string.recent),
                                             false);
            }
            // The menu is rebuilt, the filter is reset to all categories for the new category, and
            // any open search is collapsed.
            supportInvalidateOptionsMenu();
            initSearchFilterProperties();
            collapseSearchMenu();

        }
    }

    /**
     * Finishes the old list fragment, then creates a DoubleProtectedItemListFragment when getValue
     * reports the category's master-code flag, and a plain ItemListFragment otherwise.
     */
    private void setFragmentForCategory() {
        if (itemListFragment != null) {
            itemListFragment.onComplete();
        }
        searchUp = false;

        itemListFragment = getValue(category.getMasterCodeProtected(),
                                    false) ? new DoubleProtectedItemListFragment()
                : new ItemListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentContainer,
                   itemListFragment,
                   "ITEMLIST");
        // commitAllowingStateLoss lets this run even after the state is saved.
        // executePendingTransactions makes the new fragment findable by the ITEMLIST tag straight
        // away.
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Only a visible search item is collapsed; collapsing it runs the collapse listener that
     * restores the menu.
     */
    private void collapseSearchMenu() {
        if (searchMenuItem != null && searchMenuItem.isVisible()) {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public void onComplete() {
        itemListFragment.refreshAllAndBackToNormalMode();
    }

    /**
     * Settings takes the same ITEMLIST tag, so lookups by that tag elsewhere see SettingsFragment
     * and skip list and toolbar work. itemListFragment still refers to the list fragment that was
     * replaced.
     */
    @Override
    public void onSettingClicked() {
        searchUp = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentContainer,
                   new SettingsFragment(),
                   "ITEMLIST");
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Compares category id strings and returns false when either category or either id is null.
     * Every call also clears the application's scroll state.
     */
    @Override
    public boolean isCategorySelected(Category otherCategory) {
        boolean res = false;

        if ((category != null) && (category.getCategoryId() != null) && (otherCategory != null) && (otherCategory.getCategoryId() !=
                null)) {
            res = category.getCategoryId()
                          .equals(otherCategory.getCategoryId());
        }
        ((OneSafe) getApplication()).setScroolState(null);
        ((OneSafe) getApplication()).setScroolState(null);
        return res;
    }

    @Override
    public List<Item> getSelectedItems() {
        return itemListFragment.getSelectedItems();
    }

    /**
     * Starts the PreviewSetList activity with the category id and persistence context, using
     * request code 1002. Its result reaches the ITEMLIST fragment through onActivityResult.
     */
    @Override
    public void createItem(Category category) {
        Intent intent = new Intent();
        intent.putExtra("com.solsanor.onesafe.persistence.category.id",
                        category.getId());
        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext",
                        category.getCallback()
                                .getPersistenceContext());
        intent.putExtra("com.solsanor.onesafe.persistence.item.activity.mode",
                        (byte) 8);
        intent.setClass(this,
                        ActivityManager.ActivityKey.PreviewSetList.getActivityClass());
        startActivityForResult(intent,
                               1002);
    }

    /**
     * Before looking at the message code, it reloads category from its persistence context and
     * refreshes it, falling back to the default if the category is gone, so even unhandled codes
     * replace the category object. A category update redraws the toolbar, item updates and merges
     * refresh the list, and other codes return false.
     */
    @Override
    public boolean handleMessage(final Message message) {
        // category.getCallback() must be non-null here to reach the persistence context.
        final PersistenceManager persistenceManager = category == null ? null
                : PersistenceManager.getInstance(category.getCallback()
                                                         .getPersistenceContext());
        category = persistenceManager == null ? null : persistenceManager.loadCategory(category.getId());

        if (category == null) {
            category = PersistenceManager.getDefaultCategory();
        }
        category.refresh();
        boolean handle = true;
        switch (message.what) {
            case CategoryPropertyChangeListener.MESSAGE_HANDLER_CODE_CATEGORY_UPDATE:
                setupActionBarCategoryCustom(null,
                                             false);
                break;
            case ItemPropertyChangeListener.MESSAGE_HANDLER_CODE_ITEM_UPDATE:
            case MESSAGE_HANDLER_KEY_MANAGER_MERGE:
                itemListFragment.refreshAndNotify();
                break;
            default:
                handle = false;
        }
        return handle;
    }

    /**
     * Code 1095 first clears the sharing flag. Every result is then passed to the ITEMLIST
     * fragment and to any "dialog" fragment, so they receive results for requests made through
     * this activity, such as createItem's 1002.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);
        if (requestCode == 1095) {
            ApplicationPreferences.setSharingData(false);
        }
        final Fragment itemListFragment = getSupportFragmentManager().findFragmentByTag("ITEMLIST");
        if (itemListFragment != null) {
            itemListFragment.onActivityResult(requestCode,
                                              resultCode,
                                              data);
        }
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialog != null) {
            dialog.onActivityResult(requestCode,
                                    resultCode,
                                    data);
        }
    }

    @Override
    public void onBackPressed() {
        // The list fragment handles back first. If it does not consume it, or no list fragment
        // exists, closeTheDoors runs in place of the default back handling.
        boolean onBackPressed = itemListFragment != null ? itemListFragment.onBackPressed() : false;
        if (!onBackPressed) {
            closeTheDoors();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked. Code 1 is the decrypt-share request from onResume, and
        // other codes go to the ITEMLIST fragment, which must exist. Denials are only logged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode != 1) {
                getSupportFragmentManager().findFragmentByTag("ITEMLIST")
                                           .onRequestPermissionsResult(requestCode,
                                                                       permissions,
                                                                       grantResults);
            } else {
                fshareDecrypt(((OneSafe) getApplication()).getDecryptShare());
                ((OneSafe) getApplication()).setDecryptShare("");
            }
        } else {
            Log.e("value",
                  "Permission Denied, You cannot use local drive .");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is inflated only in the DYNAMIC UI state and when a list fragment exists; the
        // fragment chooses the menu resource. The mode icon shows the layout one tap switches to,
        // so card mode shows the list icon.
        if (uiState == UIState.DYNAMIC && itemListFragment != null) {
            getMenuInflater().inflate(itemListFragment.getMenuResourceId(),
                                      menu);
            final MenuItem modeItem = menu.findItem(R.id.menu_mode);
            if (modeItem != null) {
                if (modeCard) {
                    modeItem.setIcon(ResourcesCompat.getDrawable(getResources(),
                                                                 R.drawable.view_list,
                                                                 null));
                } else {
                    modeItem.setIcon(ResourcesCompat.getDrawable(getResources(),
                                                                 R.drawable.view_grid,
                                                                 null));
                }
            }

            final MenuItem searchItem = menu.findItem(R.id.menu_search);
            // Listeners are attached only while search is not up, so a menu rebuild during search
            // keeps the current search view.
            if (searchItem != null && !searchUp) {
                MenuItemCompat.setOnActionExpandListener(searchItem,
                                                         new MenuItemCompat.OnActionExpandListener() {
                                                             @Override
                                                             public boolean onMenuItemActionExpand(MenuItem item) {
                                                                 // On expand every item except search and mode is
                                                                 // hidden. The filter header appears unless the list
                                                                 // shows smart-view entry 1 outside the recent tab,
                                                                 // again compared by reference.
                                                                 setItemsVisibility(menu,
                                                                         false,
                                                                         searchItem,
                                                                                    modeItem);
                                                                 if (category != getChild(1,
                                                                                          1) || isRecentTab) {
                                                                     mSearchFilterTitle.setVisibility(View.VISIBLE);
                                                                     mSearchFilterLayout.collapse(false);
                                                                 }
                                                                 return true;
                                                             }

                                                             @Override
                                                             public boolean onMenuItemActionCollapse(MenuItem item) {
                                                                 // On collapse the items come back, the filter is
                                                                 // hidden, the menu is rebuilt, the fragment is told
                                                                 // the search ended, and searchUp is cleared.
                                                                 setItemsVisibility(menu,
                                                                         true,
                                                                         searchItem);
                                                                 mSearchFilterTitle.setVisibility(View.GONE);
                                                                 mSearchFilterLayout.collapse(false);
                                                                 supportInvalidateOptionsMenu();
                                                                 itemListFragment.onSearchClosed();
                                                                 searchUp = false;
                                                                 return true;
                                                             }
                                                         });
                mSearchView = (SearchView) searchItem.getActionView();
                mSearchView.setOnQueryTextListener(mTextWatcher);
                mSearchView.setIconifiedByDefault(true);
            }

            // One-shot: the extra is reset on the activity's intent so later menu rebuilds do not
            // reopen search. The search starts empty, and the all-categories scope is selected.
            if (this.getIntent().getBooleanExtra(FROM_SHORTCUT, false)) {
                this.getIntent().putExtra(FROM_SHORTCUT, false);
                searchUp = true;
                setSearchString("", false);
                MenuItemCompat.expandActionView(searchItem);
                onSearchFilterSelected(findViewById(R.id.toolbar_filter_all_txt));
            }

        }
        return true;
    }

    /**
     * Every item not listed in visibleItems is set to visible; listed items are left as they are.
     * For example, passing false with search and mode hides all other items.
     */
    private void setItemsVisibility(Menu menu, boolean visible, MenuItem... visibleItems) {
        List<MenuItem> visibleList = Arrays.asList(visibleItems);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (!visibleList.contains(menuItem)) {
                menuItem.setVisible(visible);
            }
        }
    }

    /**
     * Runs on each menu invalidation. Mode and sort are hidden during search, and the overflow
     * item is always hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu == null) {
            return false;
        }

        MenuItem modeItem = menu.findItem(R.id.menu_mode);
        if (modeItem != null) {
            modeItem.setVisible(!searchUp);
        }

        MenuItem sortItem = menu.findItem(R.id.menu_sort);
        if (sortItem != null) {
            sortItem.setVisible(!searchUp);
        }

        MenuItem overFlowItem = menu.findItem(R.id.menu_overflow);
        if (overFlowItem != null) {
            overFlowItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        int itemId = item.getItemId();
        // Home during a search clears the query on the application object and reruns an empty
        // search in the current scope.
        if (itemId == android.R.id.home) {
            if (searchUp) {
                ((OneSafe) getApplication()).setSearchString("");
                setSearchString("", mCurrentCatFilterSelected);
            }
            handled = true;

        } else if (itemId == R.id.menu_lock) {
            closeTheDoors();
            handled = true;

        } else if (itemId == R.id.menu_mode) {
            // The new mode is stored on the application object, so onResume and other screens read
            // it. The list fragment is finished and its swipe handling set up again for the new
            // layout.
            modeCard = !modeCard;
            ((OneSafe) getApplication()).setModeCard(modeCard);
            if (itemListFragment != null) {
                itemListFragment.onComplete();
                itemListFragment.initSwipeBehavior();
            }
            if (modeCard) {
                item.setIcon(ResourcesCompat.getDrawable(getResources(),
                                                         R.drawable.view_list,
                                                         null));
            } else {
                item.setIcon(ResourcesCompat.getDrawable(getResources(),
                                                         R.drawable.view_grid,
                                                         null));
            }
            handled = true;
        } else if (itemId == R.id.menu_search) {
            // Returning false leaves the item to normal processing, which expands the search
            // action view.
            searchUp = true;
            setSearchString("", mCurrentCatFilterSelected);
            handled = false;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public boolean isSearchUp() {
        return searchUp;
    }

    public boolean isModeCard() {
        return modeCard;
    }

    public boolean isRecentTab() {
        return isRecentTab;
    }



    /**
     * Submit always saves the query as "previousSearchTerm" and runs it. Text changes are acted on
     * only while searchUp is set and when the text differs from the last one seen, so repeated
     * events from the view are skipped.
     */
    private SearchView.OnQueryTextListener mTextWatcher = new SearchView.OnQueryTextListener() {

        // Starts empty, so a first empty change event is ignored.
        private String mOldQuery = "";

        @Override
        public boolean onQueryTextSubmit(String query) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
            prefs.edit()
                 .putString("previousSearchTerm", query)
                 .apply();
            setSearchString(query, mCurrentCatFilterSelected);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (isSearchUp()) {
                if (Objects.equals(s, mOldQuery)) {
                    return false;
                } else {
                    mOldQuery = s;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
                    prefs.edit()
                         .putString("previousSearchTerm", s)
                         .apply();
                    setSearchString(s, mCurrentCatFilterSelected);

                }
                return true;
            }
            return false;
        }
    };

    /**
     * Wraps one group of categories for getGroup.
     */
    public class CategoryGroupContainer {
        public List<Category> categories;

        public CategoryGroupContainer(final List<Category> categories) {
            // A null list becomes an empty one, so getGroup returns a list even when a loader
            // returned null.
            this.categories = categories == null ? new ArrayList<Category>() : categories;
        }
    }

}
