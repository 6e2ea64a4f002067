package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.StubServers;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.dropbox.DbxServerConfig;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.stream.Stream;

/**
 * After unlock the settings tab links Dropbox (the stand-in server's sign-in page hands back a
 * token), an item's category is moved to Dropbox and its files go up to the server; a change made
 * on the server comes down into the item.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxSyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process server;

    @After
    public void stopServer() {
        DbxManager.getInstance().shutdown();
        System.clearProperty(DbxServerConfig.SERVER_PROPERTY);
        if (server != null) {
            server.destroy();
        }
    }

    /** Starts stubs/servers/DropboxServer.java over the folder and points the app at it. */
    private int startServer(File folder) throws Exception {
        StubServers.Server started = StubServers.start("DropboxServer", tmp.newFile("dropbox.log"), folder.getPath(), "Jane Tester");
        server = started.process();
        System.setProperty(DbxServerConfig.SERVER_PROPERTY, started.address());
        return started.port();
    }

    /** The row of the category list screen showing the category of the given name. */
    static View categoryRow(CategoryListActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.categoryList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.category_title);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no category row " + name);
    }

    /** Files of the server folder whose name is the given one. */
    private static long count(File folder, String name) throws Exception {
        try (Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
            return files.filter(p -> p.getFileName().toString().equals(name)).count();
        }
    }

    @Test
    public void aCategoryMovedToDropboxGoesUpAndAServerChangeComesDown() throws Exception {
        File folder = tmp.newFolder("dropbox");
        int port = startServer(folder);
        ActivityController<ItemListMainActivity> home = SettingsTabTest.home();

        // an item to sync
        ItemActivity item = ItemDriver.newItem(home.get(), "Web Accounts", "Web Login");
        ItemDriver.field(item, "Username").getEditText().setText("alice");
        shadowOf(item).clickMenuItem(R.id.menu_accept);
        idle(1000);
        String categoryName = PersistenceManager.getDefaultInstance().loadItem(item.getItem().getId()).getCategory().getName();

        // link: settings tab, Dropbox, Link -> the sign-in screen
        SettingsTabTest.openSettingsTab(home.get());
        tap(home.get(), R.id.dropbox_layout);
        answerDialog(DialogAction.POSITIVE);
        home.pause();
        Intent authIntent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), authIntent.getComponent().getClassName());
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup();
        idle(500);
        // the browser opens the sign-in page (https://<host>/1/connect?...) on the stand-in
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        HttpURLConnection signIn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + page.getEncodedPath() + "?" + page.getEncodedQuery()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signIn.getHeaderField("Location"))));
        idle(500);
        assertNotNull(Auth.getOAuth2Token());
        home.resume();
        idle(500);
        assertTrue(DbxManager.getInstance().isLinked());
        // the offer to move categories at once: not now (the category is moved from its own screen)
        answerDialog(DialogAction.NEGATIVE);
        // the settings tab names the account
        TextView account = home.get().findViewById(R.id.dropbox_description);
        await("account name", () -> account.getText().toString().contains("Jane Tester"));

        // the item's category: edit, storage Dropbox, save
        ActivityController<CategoryListActivity> categories = Robolectric.buildActivity(CategoryListActivity.class).setup();
        idle(500);
        categoryRow(categories.get(), categoryName).performClick();
        idle(500);
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.syncronizing).performClick();
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        await("category files on the server", () -> {
            try {
                return count(folder, "category-info.plist") >= 1 && count(folder, "item-info.plist") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        File remotePlist;
        try (Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
            remotePlist = files.filter(p -> p.toString().endsWith("/item-info.plist")).findFirst().get().toFile();
        }

        // changed on the server: the item (moved under a new id) becomes a favourite on this device
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(remotePlist);
        String itemId = plist.objectForKey("ITEM_ID").toJavaObject().toString();
        assertEquals("N", plist.objectForKey("IS_FAVORITE").toJavaObject());
        plist.put("IS_FAVORITE", "Y");
        PropertyListParser.saveAsXML(plist, remotePlist);
        PersistenceManager dropbox = PersistenceManager.getInstance(PersistenceContext.getInstance("DROPBOX"));
        await("the server change comes down", () -> {
            Item synced = dropbox.findByItemId(itemId);
            return synced != null && Boolean.TRUE.equals(synced.getFavorite());
        });

        // with the server gone, a copy of the item can't go up: the settings tab tells of it
        server.destroy();
        server.waitFor();
        Item synced = dropbox.findByItemId(itemId);
        dropbox.copy(synced, synced.getCategory());
        String uploadError = home.get().getString(R.string.upload_error, "");
        await("the upload error", () -> account.getText().toString().contains(uploadError));
    }
}
