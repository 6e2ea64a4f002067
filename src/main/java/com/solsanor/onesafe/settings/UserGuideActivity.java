/*
 * Shows the in-app user guide as a searchable list of tutorial videos grouped by category, ending
 * with a footer that offers to contact support. onCreate sets the theme, builds the RecyclerView
 * and its FastItemAdapter, fills it from TutoCategorie.getData() and records in default shared
 * preferences that the guide was seen. The search view in the options menu sends each query change
 * to the adapter's filter. Its predicate matches video text and drops headers whose videos were
 * all filtered out. Tapping a video starts VideoPlayerActivity with its URL, and tapping the
 * footer opens a confirmation dialog before handing off to the settings support center.
 */
package com.solsanor.onesafe.settings;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.persistence.TutoCategorie;
import com.solsanor.onesafe.persistence.TutoVideo;
import com.solsanor.onesafe.utils.ThemeUtils;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.List;

public class UserGuideActivity extends LBActivity {

    FastItemAdapter<VideoFastItem> itemAdapter;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        ThemeUtils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userguide);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.documentation));
        // bindViews creates itemAdapter, so it has to run before getTutos adds items to it.
        bindViews();
        getTutos();

        // Mark the tutorial as seen in shared preferences
        setVideoAsSeen();
    }

    /**
     * Stores seenTuto as true with apply, which writes in the background and reports no failure.
     * It runs every time the guide opens, not only the first time.
     */
    private void setVideoAsSeen() {
        PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).edit().putBoolean(
                "seenTuto", true).apply();
    }

    private void bindViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter created here is shared by the filter predicate, the search listener and
        // fillRecycler.
        itemAdapter = new FastItemAdapter<>();
        itemAdapter.withSelectable(true);
        itemAdapter.getItemFilter().withFilterPredicate(new IItemAdapter.Predicate<VideoFastItem>() {
            // FastAdapter 3: true keeps the item
            @Override
            public boolean filter(VideoFastItem item, CharSequence constraint) {
                // Headers and the footer have no search text, so they would otherwise always pass.
                // A header is dropped only when the item after it is another header or the footer,
                // which means none of its videos matched.
                if (item.getType() == R.id.tuto_header_item && isHeaderAlone(item)) {
                    return false;
                } else if (item.getContentToSearch() == null) {
                    return true;
                } else {
                    // Case-insensitive substring match on the joined title, description and
                    // keywords. For example, the query "Backup" keeps a video whose keywords
                    // contain "backup".
                    return item.getContentToSearch().toLowerCase().contains(
                            constraint.toString().toLowerCase());
                }
            }
        });

        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Looks up the item at the next adapter position. fillRecycler ends the list with a footer, so
     * in the full list a header is never the last item.
     */
    private boolean isHeaderAlone(VideoFastItem item) {
        return itemAdapter.getAdapterItem(itemAdapter.getPosition(item) + 1).getType()
                == R.id.tuto_header_item || itemAdapter.getAdapterItem(
                itemAdapter.getPosition(item) + 1).getType() == R.id.tuto_footer_item;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchmenu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // The query is applied to the adapter directly, and again once the asynchronous
                // item filter reports completion.
                itemAdapter.filter(newText);
                itemAdapter.getItemFilter().filter(newText, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        itemAdapter.filter(newText);
                    }
                });
                return true;
            }
        });
        return true;
    }

    private void getTutos() {
        fillRecycler(TutoCategorie.getData());
    }

    /**
     * Builds a flat list. Each category with at least one video adds a header, then one item per
     * video, with the last video flagged for extra bottom padding. Categories with a null or empty
     * list add nothing. For example, categories of 2 and 0 videos give a header, two videos and
     * the single footer: 4 items.
     */
    private void fillRecycler(List<TutoCategorie> data) {
        for (final TutoCategorie categorie : data) {
            if (categorie.getVideoList() != null && categorie.getVideoList().size() > 0) {
                itemAdapter.add(
                        new VideoFastItem().withType(VideoFastItem.HEADER_TYPE).withTitle(
                                categorie.getTitle()));
                for (final TutoVideo video : categorie.getVideoList()) {
                    itemAdapter.add(
                            new VideoFastItem().withType(VideoFastItem.VIDEO_TYPE).withVideo(video)
                                    .withOnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Videos without a URL cannot be played, and
                                            // VideoFastItem also leaves their row without a click
                                            // listener.
                                            if (video.getUrlVideo() != null) {
                                                Intent intent = new Intent(UserGuideActivity.this,
                                                        VideoPlayerActivity.class);
                                                intent.putExtra(VideoPlayerActivity.URL_KEY,
                                                        video.getUrlVideo());
                                                startActivity(intent);
                                            }
                                        }
                                    }));
                }
                // Because the header comes before the category's videos, itemCount - 1 is the
                // video just added.
                itemAdapter.getAdapterItem(itemAdapter.getItemCount() - 1).isLastItem(true);
            }
        }
        itemAdapter.add(new VideoFastItem().withType(VideoFastItem.FOOTER_TYPE).withOnClick(
                getAskQuestionOnClick()));
    }

    private View.OnClickListener getAskQuestionOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reminds the user of the tutorials first. Only the positive button reaches the
                // support center listener, which is called with a null view.
                new MaterialDialog.Builder(UserGuideActivity.this).content(R.string.your_questions_are_probably_answered_in_the_videos_tutorials_dont_you_want_to_take_another_look)
                        .positiveText(R.string.ask_a_question)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                SettingsFragment.createSupportCenterListener(
                                        UserGuideActivity.this).onClick(null);
                            }
                        })
                        .negativeText(R.string.cancel)
                        .show();
            }
        };
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar Up arrow through onBackPressed so that it uses the same slide-out
        // transition.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed finishes the activity and replaces its exit animation.
        overridePendingTransition(R.anim.workflow_slide_in_left, R.anim.workflow_slide_out_right);
    }
}
