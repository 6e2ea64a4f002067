/*
 * Lets the user pick a template for a new item, either from a grouped list or by searching a flat
 * list of items. On create it reads type sections, preview sets and items from the config
 * persistence instance. It builds a grouped template list for the main recycler and a sorted item
 * list for a search recycler. Typing in the toolbar search view filters the search adapter and
 * swaps which recycler is shown. A click builds an intent with the category, persistence context
 * and ids, starts the next activity and finishes this one. onCreate must fill groups before
 * building either list, and must load webItem before the search list or filter uses it.
 */
package com.solsanor.onesafe.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.PreviewSet.GenerateParamsBitmapResourceDecoder;
import com.solsanor.onesafe.PreviewSet.GenerateParamsPassthroughModelLoader;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.adapter.OneSafeItemFastItem;
import com.solsanor.onesafe.adapter.TemplateFastItem;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.persistence.TypeSection;
import com.solsanor.onesafe.settings.SettingsFragment;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Also acts as the Comparator<Item> that fillItemList passes to Collections.sort, ordering items
 * by getAllOrder.
 */
public class NewItemActivity extends LBActivity implements FragmentCallback, Comparator<Item> {

    private RecyclerView                           mainRecyclerView;
    private FastItemAdapter<IItem>                 mainItemAdapter;
    private RecyclerView                           searchRecyclerView;
    private FastItemAdapter<OneSafeItemFastItem>   searchItemAdapter;
    private MenuItem                               searchMenuItem;
    /**
     * Set to the clicked row view in the template click listener; stays null until a template is
     * clicked.
     */
    protected View                                 chosenItemLayout;
    /**
     * One container per type section, in section order; an index into this list is the
     * groupPosition used by the click listeners, intent builders and getPersistenceContext(int).
     */
    private ArrayList<GroupContainer<PreviewSet>>  groupArray;
    /**
     * Flat list of every item under the displayed groups, sorted by getAllOrder; source of the
     * search recycler rows.
     */
    private List<Item>                             searchItemList;
    private SearchView                             searchView;
    /**
     * Loaded in onCreate; shown as the fixed entry under "other suggestions" and matched by id in
     * searchContainsWebsite.
     */
    private Item                                   webItem;

    /**
     * groupArray starts non-null, so fillGroups clears it rather than creating a new list.
     */
    public NewItemActivity() {
        super();
        this.chosenItemLayout = null;
        this.groupArray = new ArrayList<GroupContainer<PreviewSet>>();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_template);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if ( null != toolbar) {
            setSupportActionBar(toolbar);
            if ( getSupportActionBar() != null ) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.search_a_template));
            }
        }
        try {
            // Takes the preview type at index 2 in the order loadAllPreviewTypes returns, unlike
            // getGroupContainers, which sorts by order; then takes the first preview set of that
            // type and, on the next line, the item at index 12 of its items. A missing index at
            // any step throws IndexOutOfBoundsException, which the catch below handles.
            List<PreviewSet> listSetType = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(PersistenceManager.getConfigInstance().loadAllPreviewTypes().get(2));
            webItem = PersistenceManager.getConfigInstance().findItemsForPreviewSet(listSetType.get(0).getId(), ApplicationPreferences.getListTemplateCountry()).get(12);
            // Order matters: both fill methods read groupArray, and each fill step needs the
            // adapter its init step creates.
            fillGroups();
            fillItemList();
            initMainRecycler();
            fillMainRecycler();
            initSearchRecycler();
            fillSearchRecycler();
        } catch ( IndexOutOfBoundsException ioobe ) {
            ioobe.printStackTrace();
            new MaterialDialog.Builder(this).title(R.string.unexpected_error).content("Could not load the template.\nWe are aware of the issue and we are tracking it down.\nPlease contact the support to help us resolve it.").positiveText(R.string.ok).negativeText(R.string.contact_us).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick( MaterialDialog dialog, DialogAction which ) {
                    NewItemActivity.this.finish();
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick( MaterialDialog dialog, DialogAction which ) {
                    // Runs the support-center listener directly with a null view, then closes this
                    // screen.
                    SettingsFragment.createSupportCenterListener(NewItemActivity.this).onClick(null);
                    finish();
                }
            }).show();
        }
    }

    /**
     * Creates the grouped template list; its adapter is filled later by fillMainRecycler.
     */
    private void initMainRecycler() {
        mainRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mainItemAdapter = new FastItemAdapter<>();
        mainItemAdapter.withSelectable(true);
        mainRecyclerView.setAdapter(mainItemAdapter);
    }

    /**
     * Builds the main list as a header row per group followed by one row per preview set that has
     * items for the template country. Rows start at group index 2, so the first two containers are
     * never shown.
     */
    private void fillMainRecycler() {
        List<IItem> itemList = new ArrayList<>();
        if ( groupArray != null ) {
            for ( int i = 2; i < groupArray.size(); i++ ) {
                itemList.add(new TemplateFastItem().withType("HeaderType").withName(getString(groupArray.get(i).getTitleId())));
                if ( groupArray.get(i) != null ) {
                    // Sorts the group's own list in place by order. createIntentForTemplateClick
                    // later reads the same list, so the child index j given to the listener points
                    // to the same preview set.
                    Collections.sort(groupArray.get(i).getList(), new Comparator<PreviewSet>() {
                        @Override
                        public int compare( PreviewSet previewSet, PreviewSet otherPreviewSet ) {
                            return previewSet.getOrder().compareTo(otherPreviewSet.getOrder());
                        }
                    });
                    for ( int j = 0; j < groupArray.get(i).getList().size(); j++ ) {
                        List<Item> itemsBelongingToPreviewSet = PersistenceManager.getConfigInstance().findItemsForPreviewSet(groupArray.get(i).getList().get(j).getId(), ApplicationPreferences.getListTemplateCountry());
                        int countItems = itemsBelongingToPreviewSet.size();
                        // Preview sets with no items get no row, but j still counts them, so the
                        // listener index stays aligned with the sorted list.
                        if ( countItems > 0 ) {
                            itemList.add(new TemplateFastItem().withContext(this).withType("TemplateType").withName(groupArray.get(i).getList().get(j).getName()).withTemplatesNumber(countItems).withOnClickListener(getTemplateClickListener(i, j)));
                        }
                    }
                }
            }
        }
        mainItemAdapter.setNewList(itemList);
    }

    /**
     * Fills all the group containers for the list
     */
    protected void fillGroups() {
        // Rebuilds groupArray in place, so the list reference held by the activity stays the same.
        if ( null == groupArray ) {
            groupArray = new ArrayList<>();
        } else {
            groupArray.clear();
        }
        groupArray.addAll(getGroupContainers());
    }

    /**
     * Retrieves the list of GroupContainer objects containing the data which should be displayed by the preview List
     *
     * @return the group containers, one per type section, holding its preview sets
     */
    protected List<GroupContainer<PreviewSet>> getGroupContainers() {
        // Sorts type sections by order, then wraps each section's preview sets in a container that
        // shares this activity's persistence context. The container's title id is resolved from
        // the section title through AppUtils.getStringIdentifier.
        List<GroupContainer<PreviewSet>> listOfGroupContainers = new ArrayList<>();
        List<TypeSection> previewSetsType = PersistenceManager.getConfigInstance().loadAllPreviewTypes();
        Collections.sort(previewSetsType, new Comparator<TypeSection>() {
            public int compare( TypeSection one, TypeSection other ) {
                return one.getOrder().compareTo(other.getOrder());
            }
        });
        for ( TypeSection typeSection : previewSetsType ) {
            List<PreviewSet> previewSets = PersistenceManager.getConfigInstance().loadPreviewSetsForTypeSection(typeSection);
            GroupContainer<PreviewSet> groupContainer = new GroupContainer<>(previewSets, getPersistenceContext());
            groupContainer.setTitleId(AppUtils.getStringIdentifier(typeSection.getTitle()));
            listOfGroupContainers.add(groupContainer);
        }
        return listOfGroupContainers;
    }

    /**
     * Retrieves the click listener which should be used when you click on a template
     *
     * @param groupPosition the position of the group
     * @param childPosition the position of the child in the group
     * @return the click lister for this item
     */
    public View.OnClickListener getTemplateClickListener( final int groupPosition, final int childPosition ) {
        // The intent is built before the view is put in waiting mode. This activity finishes right
        // after starting the next one, so back navigation skips it.
        return new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = createIntentForTemplateClick(groupPosition, childPosition);
                UIUtils.setWaitingMode(v, true);
                chosenItemLayout = v;
                startActivity(intent);
                finish();
            }
        };
    }

    /**
     * Retrieves the required intent for the click on a preview set item
     *
     * @param groupPosition the position of the group
     * @param childPosition the position of the child in the group
     * @return the generated intent
     */
    protected Intent createIntentForTemplateClick( int groupPosition, int childPosition ) {
        // Both extras use the same persistence context key; the later put replaces the earlier
        // one, so the group's context from getPersistenceContext(groupPosition) is what gets
        // delivered.
        PreviewSet previewSet = getGroup(groupPosition).get(childPosition);
        Intent intent = new Intent();
        intent.putExtra("com.solsanor.onesafe.persistence.category.id", getCategory().getId());
        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceContext());
        intent.putExtra("com.solsanor.onesafe.entity.id", getItemId(getGroup(groupPosition).get(childPosition)));
        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceContext(groupPosition));
        intent.setClass(this, getNextActivityForTemplate(groupPosition, childPosition));
        // For picture or file actions, the first item of the preview set is passed as preview id
        // with mode byte 1. The document type hint is ScanImage for pictures and Other for files.
        // If the set has no items these extras are left out.
        if ( PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag()) || PreviewSet.ActionTag.FILES.toString().equals(previewSet.getActionTag()) ) {
            List<Item> itemList = PersistenceManager.getConfigInstance().findItemsForPreviewSet(previewSet.getId(), ApplicationPreferences.getListTemplateCountry());
            if ( itemList.size() > 0 ) {
                intent.putExtra("com.solsanor.onesafe.preview.id", itemList.get(0).getId());
                intent.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);
                intent.putExtra("com.solsanor.onesafe.persistence.item.document.type.hint", PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag()) ? Item.DocumentType.ScanImage : Item.DocumentType.Other);
            }
        }
        return intent;
    }

    /**
     * Retrieves the persistence context for a group
     *
     * @param groupPosition the position of the group
     * @return the persistence context for this group
     */
    public PersistenceContext getPersistenceContext( int groupPosition ) {
        // Throws IndexOutOfBoundsException for a position outside groupArray.
        return groupArray.get(groupPosition).getPersistenceContext();
    }

    /**
     * Retrieves the group at the specified position
     *
     * @param groupPosition the group position
     * @return the preview sets of the group at the specified position
     */
    public List<PreviewSet> getGroup( int groupPosition ) {
        return groupArray.get(groupPosition).getList();
    }

    /**
     * Retrieves the id of the item in the database
     *
     * @param item item for which we want the id
     * @return the id of the item we want
     */
    public Long getItemId( PreviewSet item ) {
        return item.getId();
    }

    /**
     * Retrieves the next activity to consider when an item gets clicked
     *
     * @param groupPosition the position of the group
     * @param childPosition the position of the child in the group
     * @return the next activity
     */
    protected Class<? extends AppCompatActivity> getNextActivityForTemplate( int groupPosition, int childPosition ) {
        // Picture and file actions go straight to the item activity; every other preview set opens
        // the preview list. This matches the extras added in createIntentForTemplateClick.
        PreviewSet previewSet = getGroup(groupPosition).get(childPosition);
        return PreviewSet.ActionTag.TAKE_A_PICTURE.toString().equals(previewSet.getActionTag()) || PreviewSet.ActionTag.FILES.toString().equals(previewSet.getActionTag()) ? ActivityManager.ActivityKey.Item.getActivityClass() : ActivityManager.ActivityKey.PreviewList.getActivityClass();
    }

    /**
     * Uses the same start index of 2 as fillMainRecycler, so the search list covers exactly the
     * displayed groups. Items from every preview set are collected, then sorted by this activity's
     * compare.
     */
    private void fillItemList() {
        searchItemList = new ArrayList<>();
        if ( groupArray != null ) {
            for ( int i = 2; i < groupArray.size(); i++ ) {
                if ( groupArray.get(i) != null ) {
                    for ( int j = 0; j < groupArray.get(i).getList().size(); j++ ) {
                        List<Item> itemsBelongingToPreviewSet = PersistenceManager.getConfigInstance().findItemsForPreviewSet(groupArray.get(i).getList().get(j).getId(), ApplicationPreferences.getListTemplateCountry());
                        for ( Item item : itemsBelongingToPreviewSet ) {
                            searchItemList.add(item);
                        }
                    }
                }
            }
        }
        Collections.sort(searchItemList, this);
    }

    /**
     * Orders by getAllOrder ascending; for example items with allOrder 3, 1, 2 sort to 1, 2, 3. A
     * null getAllOrder on the left side throws.
     */
    @Override
    public int compare( Item item, Item otherItem ) {
        return item.getAllOrder().compareTo(otherItem.getAllOrder());
    }

    private void initSearchRecycler() {
        searchRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchItemAdapter = new FastItemAdapter<>();
        searchItemAdapter.withSelectable(true);
        // Decides per row whether it survives the query. Default-suggestion rows stay unless the
        // adapter holds the web item among its regular rows. A header with nothing after it, or
        // followed directly by another header, is dropped. Rows with no searchable content always
        // stay. Other rows need a case-insensitive substring match, so "bank" matches "My Bank
        // account".
        searchItemAdapter.getItemFilter().withFilterPredicate(new IItemAdapter.Predicate<OneSafeItemFastItem>() {

            // FastAdapter 3: true keeps the item
            @Override
            public boolean filter( OneSafeItemFastItem item, CharSequence constraint ) {
                if ( item.isDefaultSuggestion() ) {
                    if ( searchContainsWebsite() ) {
                        return false;
                    }
                    return true;
                } else if ( item.getType() == OneSafeItemFastItem.HEADER_TYPE && isHeaderAlone(item) ) {
                    return false;
                } else if ( item.getContentToSearch() == null ) {
                    return true;
                } else {
                    return item.getContentToSearch().toLowerCase().contains(constraint.toString().toLowerCase());
                }
            }
        });
        searchRecyclerView.setAdapter(searchItemAdapter);
    }

    /**
     * Scans the adapter's current rows for one whose identifier equals webItem's id. Only the
     * regular best-suggestion rows get an identifier in fillSearchRecycler, so a match means the
     * web item is already listed there and its "other suggestions" copy is hidden.
     */
    private boolean searchContainsWebsite() {
        if ( searchItemAdapter.getAdapterItemCount() == 0 ) {
            return false;
        }
        for ( OneSafeItemFastItem item : searchItemAdapter.getAdapterItems() ) {
            if ( item.getIdentifier() == webItem.getId() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * A header counts as alone when it is the last row or the next row is also a header. For
     * example a header at position 4 of 5 rows gives count 5 == 4 + 1, so it is alone.
     */
    private boolean isHeaderAlone( OneSafeItemFastItem item ) {
        int pos = searchItemAdapter.getPosition(item);
        if ( (searchItemAdapter.getAdapterItemCount() == pos + 1) || (searchItemAdapter.getAdapterItem(pos + 1).getType() == OneSafeItemFastItem.HEADER_TYPE) ) {
            return true;
        } else {
            return false;
        }
    }

    private void fillSearchRecycler() {
        // Glide pipeline that passes GenerateParams through unchanged as the model, decodes them
        // to a Bitmap with the custom decoder, and transcodes to GlideDrawable. Disk caching is
        // off and failures show the error card drawable. PNG is lossless, so the quality value 0
        // does not change the output.
        GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> gridGenerator = Glide.with(this).using(new GenerateParamsPassthroughModelLoader(), GenerateParams.class).from(GenerateParams.class).as(Bitmap.class).transcode(new BitmapToGlideDrawableTranscoder(this), GlideDrawable.class).decoder(new GenerateParamsBitmapResourceDecoder(this)).encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 0)).cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(this))).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.cardstatuserror);
        // Row layout: "best suggestions" header, every searchable item, "other suggestions"
        // header, then webItem. The last two rows are flagged as default suggestions for the
        // filter.
        List<OneSafeItemFastItem> itemList = new ArrayList<>();
        itemList.add(new OneSafeItemFastItem().withType(OneSafeItemFastItem.HEADER_TYPE).withName(getString(R.string.best_suggestions)).withDefaultSuggestion(false));
        for ( final Item item : searchItemList ) {
            itemList.add(new OneSafeItemFastItem().withGenerator(gridGenerator).withType(OneSafeItemFastItem.ITEM_TYPE).withItem(item).withIdentifier(item.getId()).withDefaultSuggestion(false).withOnClickListener(onItemClicked(item)));
        }
        itemList.add(new OneSafeItemFastItem().withType(OneSafeItemFastItem.HEADER_TYPE).withName(getString(R.string.other_suggestions)).withDefaultSuggestion(true));
        itemList.add(new OneSafeItemFastItem().withType(OneSafeItemFastItem.ITEM_TYPE).withDefaultSuggestion(true).withGenerator(gridGenerator).withItem(webItem).withOnClickListener(onItemClicked(webItem)));
        searchItemAdapter.setNewList(itemList);
    }

    /**
     * Opens the item activity in mode 1 with the item's id as both entity id and preview id. It
     * uses the persistence manager's context, not a group's, and finishes this activity.
     */
    private View.OnClickListener onItemClicked( final Item item ) {
        return new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent();
                intent.putExtra("com.solsanor.onesafe.persistence.category.id", getCategory().getId());
                intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceManager().getPersistenceContext());
                intent.putExtra("com.solsanor.onesafe.entity.id", item.getId());
                intent.putExtra("com.solsanor.onesafe.preview.id", item.getId());
                intent.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);
                intent.setClass(NewItemActivity.this, ItemActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    /**
     * Returns the translated item name, or null when decryption throws CryptoException, which is
     * logged.
     */
    private String getItemName( Item item ) {
        String res = null;
        try {
            res = item.getItemName();
            res = AppUtils.getTranslatedString(res);
        } catch ( CryptoException ex ) {
            OSLog.e(LOG_TAG, " Unable to decrypt itemName", ex);
        }
        return res;
    }

    /**
     * Retrieves the item image (to use on the faItem logo)
     *
     * @param item the item
     * @return an image
     */
    public Bitmap getItemImage( Item item ) {
        Bitmap image;
        String imageName = item.getDefaultIcon();
        if ( imageName != null ) {
            image = ImageManager.getInstance().getFromAssets("Image/DefaultIcons/" + imageName);
            if ( null == image ) {
                image = ImageManager.getInstance().getFromAssets("Image/ListDefaultIcons/" + imageName);
            }
        } else if ( item.getType().getName().equals("GENERIC_PICTURE") ) {
            image = ImageManager.getInstance().getFromAssets("Image/TopMenuIcons/" + "MenuIcon_Scan.png");
        } else {
            image = null;
            OSLog.e(LOG_TAG, "FaItem contains a NULL default icon! FaItem PK: [" + item.getId() + "] FaItem ID: [" + item.getEntityId() + "]");
        }
        return image;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Wires the toolbar search view to this activity's searchable info with the submit button
        // hidden. Submitting only hides the keyboard; results update as the text changes.
        getMenuInflater().inflate(R.menu.searchmenu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit( String query ) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0); //hide keyboard
                return true;
            }

            @Override
            public boolean onQueryTextChange( final String newText ) {
                // The adapter is null when onCreate failed before initSearchRecycler; typing is
                // then ignored.
                if ( searchItemAdapter == null ) {
                    return true;
                }
                // Filtering runs through the adapter's Filter, and the visibility swap waits for
                // onFilterComplete so the search list is filtered before it is shown.
                searchItemAdapter.getItemFilter().filter(newText, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete( int count ) {
                        searchItemAdapter.filter(newText);
                        // An empty query brings back the grouped template list; any text shows the
                        // search results instead.
                        if ( newText.equals("") ) {
                            mainRecyclerView.setVisibility(View.VISIBLE);
                            searchRecyclerView.setVisibility(View.GONE);
                        } else {
                            mainRecyclerView.setVisibility(View.GONE);
                            searchRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The home arrow behaves like the back key; the event is still passed on to the
        // superclass.
        if ( item.getItemId() == android.R.id.home ) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getActionBarText() {
        return getString(R.string.search_a_template);
    }

    @Override
    protected Drawable getActionBarIcon() {
        return getDrawableForResource(R.drawable.icon_action_dark_item_new);
    }

    /**
     * Read from the launching intent. Both click paths put this category's id into the next
     * activity's intent.
     */
    @Override
    public Category getCategory() {
        return getCategoryFromIntent();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
