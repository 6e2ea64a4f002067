/*
 * Runs item screens end to end through helper drivers. Each test creates an item from a catalogue
 * group and template, fills fields looked up by their labels, accepts it through the toolbar menu,
 * and checks what the persistence manager loads back. Screens that the item screen starts, such as
 * the big password, the strength rating and the card backgrounds, are built from the intent it
 * started. Where a result matters, it is fed back by hand. The last test works on the model alone
 * and checks which thumbnail files clearing an icon removes.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.ItemDriver.*;
import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.ui.fieldtypes.Field;
import com.solsanor.onesafe.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An item is filled in (a generated password, a picked date, a further field of its template),
 * saved, found in the home list and opened again, viewed (a tap copies a field), its password shown
 * big and rated, given a card background, made a favourite, shared and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemTest {

    @Test
    public void aSavedItemShowsItsFieldsCopiesThemAndIsDeleted() throws Exception {
        ItemActivity item = newItem(home(), "Web Accounts", "Web Login");
        // Values are typed into each field's edit text before accepting, so the saved content
        // comes from the editor widgets.
        field(item, "Username").getEditText().setText("alice");
        field(item, "Password").getEditText().setText("correct horse battery");
        shadowOf(item).clickMenuItem(R.id.menu_accept);
        // The save is given a second of idle time before the state and the database are read.
        idle(1000);
        assertEquals(4, item.getCurrentState());
        Item saved = PersistenceManager.getDefaultInstance().loadItem(item.getItem().getId());
        assertEquals("alice", saved.getFieldValueByFieldName("Username").getStringContent());

        // a tap on the password copies it in clear
        Field password = field(item, "Password");
        // onClick gets the field's own view, the path that a tap on the field takes; the copied
        // text is then read back from the system clipboard service.
        password.onClick(password.getFieldView());
        ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("correct horse battery", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The row's main action starts the big-password screen. Robolectric only records started
        // intents, so the test builds that activity from the intent itself.
        field(item, "Password").getTableRow().findViewById(R.id.main_action).performClick();
        Intent huge = shadowOf(item).getNextStartedActivity();
        assertEquals("correct horse battery", huge.getStringExtra("HugePasswordExtra"));
        HugePasswordActivity big = Robolectric.buildActivity(HugePasswordActivity.class, huge).setup().get();
        // The page indicator is compared with the app's own formatted string for page 1 of 6, so
        // the check does not depend on the wording.
        assertEquals(big.getString(R.string.page_x, 1, 6), ((TextView) big.findViewById(R.id.page_indicator)).getText().toString());

        field(item, "Password").getTableRow().findViewById(R.id.securityLevel).performClick();
        PasswordSecurityActivity security = Robolectric.buildActivity(PasswordSecurityActivity.class,
                shadowOf(item).getNextStartedActivity()).setup().get();
        // The expected text keeps "correct" and "battery" and shows seven bullets for the seven
        // characters of " horse ", spaces included.
        assertEquals("correct•••••••battery", ((TextView) security.findViewById(R.id.password_textview)).getText().toString());

        shadowOf(item).clickMenuItem(R.id.menu_favorite);
        // Favourite is saved at once, without an accept, as the fresh load from the database
        // shows.
        assertTrue(PersistenceManager.getDefaultInstance().loadItem(saved.getId()).getFavorite());

        shadowOf(item).clickMenuItem(R.id.menu_item_share);
        assertEquals(ShareItemsActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
        List<Item> shared = new ArrayList<>();
        ((OneSafe) item.getApplication()).getListItem(shared);
        assertEquals(List.of(item.getItem()), shared);

        shadowOf(item).clickMenuItem(R.id.menu_delete);
        // Delete asks for confirmation; the positive answer finishes the screen and removes the
        // item, so loadItem gives null.
        answerDialog(DialogAction.POSITIVE);
        assertTrue(item.isFinishing());
        assertEquals(null, PersistenceManager.getDefaultInstance().loadItem(saved.getId()));
    }

    @Test
    public void aGeneratedPasswordIsSavedAndTheItemEdited() throws Exception {
        ItemListMainActivity home = home();
        ItemActivity item = newItem(home, "Web Accounts", "Web Login");
        behind(home);
        ((ClearableEditText) item.findViewById(R.id.editTextTitle)).getEditText().setText("My mail");
        // On an editable item the password row's clear button opens the generator dialog, whose
        // slider sets the length.
        field(item, "Password").getTableRow().findViewById(R.id.button_clear).performClick();
        idle(500);
        // the slider's far end gives the longest password offered
        SeekBar slider = ShadowDialog.getLatestDialog().findViewById(R.id.slider);
        slider.setProgress(slider.getMax());
        answerDialog(DialogAction.POSITIVE);
        String generated = field(item, "Password").getEditText().getText().toString();
        assertTrue(generated, generated.length() >= 8);
        // At the slider's maximum the generated password is 20 characters long.
        assertEquals(generated, 20, generated.length());

        shadowOf(item).clickMenuItem(R.id.menu_accept);
        idle(1000);
        Item saved = PersistenceManager.getDefaultInstance().loadItem(item.getItem().getId());
        // The saved value must be the generated one exactly, not the text typed before.
        assertEquals(generated, saved.getFieldValueByFieldName("Password").getStringContent());

        // the saved item shows its own toolbar alone
        assertEquals(0, SettingsTabTest.shown(item.getWindow().getDecorView(), item.getString(R.string.create_a_new_item)));

        // edited later: the same item keeps the change, and a further field of the template added
        shadowOf(item).clickMenuItem(R.id.menu_edit);
        idle(500);
        field(item, "Username").getEditText().setText("bob");
        // Add-field offers the template's fields that the item lacks; before Email is added they
        // are Email, Question and Answer.
        assertEquals(List.of("Email", "Question", "Answer"), addFieldOffers(item));
        // Tapping the Email row in that dialog adds the field to the editor.
        HomeTestSupport.row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), R.id.title, "Email").performClick();
        idle(500);
        field(item, "Email").getEditText().setText("bob@example.com");
        shadowOf(item).clickMenuItem(R.id.menu_accept);
        idle(1000);
        assertEquals(4, item.getCurrentState());
        // The edit updates the same stored item, found by the id saved the first time.
        assertEquals("bob", PersistenceManager.getDefaultInstance().loadItem(saved.getId()).getFieldValueByFieldName("Username").getStringContent());

        // back on the home screen, its list shows the item
        item.onBackPressed();
        idle(1000);
        assertTrue(item.isFinishing());
        backTo(home);
        // The home list refreshes on its own time, so the new title is awaited rather than
        // asserted at once.
        await("item in the home list", () -> HomeTest.items(home).contains("My mail"));

        // opened again, it shows the added field, which is no longer offered
        HomeTestSupport.row(HomeTest.list(home), R.id.title, "My mail").performClick();
        ItemActivity again = follow(home, ItemActivity.class);
        // In view mode the value is shown in the row's viewText, not in an edit text.
        assertEquals("bob@example.com", ((TextView) field(again, "Email").getTableRow().findViewById(R.id.viewText)).getText().toString());
        shadowOf(again).clickMenuItem(R.id.menu_edit);
        idle(500);
        // Email has dropped out of the offers because the item now has it.
        assertEquals(List.of("Question", "Answer"), addFieldOffers(again));
    }

    /** Taps "add a field" on the item screen and returns the fields its dialog offers. */
    private static List<String> addFieldOffers(ItemActivity item) {
        item.findViewById(R.id.add_more_fields).performClick();
        idle(500);
        return HomeTestSupport.texts(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), R.id.title);
    }

    @Test
    public void aCardBackgroundChosenIsKeptByTheItem() throws Exception {
        ItemActivity item = newItem(home(), "Credit Cards", "Credit Card");
        Field expiry = field(item, "Expiry Date");
        // Tapping the date field opens a picker; accepting it unchanged still fills in a date, so
        // the text is only checked to be non-empty.
        expiry.onClick(expiry.getEditText());
        answerDialog(DialogAction.POSITIVE);
        String picked = expiry.getEditText().getText().toString();
        assertFalse(picked.isEmpty());
        shadowOf(item).clickMenuItem(R.id.menu_accept);
        idle(1000);
        // After saving, the field shows the same text that was picked.
        assertEquals(picked, field(item, "Expiry Date").getEditText().getText().toString());

        shadowOf(item).clickMenuItem(R.id.menu_background);
        Intent pick = shadowOf(item).getNextStartedActivity();
        CardBackgroundActivity backgrounds = Robolectric.buildActivity(CardBackgroundActivity.class, pick).setup().get();
        // returnData chooses a background by its file name and finishes the picker. Robolectric
        // does not pass results between activities, so the picker's result intent is handed to the
        // item screen with receiveResult.
        backgrounds.returnData("Colors_WT_red_XibBackground.jpg");
        assertTrue(backgrounds.isFinishing());
        shadowOf(item).receiveResult(pick, Activity.RESULT_OK, shadowOf(backgrounds).getResultIntent());
        idle(1000);

        assertFalse(item.getItem().getBackgroundImage() == null);
        // startsWith on the name's stem lets the check hold however the stored value ends.
        assertTrue(PersistenceManager.getDefaultInstance().loadItem(item.getItem().getId()).getBackgroundImage().startsWith("Colors_WT_red"));
    }
    /** Clearing one item's icon drops that item's thumbnail and keeps the other items' ones. */
    @Test
    public void clearingAnItemsIconKeepsTheOtherThumbnails() throws Exception {
        home();
        // Thumbnail files are named by the item's entity id inside the thumbnails directory.
        File kept = new File(FileUtils.getThumbnailsDirectory(), HomeTestSupport.newItem(editableCategory(), "Kept").getEntityId());
        Item cleared = HomeTestSupport.newItem(editableCategory(), "Cleared");
        File dropped = new File(FileUtils.getThumbnailsDirectory(), cleared.getEntityId());
        // The directory may not exist in a fresh run, so it is created first; createNewFile
        // returns false for a file that already exists, which would fail the assertion.
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile() && dropped.createNewFile());

        // The cast makes null choose the Bitmap overload of setImage.
        cleared.setImage((Bitmap) null);
        assertTrue(kept.exists());
        assertFalse(dropped.exists());
    }
}
