package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.BackupDriver.*;
import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.settings.ExportActivity;
import com.solsanor.onesafe.settings.ImportActivity;
import com.solsanor.onesafe.utils.FileUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * After unlock the safe is exported to an archive protected by a password (settings,
 * export, save on the phone); a fresh install refuses the archive with a wrong password, then adds
 * it to its content, then restores it in place of its content. The fresh install runs in a sandbox
 * of its own (another instrumentation configuration): the app's classes and their state load anew,
 * as in another process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackupTest {

    /** System property (shared by the sandboxes of the JVM) naming the archive handed to the fresh install. */
    private static final String HANDOVER = "onesafe.test.backup.archive";

    @Test
    public void a_theSafeIsExportedToAnArchive() throws Exception {
        System.clearProperty(HANDOVER);
        ItemListMainActivity home = ItemDriver.home();
        savedItem("Bank", "alice");
        SettingsTabTest.openSettingsTab(home);
        tap(home, R.id.export_layout);
        ExportActivity export = follow(home, ExportActivity.class);
        tap(export, R.id.save_on_phone_layout);
        Dialog key = enterKey("blue whale 42");
        awaitWork("archive written", () -> archives().length == 1);
        MaterialDialog done = nextDialog(key);
        assertEquals(export.getString(R.string.export_successful), done.getTitleView().getText().toString());
        assertSize(done.getCustomView().findViewById(R.id.message));
        File handover = File.createTempFile("onesafe-backup", ".osbx");
        handover.deleteOnExit();
        FileUtils.copyFile(archives()[0], handover);
        System.setProperty(HANDOVER, handover.getPath());

        // by mail, from the home screen the export leads back to: the chooser's send intent
        // attaches the archive through the app's file provider
        done.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        home = follow(export, ItemListMainActivity.class);
        SettingsTabTest.openSettingsTab(home);
        tap(home, R.id.export_layout);
        ExportActivity byMail = follow(home, ExportActivity.class);
        tap(byMail, R.id.email_layout);
        enterKey("blue whale 42");
        awaitWork("mail chooser", () -> shadowOf(byMail).peekNextStartedActivityForResult() != null);
        Intent send = shadowOf(byMail).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File written = new File(ExternalStorage.getArchiveStorageDir(), attachment.getLastPathSegment());
        try (InputStream in = byMail.getContentResolver().openInputStream(attachment)) {
            assertArrayEquals(Files.readAllBytes(written.toPath()), in.readAllBytes());
        }
    }

    /** A file size as the app shows it: its figure and its unit. */
    private static void assertSize(TextView view) {
        String text = view.getText().toString();
        assertTrue(text, text.matches("\\d+(\\.\\d)? (bytes|KB|MB) - .+"));
    }

    @Test
    @Config(instrumentedPackages = "com.solsanor.onesafe.backup")
    public void b_aFreshInstallRefusesAWrongPasswordThenAppendsAndReplaces() throws Exception {
        assertNotNull("run with a_", System.getProperty(HANDOVER));
        ItemListMainActivity home = ItemDriver.home();
        savedItem("Mail", "bob");
        FileUtils.copyFile(new File(System.getProperty(HANDOVER)), new File(ExternalStorage.getArchiveStorageDir(), "backup.osbx"));

        ImportActivity importScreen = openImport(home);
        assertSize(rowAt(importScreen.findViewById(R.id.recycler_view), 1).findViewById(R.id.description));
        Dialog key = enterKey("wrong key");
        Dialog refused = nextDialog(key);
        assertEquals(importScreen.getString(R.string.the_encryption_key_is_invalid),
                ((MaterialDialog) refused).getContentView().getText().toString());
        assertNull(findItem("Bank"));

        ((MaterialDialog) refused).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        idle(500);
        key = enterKey("blue whale 42");
        MaterialDialog method = nextDialog(key);
        method.getCustomView().findViewById(R.id.add_layout).performClick();
        // the import ends on screen: its progress closes
        Dialog appending = ShadowDialog.getLatestDialog();
        awaitWork("appended", () -> !appending.isShowing());
        assertEquals("alice", findItem("Bank").getFieldValueByFieldName("Username").getStringContent());
        assertNotNull(findItem("Mail"));

        importScreen = openImport(home);
        key = enterKey("blue whale 42");
        method = nextDialog(key);
        method.getCustomView().findViewById(R.id.replace_layout).performClick();
        answerDialog(com.afollestad.materialdialogs.DialogAction.POSITIVE);
        Dialog replacing = ShadowDialog.getLatestDialog();
        awaitWork("replaced", () -> !replacing.isShowing());
        Item restored = findItem("Bank");
        assertEquals("alice", restored.getFieldValueByFieldName("Username").getStringContent());
        assertEquals(1, PersistenceManager.getDefaultInstance().loadAllItems().size());
    }

    private static File[] archives() {
        File[] files = ExternalStorage.getArchiveStorageDir().listFiles((dir, name) -> name.endsWith(".osbx"));
        return files == null ? new File[0] : files;
    }

    /** Settings, import, then a tap on the first archive listed. */
    private static ImportActivity openImport(ItemListMainActivity home) {
        SettingsTabTest.openSettingsTab(home);
        tap(home, R.id.import_layout);
        ImportActivity importScreen = follow(home, ImportActivity.class);
        RecyclerView list = importScreen.findViewById(R.id.recycler_view);
        rowAt(list, 1).findViewById(R.id.main_layout).performClick();
        idle(500);
        return importScreen;
    }
}
