/*
 * Marks the second default category as protected by its own passcode, with one item in it, and
 * drives the home screen's guard for it. The guard first sets up a passcode, then refuses a wrong
 * one and accepts the right one, and locks again when the user switches away and back. Finally the
 * passcode is changed. The guard covers the list until the category is authenticated, and the test
 * reads both the guard's visibility and the category's authenticated flag.
 */
package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.HomeTest.items;
import static com.solsanor.onesafe.activities.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.passwords.PasswordView;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A protected category hides its items until its own passcode is set up, and once it is
 * left asks for that passcode again, refusing a wrong one.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectedCategoryTest {

    @Test
    public void aProtectedCategoryOpensOnlyWithItsOwnPasscode() throws Exception {
        logIn();
        List<Category> categories = PersistenceManager.getDefaultInstance().loadAllCategories();
        Category safe = categories.get(1);
        newItem(safe, "Secret login");
        // Protection is set on the model and saved before the home screen is built, so the screen
        // starts with it in force.
        safe.setMasterCodeProtected(true);
        safe.save();
        ItemListMainActivity home = Robolectric.buildActivity(ItemListMainActivity.class).setup().get();
        settle();

        pick(home, safe.getName());
        View guard = home.findViewById(R.id.doubleProtected);
        assertEquals(View.VISIBLE, guard.getVisibility());
        Button enter = home.findViewById(R.id.enterPassword);
        // With no passcode yet, the guard's button offers setup instead of entry.
        assertEquals(home.getString(R.string.setup_password), enter.getText().toString());
        enter.performClick();
        StartupDriver.setPassword(home, PasswordType.FourDigitController, "4321");
        settle();
        assertEquals("set up, the passcode is asked", View.VISIBLE, guard.getVisibility());
        assertEquals(home.getString(R.string.enter), enter.getText().toString());
        // Setting the passcode does not unlock: the list stays hidden.
        assertEquals(View.GONE, HomeTest.list(home).getVisibility());

        enter.performClick();
        // 1111 differs from the 4321 just set, so it must be refused.
        StartupDriver.enter(home, PasswordType.FourDigitController, "1111");
        // refused on screen: the password view takes input again
        PasswordView passcode = (PasswordView) ((ViewGroup) guard.findViewById(R.id.fragmentContainer)).getChildAt(0);
        StartupDriver.await("wrong passcode refused", passcode::isInputActive);
        settle();
        assertFalse(safe.isAuthenticated());
        assertEquals(View.VISIBLE, guard.getVisibility());
        StartupDriver.enter(home, PasswordType.FourDigitController, "4321");
        waitFor(() -> items(home).contains("Secret login"));
        assertEquals(View.GONE, guard.getVisibility());
        assertEquals(List.of("Secret login"), items(home));

        ItemListActionsTest.actionOn(home, "Secret login", R.id.menu_favorite);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Favourite is refused with a dialog; assertNotEquals against TRUE lets the stored flag be
        // false or null.
        assertNotEquals("favourites refused", Boolean.TRUE, PersistenceManager.getDefaultInstance().findItemsForCategory(safe).get(0).getFavorite());

        // Picking the first category and then the protected one again must lock it.
        pick(home, categories.get(0).getName());
        pick(home, safe.getName());
        assertFalse("left, the category locks again", safe.isAuthenticated());
        // Changing the passcode asks for the current one first; the type container appears once it
        // is accepted, and then the new one is set.
        home.findViewById(R.id.changePassword).performClick();
        StartupDriver.enter(home, PasswordType.FourDigitController, "4321");
        StartupDriver.await("current passcode accepted", () -> home.findViewById(R.id.typeContainer) != null);
        StartupDriver.setPassword(home, PasswordType.FourDigitController, "2468");
        waitFor(() -> home.findViewById(R.id.doubleProtected).getVisibility() == View.GONE);
        assertEquals(List.of("Secret login"), items(home));
        safe.resetTentativeRemain();
        // Authenticating on the model shows that 2468 was stored, not just accepted on screen.
        safe.authenticate("2468");
        assertTrue("the new passcode opens it", safe.isAuthenticated());
    }
}
