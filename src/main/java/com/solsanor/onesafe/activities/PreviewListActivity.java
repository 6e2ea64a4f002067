/*
 * Shows the templates of one preview set as a list and hands a tapped template to the item screen.
 * onCreate reads the set id, titles the bar with the set's translated name, then builds one row
 * per template found for that set and the preferred template country. Every row shares one Glide
 * request builder that draws its picture. A tap starts the item screen and closes this list.
 */
package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.PreviewSet.GenerateParamsBitmapResourceDecoder;
import com.solsanor.onesafe.PreviewSet.GenerateParamsPassthroughModelLoader;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.adapter.OneSafeItemFastItem;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the templates (items) of one preview set of the template catalogue, the set id coming in
 * the "com.solsanor.onesafe.entity.id" extra. Tapping a template opens it in the item screen as a
 * new item (mode 1) of the category of the intent; going back from there returns here.
 */
public class PreviewListActivity extends LBActivity implements FragmentCallback {

    /**
     * Read once in onCreate and passed on by every click; 0 when the launching intent has no id
     * extra.
     */
    private long previewSetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewlist);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // A missing extra gives 0, and a set that isn't found leaves the title empty through the
        // null check below.
        previewSetId = getIntent().getLongExtra("com.solsanor.onesafe.entity.id", 0);
        PreviewSet previewSet = PersistenceManager.getConfigInstance().loadPreviewSet(previewSetId);
        setupActionBar(previewSet != null ? AppUtils.getTranslatedString(previewSet.getName()) : "", true, 0);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FastItemAdapter<OneSafeItemFastItem> adapter = new FastItemAdapter<>();
        adapter.withSelectable(true);
        recyclerView.setAdapter(adapter);

        // One builder serves all rows: GenerateParams models pass through the loader unchanged,
        // GenerateParamsBitmapResourceDecoder renders them to a Bitmap that is wrapped as a
        // GlideDrawable, nothing is written to the disk cache, and a failed render shows
        // cardstatuserror.
        GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> gridGenerator = Glide.with(this).using(new GenerateParamsPassthroughModelLoader(), GenerateParams.class).from(GenerateParams.class).as(Bitmap.class).transcode(new BitmapToGlideDrawableTranscoder(this), GlideDrawable.class).decoder(new GenerateParamsBitmapResourceDecoder(this)).encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 0)).cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(this))).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.cardstatuserror);
        List<OneSafeItemFastItem> itemList = new ArrayList<>();
        // Each row's identifier is the template's item id, which lets the adapter tell the rows
        // apart.
        for (Item item : PersistenceManager.getConfigInstance().findItemsForPreviewSet(previewSetId, ApplicationPreferences.getListTemplateCountry())) {
            itemList.add(new OneSafeItemFastItem().withGenerator(gridGenerator).withType(OneSafeItemFastItem.ITEM_TYPE).withItem(item).withIdentifier(item.getId()).withDefaultSuggestion(false).withOnClickListener(onItemClicked(item)));
        }
        adapter.setNewList(itemList);
    }

    private View.OnClickListener onItemClicked(final Item item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // getCategory reads the intent that opened this list; when it holds no category,
                // the extra is left out rather than written as null.
                Category category = getCategory();
                if (category != null) {
                    intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
                }
                intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", getPersistenceContext());
                intent.putExtra("com.solsanor.onesafe.entity.id", item.getId());
                // The template id fills both the entity and the preview extras.
                intent.putExtra("com.solsanor.onesafe.preview.id", item.getId());
                intent.putExtra("com.solsanor.onesafe.persistence.item.activity.mode", (byte) 1);
                // The back flag and the set id travel with the item screen because finish() below
                // drops this list from the task, so reopening it needs a new launch with that id.
                intent.putExtra("com.solsanor.onesafe.back.to.preview", true);
                intent.putExtra("com.solsanor.onesafe.preview.entity.id", previewSetId);
                intent.setClass(PreviewListActivity.this, ActivityManager.ActivityKey.Item.getActivityClass());
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    public Category getCategory() {
        // Part of FragmentCallback: the category given in the launching intent, or null when there
        // is none.
        return getCategoryFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the list; returning true marks the tap as handled so the
        // base class never sees it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
