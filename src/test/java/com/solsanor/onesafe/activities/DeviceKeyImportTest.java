package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.BackupDriver.*;
import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.backup.OsArchive;
import com.solsanor.onesafe.core.ExternalStorage;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.install.Installation;
import com.solsanor.onesafe.passwords.PasswordView;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.settings.ImportActivity;
import com.solsanor.onesafe.utils.FileUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Another device's key: items encrypted by another device's key are imported from that
 * device's automatic backup (.osbd: its plist mirror, its device key files and a "bs" plist naming
 * the device and its passcode type). Settings, import, a tap on the backup: the app asks for the
 * other device's passcode, refuses a wrong one, then adds the items, whose fields read back with
 * the device key now known. Nothing in the app writes such a backup: the first install's own files
 * make one. The other install runs in a sandbox of its own (another instrumentation configuration).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceKeyImportTest {

    /** System property (shared by the sandboxes of the JVM) naming the backup handed to the other install. */
    private static final String HANDOVER = "onesafe.test.devicekey.backup";

    /** The password view of the workflow's passcode step. */
    static PasswordView passcodeView(Activity workflow) {
        return (PasswordView) ((ViewGroup) workflow.findViewById(R.id.fragmentContainer)).getChildAt(0);
    }

    /** The automatic backup of this install: its plist mirror, its device key files and its "bs" plist. */
    @Test
    public void a_anInstallLeavesAnAutomaticBackup() throws Exception {
        System.clearProperty(HANDOVER);
        ItemDriver.home();
        savedItem("Bank", "alice");
        File keys = KeyManagerFactory.getDefaultInstance().getUserKeysDir();
        assertTrue(new File(keys, Installation.getInstance().getDeviceId() + ".plist").exists());

        NSDictionary device = new NSDictionary();
        device.put("bs", new NSData(Installation.getInstance().getDeviceId().getBytes()));
        device.put("t", new NSData(PasswordType.FourDigitController.name().getBytes(StandardCharsets.UTF_8)));
        device.put("d", new NSData(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()).getBytes(StandardCharsets.UTF_8)));
        device.put("n", new NSData(Build.MODEL.getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream plist = new ByteArrayOutputStream();
        PropertyListParser.saveAsXML(device, plist);

        File backup = File.createTempFile("onesafe-device", ".osbd");
        backup.deleteOnExit();
        try (OsArchive archive = new OsArchive(backup, null)) {
            archive.addDirectory(new File(PersistenceContext.getDefaultContext().getDataDirectory(), "RootUserDocument"), "RootUserDocument");
            archive.addDirectory(keys, "contextKeys");
            archive.addEntry("bs", plist.toByteArray());
        }
        System.setProperty(HANDOVER, backup.getPath());
    }

    @Test
    @Config(instrumentedPackages = "com.solsanor.onesafe.backup")
    public void b_anotherInstallImportsItsItemsWithThatDevicesPasscode() throws Exception {
        assertNotNull("run with a_", System.getProperty(HANDOVER));
        ItemListMainActivity home = follow(firstRun(PasswordType.FourDigitController, "1357"), ItemListMainActivity.class);
        FileUtils.copyFile(new File(System.getProperty(HANDOVER)), new File(ExternalStorage.getArchiveStorageDir(), "device.osbd"));

        SettingsTabTest.openSettingsTab(home);
        tap(home, R.id.import_layout);
        ImportActivity importScreen = follow(home, ImportActivity.class);
        Dialog before = ShadowDialog.getLatestDialog();
        rowAt((RecyclerView) importScreen.findViewById(R.id.recycler_view), 1).findViewById(R.id.main_layout).performClick();
        MaterialDialog passcode = nextDialog(before);
        assertEquals(importScreen.getString(R.string.import_backup), passcode.getTitleView().getText().toString());
        answerDialog(DialogAction.POSITIVE);
        ImportItemKeyWorkflowActivity workflow = follow(importScreen, ImportItemKeyWorkflowActivity.class);

        enter(workflow, PasswordType.FourDigitController, "1357");
        awaitWork("wrong passcode refused", () -> passcodeView(workflow).isInputActive());
        assertFalse(workflow.isFinishing());
        enter(workflow, PasswordType.FourDigitController, "2580");
        awaitWork("passcode accepted", workflow::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(workflow).getResultCode());
        shadowOf(importScreen).receiveResult(workflow.getIntent(), Activity.RESULT_OK, shadowOf(workflow).getResultIntent());
        idle(500);

        assertNull(findItem("Bank"));
        MaterialDialog method = nextDialog(passcode);
        method.getCustomView().findViewById(R.id.add_layout).performClick();
        // the import ends on the home screen
        awaitWork("imported", () -> shadowOf(importScreen).peekNextStartedActivity() != null);
        assertEquals("alice", findItem("Bank").getFieldValueByFieldName("Username").getStringContent());
    }
}
