/*
 * Builds a get-started screen of template suggestions with two expandable grid lists. The main
 * list has two groups, popular suggestions then templates used a lot; getGroupContainers builds
 * them through the inherited fillGroups, and the adapter reads them from the inherited groupArray.
 * A click on a main-list item opens the template through the inherited intent builder. The second
 * list holds one group drawn by the inner headerForButton callback, whose click moves the host
 * NewItemActivity's pager and clears the tutorial-tab preference. Items come from the config
 * persistence instance by fixed id, and the scan-card slot is recorded as (1, 0) in
 * scanCardPosition so titles, icons and click intents treat it as a scan.
 */
package com.solsanor.onesafe.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.NewItemActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.ui.ExpandableGridListAdapter;
import com.solsanor.onesafe.ui.ExpandableListItemView;
import com.solsanor.onesafe.ui.GroupContainer;
import com.solsanor.onesafe.ui.PinnedHeaderExpListView;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GetStartedTemplatesListFragment extends MostUsedTemplatesListFragment {
    protected final String LOG_TAG = getClass().getSimpleName();

    protected ExpandableListView expandableListViewForButton;

    protected PinnedHeaderExpListView expandableListView;
    protected ExpandableGridListAdapter<Item> listAdapter;
    /**
     * Item ids for the first group, looked up in this order; an id with no stored item is left
     * out.
     */
    private final String[] popularSuggestionList = {
            "F92DCFD5-CAF9-4720-B0A9-3219ACF83547",
            "7BC5626F-AAD4-454B-9973-3D6933C45137",
            "8F7B4A02-3B2F-45CE-A182-1601CF9910B8",
            "2A6C31B5-6B79-4C63-8F3D-198351BBC63F",
            "87DE8CAE-EED5-4BBC-94F3-94E6B61F724A",
            "BC19B8C1-FB39-4966-B287-F529443D2134",
            "029B99D8-9C97-41BC-95EC-20462BB8EB8A",
            "42CA4EB7-D5F0-4685-A7D9-C7BA3850A62C",
    };
    /**
     * Item ids appended to the second group after the scan-card preview items.
     */
    private final String[] templatesUsedALotList = {
            "A2C4C5CB-CCA2-48F9-8031-14CC112C350F",
            "8835F353-40CE-4755-BB49-A52337454557",

    };

    /**
     * Unlike the parent's listener, this one does not check empty_items, so each click opens the
     * tapped item.
     */
    @Override
    public View.OnClickListener getItemClickListener(final int groupPosition, final int childPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                Intent intent = createIntentForItemClick(groupPosition, childPosition);
                GetStartedTemplatesListFragment.this.startActivity(intent);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View previewListView = inflater.inflate(R.layout.get_started_expandable_list_layout,
                container, false);


        // Groups are built before the adapter is created, so getGroupCount and getGroup already
        // see both groups; this relies on callback having been set in onAttach, as
        // getGroupContainers reads its persistence context.
        fillGroups();
        expandableListView = (PinnedHeaderExpListView) previewListView.findViewById(R.id.expandable_list_view);
        listAdapter = new ExpandableGridListAdapter<Item>(getActivity(), this);
        // setting list adapter
        expandableListView.setAdapter(listAdapter);
        expandableListView.setOnGroupClickListener(null);
        expandableListView.setGroupIndicator(null);

        LayoutInflater.from(getActivity()).inflate(R.layout.expandable_list_group_header, (ViewGroup) previewListView.findViewById(R.id.root), false);

        expandableListView.setDividerHeight(0);

        // Expands each group so all suggestions are visible at once.
        for (int i = 0; i < getGroupCount(); i++)
            expandableListView.expandGroup(i);


        // setting list adapter
        expandableListViewForButton = (ExpandableListView) previewListView.findViewById(R.id.expandable_list_view_for_button);

        // This local adapter shadows the field, which keeps referring to the main list's adapter;
        // the button list gets headerForButton as its callback instead of this fragment.
        ExpandableGridListAdapter<Item> listAdapter = new ExpandableGridListAdapter<Item>(getActivity(), new headerForButton());

        expandableListViewForButton.setAdapter(listAdapter);
        expandableListViewForButton.setOnGroupClickListener(null);
        // headerForButton reports exactly one group, so index 0 is the only group to expand.
        expandableListViewForButton.expandGroup(0);

        return previewListView;
    }


    /**
     * Returns the items for the fixed popular ids in array order, tagging each with its id through
     * setTmpId; with all ids missing the result is empty.
     */
    private List<Item> getPopularSuggestion() {
        List<Item> itemList = new LinkedList<>();
        Item item;


        for (int i = 0; i < popularSuggestionList.length; i++) {
            item = PersistenceManager.getConfigInstance().findByItemId(popularSuggestionList[i]);
            if (item != null) { //In case of deleted item
                item.setTmpId(popularSuggestionList[i]);
                itemList.add(item);
            }
        }

        return itemList;
    }


    /**
     * Starts from the scan-card preview set list and appends the found items for the fixed ids, so
     * the preview items come first.
     */
    private List<Item> getTemplatesUsedALot() {
        List<Item> itemList;
        Item item;

        Long oneSafePrimaryKey = PreviewSet.SCANCARD_PRIMARY_KEY;
        itemList = PersistenceManager.getConfigInstance().findItemsForPreviewSet(oneSafePrimaryKey, ApplicationPreferences.getListTemplateCountry());
        // Marks group 1, child 0 as the scan card: this list becomes the second group, and the
        // preview set's first item sits at index 0. Each call adds another entry, which isScanCard
        // treats the same as one.
        scanCardPosition.add(new int[]{1, 0});

        for (int i = 0; i < templatesUsedALotList.length; i++) {
            item = PersistenceManager.getConfigInstance().findByItemId(templatesUsedALotList[i]);
            if (item != null) { //In case of deleted item
                item.setTmpId(templatesUsedALotList[i]);
                itemList.add(item);
            }
        }

        return itemList;
    }


    /**
     * Maps each title string id to its item list, then wraps each list in a GroupContainer bound
     * to the host's persistence context.
     */
    @Override
    public List<GroupContainer<Item>> getGroupContainers() {
        Integer key;
        List<Item> list;
        //Using a LinkedHashMap ensures that the popular suggestions will be the first group to be displayed
        Map<Integer, List<Item>> sections = new LinkedHashMap<>();


        sections.put(R.string.start_with_popular_suggestions, getPopularSuggestion());

        sections.put(R.string.these_templates_are_used_a_lot, getTemplatesUsedALot());

        // populate the group container's
        List<GroupContainer<Item>> containers = new ArrayList<GroupContainer<Item>>();
        for (Iterator<Integer> iterator = sections.keySet().iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            list = sections.get(key);
            GroupContainer<Item> container = new GroupContainer<Item>(list, callback.getPersistenceContext());
            //If there one section we don't want to display it's title
            container.setTitleId(sections.size() > 1 ? key : null);
            containers.add(container);
        }

        return containers;
    }

    @Override
    public int getNbrIconByGroup(int groupPosition) {
        // Four icons per row in the popular group, three in every later group.
        return groupPosition == 0 ? 4 : 3;
    }


    @Override
    public boolean canBeResized(int groupPosition) {
        return true;
    }


    @Override
    public int getItemLayout(int groupPosition, int childPosition) {
        // Group 0 uses the title-less cell, matching getItemTitle, which leaves titles null
        // outside group 1.
        if (groupPosition == 0) {
            return R.layout.expandable_grid_list_item_without_title;
        } else {
            return R.layout.expandable_grid_list_item;
        }
    }


    @Override
    public String getItemTitle(Item type, int groupPosition, int childPosition) {
        String title = null;
        if (groupPosition == 1) {
            if (type.getType().getName().equals("GENERIC_PICTURE")) {
                // Generic pictures get a fixed label: the slot recorded in scanCardPosition reads
                // as scanning a card, any other as adding a file.
                if (isScanCard(groupPosition, childPosition)) {
                    title = getString(R.string.scan_a_card);
                } else {
                    title = getString(R.string.add_a_file);
                }

            } else {
                try {
                    title = AppUtils.getTranslatedString(type.getItemName());
                } catch (CryptoException e) {
                    // On a decryption failure the title stays null and the error is only logged.
                    OSLog.e(LOG_TAG, "Unable to decrypt itemName", e);
                }
            }
        }


        return title;
    }


    /**
     * Callback for the single-row button list: one group of scan-card preview items drawn in a
     * button-only cell, with no titles, descriptions, images or selection.
     */
    public class headerForButton implements ExpandableGridListAdapter.Callback<Item> {

        @Override
        public Integer getGroupTitleId(int groupPosition) {
            return R.string.in_fact_there_are_100_templates;
        }

        @Override
        public View.OnClickListener getItemClickListener(final int groupPosition, final int childPosition) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    // The host must be a NewItemActivity; any other activity makes this cast throw
                    // a ClassCastException.
                    NewItemActivity act = (NewItemActivity) GetStartedTemplatesListFragment.this.getActivity();
                    act.getViewPager().setCurrentItem(2);
                    ApplicationPreferences.setDisplayTutorialTab(false);
                    act.getNewItemPagerAdapter().notifyDataSetChanged();

                }
            };
        }

        @Override
        public boolean canBeResized(int groupPosition) {
            return false;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public PersistenceContext getPersistenceContext(int groupPosition) {
            // Uses the outer fragment's callback, so it is only valid after onAttach has set it.
            return callback.getPersistenceContext();
        }

        @Override
        public List<Item> getGroup(int groupPosition) {

            Long oneSafePrimaryKey = PreviewSet.SCANCARD_PRIMARY_KEY;
            // Queried afresh on every call, with no caching between adapter requests.
            return PersistenceManager.getConfigInstance().findItemsForPreviewSet(oneSafePrimaryKey, ApplicationPreferences.getListTemplateCountry());
        }

        @Override
        public int getGroupHeaderLayoutId() {
            return R.layout.expandable_list_group_header;
        }


        @Override
        public String getItemTitle(Item type, int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public String getItemTitle(Item type) {
            return null;
        }

        @Override
        public String getItemDescription(Item type) {
            return null;
        }

        @Override
        public Long getItemId(Item type) {
            return type.getId();
        }

        @Override
        public boolean isItemSelected(Item type) {
            return false;
        }

        @Override
        public Bitmap getItemImage(Item type) {
            return null;
        }

        @Override
        public Bitmap getItemImage(Item type, int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public int getItemLayout(int groupPosition, int childPosition) {
            return R.layout.expandable_grid_list_item_button_only;
        }

        @Override
        public int getNbrIconByGroup(int groupPosition) {

            return 4;
        }

        @Override
        public void afterPropertiesSet(ExpandableListItemView view, Item item) {

        }

        @Override
        public int getImageVisibility(Item type) {
            return View.VISIBLE;
        }

    }
}
