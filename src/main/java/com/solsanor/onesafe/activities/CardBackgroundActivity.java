/*
 * Shows card backgrounds from a bundled plist, grouped by category in a two-column grid with
 * sticky category headers. Each root array entry is a dictionary holding a category description
 * and an array of items with file names. An item is preselected when its file name, cut at the
 * first dot, matches the base name of the "prevName" extra. An item reporting a choice through
 * returnData finishes the activity with RESULT_OK and the chosen name under "DATA".
 */
package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.adapter.CardBackgroundFastItem;
import com.solsanor.onesafe.adapter.CardBackgroundStickyHeaderAdapter;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.utils.OSLog;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CardBackgroundActivity extends LBActivity implements CardBackgroundFastItem.CallBack {

    private StickyRecyclerHeadersDecoration headersDecoration;
    private CardBackgroundStickyHeaderAdapter stickyHeaderAdapter;
    private FastItemAdapter<IItem> cardBackgroundAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_card_background);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(getString(R.string.edit_background));
        }

        this.stickyHeaderAdapter = new CardBackgroundStickyHeaderAdapter();
        this.cardBackgroundAdapter = new FastItemAdapter<>();
        this.cardBackgroundAdapter.withSelectable(true);
        RecyclerView listView = this.findViewById(R.id.itemListView);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        listView.setItemAnimator(new DefaultItemAnimator());
        // The header adapter wraps the item adapter, so the list and the header decoration share
        // one adapter.
        listView.setAdapter(this.stickyHeaderAdapter.wrap(cardBackgroundAdapter));
        headersDecoration = new StickyRecyclerHeadersDecoration(this.stickyHeaderAdapter);
        // The decoration caches header views; invalidating them on every data change keeps headers
        // in step with the new list.
        this.stickyHeaderAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
        listView.addItemDecoration(headersDecoration);

        // base name of the previously selected background, used to preselect the matching item
        Bundle extras = this.getIntent().getExtras();
        // Cut at the first dot, so "blue.png" becomes "blue"; a missing or empty extra selects
        // nothing.
        String ccBasename = "";
        if (extras != null) {
            ccBasename = extras.getString("prevName", "");
        }
        if (ccBasename.contains(".")) {
            ccBasename = ccBasename.substring(0, ccBasename.indexOf("."));
        }
        List<IItem> items = new ArrayList<>();

        // Casts assume the plist layout described above; any parse or cast error is printed, and
        // the items collected so far are still shown.
        try (InputStream plistStream = this.getResources().getAssets().open("backgroundList/CardBackgrounds.plist")) {
            NSArray root = (NSArray) PropertyListParser.parse(plistStream);
            for (int i = 0; i < root.count(); i++) {
                NSObject subItem = root.getArray()[i];
                NSString header = (NSString) ((NSDictionary) subItem).objectForKey("catDesc");
                NSArray arrayCatItems = (NSArray) ((NSDictionary) subItem).objectForKey("catItems");
                NSObject[] catItems = arrayCatItems.getArray();
                for (NSObject item : catItems) {
                    NSString filename = (NSString) ((NSDictionary) item).objectForKey("fileName");
                    // Compares file names up to the first dot, so "blue.jpg" in the list matches a
                    // previous "blue.png".
                    boolean selected = !ccBasename.isEmpty() && filename.getContent().substring(0, filename.getContent().indexOf(".")).equals(ccBasename);
                    items.add(new CardBackgroundFastItem().withHeader(header.getContent()).withNameFile(filename.getContent()).withSelected(selected).withCallback(this));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        this.cardBackgroundAdapter.setNewList(items);
    }

    @Override
    protected void onResume() {
        OSLog.w(LOG_TAG, "--- Resuming activity ---    ");
        super.onResume();
    }

    @Override
    public void returnData(String selectedName) {
        Intent i = new Intent();
        i.putExtra("DATA", selectedName);
        this.setResult(RESULT_OK, i);
        this.finish();
    }

    /**
     * Home finishes without setting a result; every item reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }
}
