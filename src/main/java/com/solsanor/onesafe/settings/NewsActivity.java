/*
 * Shows the stored news meant for Android and lets the user pull to refresh it. On create it binds
 * the views, fills the list from News.getData and resets the unseen-news counter. A refresh
 * fetches through JsonManager.getNews, saves the results and the newest date through News, then
 * refills from the store, so the rows always come from stored data and not from the raw response.
 */
package com.solsanor.onesafe.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.persistence.News;
import com.solsanor.onesafe.utils.ThemeUtils;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends LBActivity {

    FastItemAdapter<IItem> itemAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        ThemeUtils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.news));

        // bindViews must run first, because getNews goes through fillRecycler, which uses the
        // itemAdapter and swipeRefreshLayout created there.
        bindViews();
        getNews();
        setNewsAsSeen();
    }

    private void setNewsAsSeen() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // Zeroing newsNotSeen marks the news as seen as soon as this screen opens; apply writes it
        // in the background.
        editor.putInt("newsNotSeen", 0);
        editor.apply();
    }

    private void bindViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_and_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                JsonManager.getNews(new JsonManager.Completion() {
                    @Override
                    public void done(List results, Exception e) {
                        if (results != null) {
                            News.saveData(results);
                            News.saveMoreRecentDate(results);
                            getNews();
                        } else {
                            // On failure the stored list stays as it is, and only the spinner is
                            // stopped.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        itemAdapter = new FastItemAdapter<>();
        itemAdapter.withSelectable(true);

        recyclerView.setAdapter(itemAdapter);
    }

    private void fillRecycler(List<News> newsList) {
        List<IItem> newsFastItems = new ArrayList<>();
        if (newsList != null) {
            for (News news : newsList) {
                if (news.isAndroidNews()) {
                    // Only Android news become rows. A news with a readable date uses its dateTime
                    // as identifier; otherwise it gets the number of rows added so far, so two
                    // undated first rows get 0 and 1.
                    newsFastItems.add(new NewsFastItem().withNews(news).withContext(this).withIdentifier(news.getBeautifulDate() != null ? news.getDateTime() : newsFastItems.size()));
                }
            }
        }
        // The list is replaced only when it differs from the current items, so an unchanged
        // refresh does not rebuild the rows.
        if (!itemAdapter.getAdapterItems().equals(newsFastItems)) {
            itemAdapter.setNewList(newsFastItems);
        }
        // Runs on every fill, so it also ends the spinner after a successful refresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void getNews() {
        List<News> newsList = News.getData();
        fillRecycler(newsList);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed, so it closes the screen with the same slide
        // animation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.workflow_slide_in_left, R.anim.workflow_slide_out_right);
    }

    @Override
    protected void onResume() {
        // Rebinds every row when the screen is shown again.
        itemAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
