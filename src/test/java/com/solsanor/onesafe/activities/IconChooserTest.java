/*
 * A Parse server process is started once for the class with a fresh data folder holding the image
 * files, and the Parse client is pointed at it by reflection before the test runs. The test opens
 * the category list screen, taps a category's row to get its edit dialog, and taps the icon there,
 * which asks for the chooser activity for a result. The chooser is built from that intent, its
 * result is handed back, and the dialog's positive button saves. This round trip runs twice: first
 * with a bundled icon from the first page, then with a searched image from the second page.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.StubServers;
import com.solsanor.onesafe.googleimagesearch.GoogleThumbnailInfoDialogFragment;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * After unlock a category is edited, its icon chooser gives a local icon, then an image found
 * by a word through the Parse cloud function searchImages (stand-in server) is taken as its icon.
 */
@RunWith(RobolectricTestRunner.class)
public class IconChooserTest {

    /**
     * The server process, shared by the whole class and destroyed after it.
     */
    private static Process server;

    /** The category's edit dialog the chooser was opened from. */
    private static MaterialDialog editDialog;

    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary folder per run is the server's data folder; its images folder is filled
        // from the image files kept with the tests, replacing any same-named file.
        Path data = Files.createTempDirectory("parse-data");
        Files.createDirectories(data.resolve("images"));
        try (Stream<Path> images = Files.list(new File("stubs/servers/parse-data/images").toPath())) {
            for (Path image : (Iterable<Path>) images::iterator) {
                Files.copy(image, data.resolve("images").resolve(image.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        StubServers.Server started = StubServers.start("ParseServer", null, data.toString(), "onesafe");
        server = started.process();
        // The address, with the "/parse/" path added, is kept in a system property, which is where
        // pointParseAtServer reads it.
        System.setProperty("onesafe.parse.server", started.address() + "/parse/");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** The Parse client is set up once per process: point it at this class's server. */
    private static void pointParseAtServer() throws Exception {
        // Overwrites the static server URL of the Parse REST command class, so requests go to this
        // class's server even if the client was set up earlier with another address; it has to run
        // before any search request.
        java.lang.reflect.Field serverField = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        serverField.setAccessible(true);
        serverField.set(null, new URL(System.getProperty("onesafe.parse.server")));
    }

    private static void layOut(View view) {
        // Measuring and laying out at 1080 by 1920 makes the list or grid create its child views,
        // which getChildAt then returns for clicking.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Opens the edit dialog of the category, taps its icon and starts the chooser it asks for. */
    private static IconChangeInterfaceActivity openChooser(CategoryListActivity screen, String name) {
        DropboxSyncTest.categoryRow(screen, name).performClick();
        idle(500);
        // The edit dialog is kept in a static field because returnAndSave presses its positive
        // button after the chooser returns.
        editDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        editDialog.findViewById(R.id.categoryIcon).performClick();
        idle(100);
        // The icon tap only records an activity start for result; the test checks the request code
        // and target, then builds the chooser itself from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1006, request.requestCode);
        assertEquals(IconChangeInterfaceActivity.class.getName(), request.intent.getComponent().getClassName());
        IconChangeInterfaceActivity chooser = Robolectric.buildActivity(IconChangeInterfaceActivity.class, request.intent).setup().get();
        idle(500);
        return chooser;
    }

    /** Hands the chooser's result back to the screen that asked for it, then saves the category. */
    private static void returnAndSave(CategoryListActivity screen, IconChangeInterfaceActivity chooser) {
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result is delivered to the screen as if the chooser had returned; then the
        // still-open edit dialog's positive button saves the category.
        shadowOf(screen).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle(500);
        editDialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1000);
    }

    @Test
    public void aCategoryTakesALocalIconThenAnImageFoundByAWord() throws Exception {
        pointParseAtServer();
        ActivityController<ItemListMainActivity> home = SettingsTabTest.home();
        Category category = ItemDriver.editableCategory();
        ActivityController<CategoryListActivity> screen = Robolectric.buildActivity(CategoryListActivity.class).setup();
        idle(500);

        // local icons: the first one of the list
        IconChangeInterfaceActivity chooser = openChooser(screen.get(), category.getName());
        RecyclerView icons = chooser.findViewById(R.id.recycler_view);
        layOut(icons);
        icons.getChildAt(0).performClick();
        idle(100);
        // Clicking the first local icon sets the result extra to its asset path, which is what the
        // saved category's icon holds afterwards.
        assertEquals("CategoryIcons/archive.png", shadowOf(chooser).getResultIntent().getStringExtra("icon_name"));
        returnAndSave(screen.get(), chooser);
        assertEquals("CategoryIcons/archive.png", PersistenceManager.getDefaultInstance().findByCategoryId(category.getCategoryId()).getIcon());

        // image search: the second page, a word, the first result, "Use"
        chooser = openChooser(screen.get(), category.getName());
        ((ViewPager) chooser.findViewById(R.id.pager)).setCurrentItem(1);
        idle(500);
        EditText search = chooser.findViewById(R.id.searchEditText);
        search.setText("bank");
        // Sends the editor's search action as the keyboard's search key would, which starts the
        // search against the server.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView results = chooser.findViewById(R.id.googleImageGridView);
        // The search is expected to return exactly two results for this word from the server's
        // data.
        await("search results", () -> results.getAdapter().getCount() == 2);
        layOut(results);
        ((ViewGroup) results).getChildAt(0).performClick();
        idle(100);
        GoogleThumbnailInfoDialogFragment modal = (GoogleThumbnailInfoDialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("modal");
        assertNotNull(modal);
        AlertDialog dialog = (AlertDialog) modal.getDialog();
        // The positive button stays disabled until the full image has loaded, so the test polls
        // for it before pressing it.
        await("the full image", () -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent result = shadowOf(chooser).getResultIntent();
        Bitmap bitmap = result.getParcelableExtra("google_Bitmap");
        assertNotNull(bitmap);
        // The image handed back is at most 256 pixels on each side.
        assertTrue(bitmap.getWidth() <= 256 && bitmap.getHeight() <= 256);
        returnAndSave(screen.get(), chooser);
        // the image is stored (encrypted) as the category's icon file
        try (Stream<Path> files = Files.walk(PersistenceContext.getDefaultContext().getDataDirectory().toPath())) {
            // The icon file sits under a folder named from the c_ prefix and the category id.
            assertTrue(files.anyMatch(p -> p.endsWith(Path.of("c_" + category.getCategoryId(), "categoryIcon"))));
        }
    }
}
