/*
 * Starts a local support site once for the class and checks what the app does with its news and
 * tutorial data. The checks cover the settings tab's badges, the news list and the user guide's
 * video list, whose second row plays a video. The site's base address, kept in a static field, is
 * used to build the expected video address.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.News;
import com.solsanor.onesafe.persistence.TutoCategorie;
import com.solsanor.onesafe.settings.NewsActivity;
import com.solsanor.onesafe.settings.SupportSiteTest;
import com.solsanor.onesafe.settings.UserGuideActivity;
import com.solsanor.onesafe.settings.VideoPlayerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The unlock screen fetches the news and tutorials from the support site's stand-in; the
 * settings tab shows them as new, the news screen lists them and the user guide plays a video.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndGuideTest {

    /**
     * Base address returned when the site starts; the expected video address is built on it.
     */
    private static String base;

    @BeforeClass
    public static void startSupportSite() throws Exception {
        // Started once, before any activity, so that the unlock screen fetches from it.
        base = SupportSiteTest.start();
    }

    @AfterClass
    public static void stopSupportSite() {
        SupportSiteTest.stopSupportSite();
    }

    /** The texts of the given view of each row of a list. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    @Test
    public void newsAndVideosComeFromTheSupportSite() {
        ItemListMainActivity home = SettingsTabTest.home().get();
        // The fetches finish after the screen is up, so the test waits until both stores hold
        // data.
        await("news and tutorials fetched", () -> !News.getData().isEmpty() && !TutoCategorie.getData().isEmpty());
        SettingsTabTest.openSettingsTab(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.guide_notification).getVisibility());
        TextView badge = home.findViewById(R.id.news_notification);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts the two news items that the news screen lists below.
        assertEquals("2", badge.getText().toString());

        tap(home, R.id.news_layout);
        NewsActivity news = follow(home, NewsActivity.class);
        assertEquals(List.of("Share items securely", "Cards at a glance"),
                texts(news.findViewById(R.id.recycler_view), R.id.title));

        tap(home, R.id.user_guide_layout);
        UserGuideActivity guide = follow(home, UserGuideActivity.class);
        RecyclerView videos = guide.findViewById(R.id.recycler_view);
        // subList compares only the first four rows, whatever follows them.
        assertEquals(List.of("Getting started", "Create an item", "Sharing", "Share items securely"),
                texts(videos, R.id.title).subList(0, 4));
        // Row 1 is "Create an item", so its video address ends in create-an-item.mp4.
        videos.getChildAt(1).findViewById(R.id.main_layout).performClick();
        idle(500);
        VideoPlayerActivity player = follow(guide, VideoPlayerActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(base + "/videos/create-an-item.mp4", video.getVideoURIString());
        // The shadow records playback, and START shows that the player started the video.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
