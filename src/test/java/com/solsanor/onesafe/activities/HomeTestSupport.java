package com.solsanor.onesafe.activities;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.persistence.PreviewSet;
import com.solsanor.onesafe.persistence.TypeSection;
import com.solsanor.onesafe.ui.ICItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the home screen tests share: the user's first run and unlock through the app's own
 * password manager, items made from the template catalogue as the new item screen makes them,
 * and waiting for the list's background loading.
 */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Sets the master PIN and unlocks the safe, as the first-run workflow and the door do. */
    static void logIn() throws Exception {
        PasswordManager passwords = DefaultPasswordManager.getInstance();
        passwords.setPassword(PasswordType.FourDigitController, "1234");
        passwords.authenticate("1234");
        OneSafe.INSTANCE.login();
    }

    /** A new item of the first login template, named, saved in the category as the item screen does. */
    static Item newItem(Category category, String name) throws Exception {
        PersistenceManager config = PersistenceManager.getConfigInstance();
        TypeSection logins = config.loadAllPreviewTypes().get(2);
        PreviewSet set = config.loadPreviewSetsForTypeSection(logins).get(0);
        List<Item> templates = config.findItemsForPreviewSet(set.getId(), ApplicationPreferences.getListTemplateCountry());
        ICItem item = new ICItem(category.getCallback().getPersistenceContext());
        item.setPreview(templates.get(0));
        item.setCategory(category);
        item.setItemName(name);
        item.save();
        for (Item saved : PersistenceManager.getInstance(category.getCallback().getPersistenceContext()).findItemsForCategory(category)) {
            if (name.equals(saved.getItemName())) {
                return saved;
            }
        }
        throw new AssertionError("item not saved: " + name);
    }

    /** Runs the main looper until the condition holds (the list loads on a worker thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen finish what it started: main looper work, its timers and background loading. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** The texts of the rows a list shows now (the text view with the given id of each row). */
    static List<String> texts(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row of a list whose text view with the given id shows the text. */
    static View row(RecyclerView list, int textId, String text) {
        texts(list, textId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list, textId));
    }

    /** Opens the category picker from the home screen's toolbar and taps the category's row. */
    static void pick(ItemListMainActivity home, String category) throws InterruptedException {
        home.findViewById(R.id.toolbar).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Fragment picker = home.getSupportFragmentManager().findFragmentByTag("dialog");
        row(picker.getView().findViewById(R.id.categoryList), R.id.category_title, category).performClick();
        settle();
    }
}
