package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.BackupDriver.*;
import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.StubServers;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.fragments.ItemListFragment;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two items selected in the home list are shared with an access code through the Parse
 * stand-in (archive file, SenderRequest, mail to the receiver); another install opens the link of
 * the mail, downloads the archive after unlock and imports the items into a category. A note shared
 * from another app goes through the confirmation screen and the unlock to the home screen's share
 * screen, and is sent. Each install after the first runs in a sandbox of its own (another
 * instrumentation configuration): the app's classes and their state load anew, as in another process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShareTest {

    /** System property (shared by the sandboxes of the JVM) with the link of the mail, handed to the receiving install. */
    private static final String HANDOVER = "onesafe.test.share.link";

    /**
     * Starts the Parse stand-in once for the JVM (each sandbox runs this again) and points the app
     * at it through the setting its start reads.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("onesafe.parse.server") != null) {
            return;
        }
        File dataDir = Files.createTempDirectory("parse-data").toFile();
        StubServers.Server server = StubServers.start("ParseServer", null, dataDir.getPath(), "onesafe");
        Runtime.getRuntime().addShutdownHook(new Thread(server.process()::destroy));
        System.setProperty("onesafe.test.parse.data", dataDir.getPath());
        System.setProperty("onesafe.parse.server", server.address() + "/parse/");
    }

    /**
     * On the share screen: the receiver, the sender and where the access key goes (in the mail, or
     * told by the sender) in the options dialog, then send; returns the options dialog.
     */
    private static MaterialDialog sendTo(ShareItemsActivity share, String receiver, boolean keyInMail) {
        ((EditText) share.findViewById(R.id.editTextMailTo)).setText(receiver);
        tap(share, R.id.moreOption);
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) options.getCustomView().findViewById(keyInMail ? R.id.mailkeyyes : R.id.mailkeyno)).setChecked(true);
        ((EditText) options.getCustomView().findViewById(R.id.editTextMailFromName)).setText("Alice");
        ((EditText) options.getCustomView().findViewById(R.id.editTextMailFrom)).setText("alice@example.com");
        options.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(share).clickMenuItem(R.id.menu_ok);
        return options;
    }

    /** The mail the stand-in wrote last; it names the data's lifetime once. */
    private static String lastMail() throws Exception {
        File[] mails = new File(System.getProperty("onesafe.test.parse.data"), "mail").listFiles();
        Arrays.sort(mails, Comparator.comparingLong(File::lastModified));
        String mail = new String(Files.readAllBytes(mails[mails.length - 1].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("erased within 10 minutes"));
        assertEquals(mail, 1, mail.split("10 minutes", -1).length - 1);
        return mail;
    }

    /** A private flag of the item list (its background loading). */
    private static boolean flag(ItemListFragment list, String name) {
        try {
            Field field = ItemListFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void a_twoItemsAreSharedWithAnAccessCode() throws Exception {
        System.clearProperty(HANDOVER);
        ItemListMainActivity home = ItemDriver.home();
        savedItem("Bank", "alice");
        savedItem("Mail", "alice@example.com");

        // the home list: a long press selects one item, a tap a second one, then the share action
        ItemListFragment list = (ItemListFragment) home.getSupportFragmentManager().findFragmentByTag("ITEMLIST");
        list.refreshAndNotify();
        HomeTestSupport.waitFor(() -> HomeTest.items(home).containsAll(Arrays.asList("Bank", "Mail")));
        // a load still running would replace the rows, and their selection, in the middle
        awaitWork("list loaded", () -> !flag(list, "refreshInProgress") && !flag(list, "refreshPending"));
        HomeTestSupport.row(HomeTest.list(home), R.id.title, "Bank").performLongClick();
        HomeTestSupport.settle();
        HomeTestSupport.row(HomeTest.list(home), R.id.title, "Mail").performClick();
        HomeTestSupport.settle();
        assertEquals("selected: " + list.getSelectedItems(), 2, list.getSelectedItems().size());
        Field actionMode = ItemListFragment.class.getDeclaredField("mActionMode");
        actionMode.setAccessible(true);
        ((ActionMode) actionMode.get(list)).getMenu().performIdentifierAction(R.id.menu_item_share, 0);
        ShareItemsActivity share = follow(home, ShareItemsActivity.class);
        MaterialDialog options = sendTo(share, "bob@example.com", true);

        MaterialDialog sent = nextDialog(options);
        assertEquals(share.getString(R.string.items_successfully_shared), sent.getTitleView().getText().toString());
        Matcher pin = Pattern.compile("(\\d{6})$").matcher(sent.getContentView().getText().toString());
        assertTrue(pin.find());

        assertEquals(1, new File(System.getProperty("onesafe.test.parse.data"), "mail").listFiles().length);
        Matcher link = Pattern.compile("onesafe://sharing/import\\?[^'\"]+").matcher(lastMail());
        assertTrue(link.find());
        assertTrue(link.group().endsWith("accessKey=" + pin.group(1)));
        System.setProperty(HANDOVER, link.group());
    }

    @Test
    @Config(instrumentedPackages = "com.solsanor.onesafe.backup")
    public void b_anotherInstallReceivesTheItemsFromTheLink() throws Exception {
        String link = System.getProperty(HANDOVER);
        assertNotNull("run with a_", link);
        ItemListMainActivity home = ItemDriver.home();
        OneSafe.INSTANCE.logout();
        idle(500);
        // the lock screen the logout opened is left behind: the link starts its own
        while (shadowOf(home).getNextStartedActivity() != null) {
            idle(100);
        }

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ShareActivity receive = Robolectric.buildActivity(ShareActivity.class, view).setup().get();
        MainActivity main = follow(receive, MainActivity.class);
        unlockWith(main, PasswordType.FourDigitController, "2580");
        follow(main, ItemListMainActivity.class);

        // the download asks for the access code, filled in from the link
        awaitWork("access code dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        MaterialDialog code = (MaterialDialog) ShadowDialog.getLatestDialog();
        code.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog categories = nextDialog(code);
        RecyclerView list = categories.getRecyclerView();
        rowAt(list, 0).findViewById(R.id.contentZone).performClick();
        // the import ends on screen: its progress closes
        Dialog receiving = ShadowDialog.getLatestDialog();
        awaitWork("received", () -> !receiving.isShowing());
        assertTrue(imported("Mail"));
        assertEquals("alice", findItem("Bank").getFieldValueByFieldName("Username").getStringContent());
    }

    @Test
    @Config(instrumentedPackages = "com.solsanor.onesafe.services")
    public void c_aNoteFromAnotherAppIsSharedFromTheHomeScreen() throws Exception {
        ItemListMainActivity home = ItemDriver.home();
        OneSafe.INSTANCE.logout();
        idle(500);
        while (shadowOf(home).getNextStartedActivity() != null) {
            idle(100);
        }

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "door code 1234");
        ShareActivity confirm = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        tap(confirm, R.id.confirm);
        MainActivity main = follow(confirm, MainActivity.class);
        unlockWith(main, PasswordType.FourDigitController, "2580");
        home = follow(main, ItemListMainActivity.class);
        ShareItemsActivity share = follow(home, ShareItemsActivity.class);
        assertNull(OneSafe.INSTANCE.getIntentShare());

        // the sender tells the access key himself: the mail carries no key
        MaterialDialog options = sendTo(share, "bob@example.com", false);
        MaterialDialog sent = nextDialog(options);
        assertEquals(share.getString(R.string.items_successfully_shared), sent.getTitleView().getText().toString());
        assertFalse(lastMail().contains("accessKey="));
    }
}
