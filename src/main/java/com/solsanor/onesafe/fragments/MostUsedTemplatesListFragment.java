/*
 * Shows the templates the user opens most as one untitled group in a pinned-header expandable
 * grid, acting as its own ExpandableGridListAdapter callback. onAttach stores the host as a
 * FragmentCallback, and fillGroups rebuilds groupArray from getGroupContainers, which subclasses
 * override; the adapter methods then answer from groupArray. When no stored item is found,
 * getMostUsedByYou sets empty_items and fills the group with the scan-card preview set. That
 * fallback group is drawn with a no-item-found layout and neither resizes nor reacts to clicks.
 * scanCardPosition holds (group, child) pairs for scan-card slots and drives their title, icon and
 * document-type hint; a click builds an Intent for the item activity.
 */
package com.solsanor.onesafe.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.FragmentCallback;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.ui.ActivityManager;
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

public class MostUsedTemplatesListFragment extends Fragment implements ExpandableGridListAdapter.Callback<Item> {

    protected final String LOG_TAG = getClass().getSimpleName();
    protected PinnedHeaderExpListView expandableListView;
    protected ExpandableGridListAdapter<Item> listAdapter;

    protected FragmentCallback callback;
    private final int mostUsedByUser = 6;
    private final String[] mostUsedTemplatesList = {
            "A2C4C5CB-CCA2-48F9-8031-14CC112C350F",
            "8835F353-40CE-4755-BB49-A52337454557",
            "7CB796A7-6DC0-4659-AE23-3B2BAE388012",
            "9C6FF295-26B2-4EA6-941D-3F70D6803AEC",
            "72BC2FAE-9827-4E26-A226-3D287DF00103",
    };


    /**
     * Groups the adapter reads; fillGroups clears and refills this same list object rather than
     * replacing it.
     */
    private ArrayList<GroupContainer<Item>> groupArray = new ArrayList<>();
    /**
     * True when the user's most-used list came back empty and group 0 holds the fallback preview
     * set instead.
     */
    private boolean empty_items;
    /**
     * Pairs of {group, child} marking scan-card slots; getMostUsedByYou replaces the group-0 pairs
     * on each call, while group-1 pairs are only ever added.
     */
    protected ArrayList<int[]> scanCardPosition = new ArrayList<>();

    public boolean isEmpty_items() {
        return empty_items;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement FragmentCallback; the rethrown exception names the activity so
        // the failing host shows in the message.
        try {
            this.callback = (FragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentCallback");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View previewListView = inflater.inflate(R.layout.most_used_expandable_list_layout,
                container, false);

        expandableListView = (PinnedHeaderExpListView) previewListView.findViewById(R.id.expandable_list_view);
        // The fragment itself is the adapter callback, so the adapter's queries land on the
        // overridden methods below.
        listAdapter = new ExpandableGridListAdapter<Item>(getActivity(), this);
        // setting list adapter
        expandableListView.setAdapter(listAdapter);
        expandableListView.setOnGroupClickListener(null);
        expandableListView.setGroupIndicator(null);

        LayoutInflater.from(getActivity()).inflate(R.layout.expandable_list_group_header, (ViewGroup) previewListView.findViewById(R.id.root), false);

        expandableListView.setDividerHeight(0);

        fillGroups();

        return previewListView;
    }


    /**
     * Needs callback set, since getGroupContainers reads its persistence context; otherwise it
     * throws a NullPointerException.
     */
    public void fillGroups() {

        if (groupArray == null) {
            groupArray = new ArrayList<>();
        } else {
            groupArray.clear();
        }
        List<GroupContainer<Item>> fillGrp = getGroupContainers();
        groupArray.addAll(fillGrp);
    }


    /**
     * Same rebuild as fillGroups, but first takes the callback from the given activity, so it can
     * run on a fragment that has not been attached.
     */
    public void fillGroups(Activity context) {

        try {
            this.callback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentCallback");
        }

        if (groupArray == null) {
            groupArray = new ArrayList<>();
        } else {
            groupArray.clear();
        }
        List<GroupContainer<Item>> fillGrp = getGroupContainers();
        groupArray.addAll(fillGrp);
    }


    @Override
    public View.OnClickListener getItemClickListener(final int groupPosition, final int childPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // In the fallback group 0 the cells are placeholders, so a click only gives haptic
                // feedback.
                if (!empty_items || groupPosition != 0) {
                    Intent intent = createIntentForItemClick(groupPosition, childPosition);
                    MostUsedTemplatesListFragment.this.startActivity(intent);
                }
    		}
    	};
    }

    /**
     * Turns the ids from findMostUsedItemId into items in the same order, mapping the marker id
     * scan_card to the first scan-card preview item and recording where it lands.
     */
    private List<Item> getMostUsedByYou() {
        List<String> itemIdList;
        List<Item> itemList = new LinkedList<>();
        Item item;
        itemIdList = PersistenceManager.findMostUsedItemId(mostUsedByUser);
        int[] position;
        int i = 0;
        List<String> listCountry = ApplicationPreferences.getListTemplateCountry();
        // Drops the group-0 pairs from a previous call so stale scan-card slots do not linger;
        // group-1 pairs stay.
        for (Iterator<int[]> it = scanCardPosition.iterator(); it.hasNext(); ) {
            if (it.next()[0] == 0) {
                it.remove();
            }
        }
        for (String itemid : itemIdList) {
            if (itemid.equals("scan_card")) {
                // Takes the first preview set item; an empty preview set makes get(0) throw.
                item = PersistenceManager.getConfigInstance().findItemsForPreviewSet(PreviewSet.SCANCARD_PRIMARY_KEY, listCountry).get(0);
                position = new int[2];
                position[0] = 0;
                // The child index is the position the item takes in itemList, so missing
                // items skipped earlier do not shift it.
                position[1] = itemList.size();
                scanCardPosition.add(position);
            } else {
                item = PersistenceManager.getConfigInstance().findByItemId(itemid);
            }
            if (item != null) { //In case of deleted item
                itemList.add(item);
            }
            i++;
        }
        // Example: if each returned id names a deleted item, nothing is added, empty_items turns
        // true and the group shows the whole scan-card preview set instead.
        if (itemList.size() == 0) {
            empty_items = true;
            Long oneSafePrimaryKey = PreviewSet.SCANCARD_PRIMARY_KEY;
            itemList = PersistenceManager.getConfigInstance().findItemsForPreviewSet(oneSafePrimaryKey, listCountry);
        } else {
            empty_items = false;
        }

        return itemList;

    }

    /**
     * Builds a second-group list: scan-card preview items first, then the found items for the
     * fixed ids, each tagged with its id; the scan card is marked at (1, 0).
     */
    private List<Item> getMostUsedByOneSafeUsers() {
        List<Item> itemList = PersistenceManager.getConfigInstance().findItemsForPreviewSet(PreviewSet.SCANCARD_PRIMARY_KEY, ApplicationPreferences.getListTemplateCountry());
        scanCardPosition.add(new int[]{1, 0});
        Item item;
        for (int i = 0; i < mostUsedTemplatesList.length; i++) {
            item = PersistenceManager.getConfigInstance().findByItemId(mostUsedTemplatesList[i]);
            if (item != null) { //In case of deleted item
                item.setTmpId(mostUsedTemplatesList[i]);
                itemList.add(item);
            }
        }

        return itemList;
    }


    /**
     * Subclasses override this to supply their own groups; here one section is built from
     * getMostUsedByYou.
     */
    protected List<GroupContainer<Item>> getGroupContainers() {
        Integer key;
        List<Item> list;
        //Using a LinkedHashMap preserve ensure that "Most used by you" will be the first group to be displayed
        Map<Integer, List<Item>> sections = new LinkedHashMap<>();


        sections.put(R.string.most_used_by_you, getMostUsedByYou());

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

    /**
     * Returns the size of a freshly built most-used list, re-running getMostUsedByYou and so also
     * updating empty_items and the group-0 scan pairs; when nothing is found it returns the
     * fallback preview set's size, not zero.
     */
    public int getsizeGroupContner() {
        Integer key;
        List<Item> list;
        int size = 0;
        //Using a LinkedHashMap preserve ensure that "Most used by you" will be the first group to be displayed
        Map<Integer, List<Item>> sections = new LinkedHashMap<>();


        sections.put(R.string.most_used_by_you, getMostUsedByYou());

        for (Iterator<Integer> iterator = sections.keySet().iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            list = sections.get(key);

            size = list.size();
        }

        return size;
    }

    @Override
    public Integer getGroupTitleId(int groupPosition) {
        // Each groupArray lookup expects a position below getGroupCount; any other index throws.
        return groupArray.get(groupPosition).getTitleId();
    }

    @Override
    public int getGroupCount() {

        return groupArray.size();
    }


    @Override
    public int getNbrIconByGroup(int groupPosition) {
        return 2;
    }


    @Override
    public boolean canBeResized(int groupPosition) {


        // The fallback group 0 keeps its size; all other cases may resize.
        return !empty_items || groupPosition != 0;
    }

    @Override
    public PersistenceContext getPersistenceContext(int groupPosition) {
        return groupArray.get(groupPosition).getPersistenceContext();
    }

    @Override
    public List<Item> getGroup(int groupPosition) {
        return groupArray.get(groupPosition).getList();
    }

    @Override
    public int getGroupHeaderLayoutId() {
        return R.layout.expandable_list_group_header;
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
    public void afterPropertiesSet(ExpandableListItemView view, Item item) {
    }


    @Override
    public String getItemTitle(Item type, int groupPosition, int childPosition) {
        String title = null;
        // Titles stay null for the fallback group 0; generic pictures get fixed labels and other
        // items their translated name.
        if (!empty_items || groupPosition != 0) {
            if (type.getType().getName().equals("GENERIC_PICTURE")) {
                if (isScanCard(groupPosition, childPosition)) {
                    title = getString(R.string.scan_a_card);
                } else {
                    title = getString(R.string.add_a_file);
                }

            } else {
                try {
                    title = AppUtils.getTranslatedString(type.getItemName());
                } catch (CryptoException e) {
                    // A decryption failure leaves the title null.
                    OSLog.e(LOG_TAG, "Unable to decrypt itemName", e);
                }
            }
        }


        return title;
    }

    /**
     * Linear search over the recorded pairs; duplicates do not change the answer.
     */
    protected boolean isScanCard(int group, int child) {

        for (int[] tab : scanCardPosition) {
            if (group == tab[0] && child == tab[1]) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int getItemLayout(int groupPosition, int childPosition) {
        // Load the empty item search layout if there no item found
        return empty_items && groupPosition == 0 ? R.layout.expandable_grid_list_item_no_item_found : R.layout.expandable_grid_list_item;
    }

    /**
     * Cuts the last four characters without checking them, so icon.png becomes icon and a.jpeg
     * becomes a.; null or strings of four or fewer characters come back unchanged.
     */
    public static String removeExtension(String s) {

        String filename;

        //removes the extension
        if (s != null && s.length() > 4) {
            filename = s.substring(0, s.length() - 4);
        } else filename = s;

        return filename;
    }

    @Override
    public Bitmap getItemImage(Item type, int groupPosition, int childPosition) {
        // A default icon from the assets folder wins; without one, generic pictures get the
        // scan-card or document icon, and every other item gets null.
        String icon = type.getDefaultIcon();
        Bitmap bitmap = null;
        if (icon != null) {
            bitmap = ImageManager.getInstance().getFromAssets("Image/DefaultIcons/" + icon);
        } else if (type.getType().getName().equals("GENERIC_PICTURE")) {
            if (isScanCard(groupPosition, childPosition)) {
                bitmap = ImageManager.getInstance().getFromAssets("Image/TopMenuIcons/CardMenuIcon_hack_scanCard.png");
            } else {
                bitmap = ImageManager.getInstance().getFromAssets("Image/TopMenuIcons/CardIconType_document.png");
            }
        }
        return bitmap;
    }

    protected Class<? extends AppCompatActivity> getNextActivity(int groupPosition, int childPosition) {
        return ActivityManager.ActivityKey.Item.getActivityClass();
    }


    /**
     * Builds the click Intent for the item at the given position; getGroup and get(childPosition)
     * expect a valid pair, and getItemId reads the item's id.
     */
    protected Intent createIntentForItemClick(int groupPosition, int childPosition) {
        Intent intent = new Intent();

        // If category is set set it as extra to pass it to the item activity
        if (callback != null && callback.getCategory() != null) {
            intent.putExtra("com.solsanor.onesafe.persistence.category.id", callback.getCategory().getId());
            // This persistence context is overwritten below, as putExtra replaces a value stored
            // under the same key.
            intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", callback.getPersistenceContext());
        }

        // The same item id is stored here and under the preview id key below.
        intent.putExtra("com.solsanor.onesafe.entity.id", getItemId(getGroup(groupPosition).get(childPosition)));
        intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceContext(groupPosition));

        // Getting the activity to start
        Class<? extends AppCompatActivity> activityClass = getNextActivity(groupPosition, childPosition);

        // getNextActivity can be overridden to open a different activity; here it is the Item
        // activity class.
        intent.setClass(MostUsedTemplatesListFragment.this.getActivity(), activityClass);
        intent.putExtra("com.solsanor.onesafe.preview.id", getItemId(getGroup(groupPosition).get(childPosition)));
        intent.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);

        //For a generic picture, pass a document type hint
        if (getGroup(groupPosition).get(childPosition).getType().getName().equals("GENERIC_PICTURE")) {
            Item.DocumentType type;
            if (isScanCard(groupPosition, childPosition)) {
                type = Item.DocumentType.ScanImage;
                intent.putExtra("com.solsanor.onesafe.persistence.item.document.type.hint", type);
            } else {
                type = Item.DocumentType.Other;
                intent.putExtra("com.solsanor.onesafe.persistence.item.document.type.hint", type);
            }
        }
        return intent;
    }

    @Override
    public int getImageVisibility(Item type) {
        return View.VISIBLE;
    }
}
