/*
 * Runs one flow. It writes a small text file, returns it as the result of the browse shortcut's
 * pick request, and saves the item. It then registers an app that can view text and opens the
 * attachment, reads the decrypted text through the content URI it was given, and returns from the
 * viewer to check that the decrypted copy is deleted.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.ItemDriver.*;
import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * A file picked from the browse shortcut becomes an encrypted attachment; viewing it hands a
 * decrypted copy to another app through the FileProvider, deleted when that app returns.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    @Test
    public void aPickedFileIsStoredEncryptedAndViewedDecryptedThroughTheFileProvider() throws Exception {
        home();
        // The file goes in the app's temp directory so that Uri.fromFile can hand it back as the
        // picker's result.
        File picked = new File(FileUtils.getTempDirectory(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("meeting minutes".getBytes(StandardCharsets.UTF_8));
        }

        ItemActivity item = follow(shortcut("shortcut_browse"), ItemActivity.class);
        idle(500);
        // The browse shortcut's screen starts a pick request at once, so the next started activity
        // must be ACTION_GET_CONTENT.
        Intent pick = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(item).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(500);
        shadowOf(item).clickMenuItem(R.id.menu_accept);
        pickCategory();
        // Waits for both conditions on the item activity before loading the item back by its id.
        await("document saved", () -> item.getCurrentState() == 4 && item.getItem().getId() > 0);
        Item saved = PersistenceManager.getDefaultInstance().loadItem(item.getItem().getId());
        assertEquals("minutes.txt", saved.getFileName());

        // the device knows text files and has an app that views them
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        // Without a registered activity and a filter for the content scheme and text/plain, the
        // VIEW intent would find no app to resolve to.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
        shadowOf(item.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataScheme("content");
        views.addDataType("text/plain");
        shadowOf(item.getPackageManager()).addIntentFilterForActivity(viewer, views);
        item.findViewById(R.id.backdrop).performClick();
        await("viewer started", () -> shadowOf(item).peekNextStartedActivity() != null);
        Intent view = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A content URI rather than a file URI shows that the copy is shared through the
        // FileProvider.
        assertEquals("content", view.getData().getScheme());
        // left open: closing the provider's descriptor needs java.io opened to Robolectric
        InputStream in = item.getContentResolver().openInputStream(view.getData());
        assertNotNull(in);
        // The "\A" delimiter makes the scanner return the whole stream as one token, which must
        // equal the text written before encryption.
        assertEquals("meeting minutes", new Scanner(in, "UTF-8").useDelimiter("\\A").next());

        // The viewer's return is what triggers deletion of the decrypted copy checked below.
        shadowOf(item).receiveResult(view, Activity.RESULT_OK, null);
        idle(500);
        assertFalse(new File(new File(item.getFilesDir(), "onesafe-docs"), "minutes.txt").exists());
    }
}
