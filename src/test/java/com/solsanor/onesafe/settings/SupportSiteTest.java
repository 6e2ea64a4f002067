package com.solsanor.onesafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsanor.onesafe.StubServers;
import com.solsanor.onesafe.persistence.LastUpdateResult;
import com.solsanor.onesafe.persistence.News;
import com.solsanor.onesafe.persistence.TutoCategorie;
import com.solsanor.onesafe.persistence.TutoVideo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The news and tutorials come from the support site, here its stand-in
 * (stubs/servers/SupportSiteServer.java) that the setting "onesafe.support.url" points at; what
 * JsonManager reads is cached the way the unlock screen caches it and read back by the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportSiteTest {

    private static Process server;
    private static String base;

    @BeforeClass
    public static void startSupportSite() throws Exception {
        base = start();
    }

    /**
     * Starts the support site stand-in on a free local port with its data and points the app's
     * setting at it.
     *
     * @return the support address it serves
     */
    public static String start() throws Exception {
        StubServers.Server started = StubServers.start("SupportSiteServer", null, "stubs/servers/support-data");
        server = started.process();
        String address = started.address() + "/os4support/";
        System.setProperty(JsonManager.SUPPORT_URL_PROPERTY, address);
        return address;
    }

    /** Stops the stand-in started by {@link #start()}. */
    @AfterClass
    public static void stopSupportSite() {
        System.clearProperty(JsonManager.SUPPORT_URL_PROPERTY);
        server.destroy();
    }

    /** Runs one JsonManager call and waits for its answer on the main thread. */
    private static List<Object> fetch(java.util.function.Consumer<JsonManager.Completion> call) throws Exception {
        List<Object> answer = new ArrayList<>();
        call.accept((results, e) -> {
            answer.add(results);
            answer.add(e);
        });
        for (int i = 0; i < 500 && answer.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("no answer from the support site", 2, answer.size());
        assertNull(answer.get(1));
        return (List<Object>) answer.get(0);
    }

    @Test
    public void newsAndTutorialsComeFromTheSupportSite() throws Exception {
        LastUpdateResult update = (LastUpdateResult) fetch(JsonManager::getLastUpdate).get(0);
        assertTrue(update.getNewsTimeStamp() > 0 && update.getTutorialTimeStamp() > 0);

        List news = fetch(JsonManager::getNews);
        News.saveData(news);
        List<News> cached = News.getData();
        // the news for the other platform only is left out
        assertEquals(2, cached.size());
        assertEquals("Share items securely", cached.get(0).getTitle());
        for (News one : cached) {
            assertTrue(one.isAndroidNews());
        }
        assertEquals(base + "/videos/whats-new.mp4", cached.get(0).getMainAction().getActionDetail().getVideoUrl());

        List tutorials = fetch(JsonManager::getTuto);
        TutoCategorie.saveData(tutorials);
        TutoCategorie first = TutoCategorie.getData().get(0);
        assertEquals("Getting started", first.getTitle());
        // a video without an Android file is left out
        assertEquals(1, first.getVideoList().size());
        TutoVideo video = first.getVideoList().peek();
        assertEquals("Create an item", video.getTitle());
        assertEquals(base + "/videos/create-an-item.mp4", video.getUrlVideo());
    }
}
