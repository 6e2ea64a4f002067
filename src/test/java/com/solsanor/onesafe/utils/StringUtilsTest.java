/*
 * One Robolectric test compares what StringUtils.getStringResourceByName gives for three stored
 * texts with the string fetched by its R.string id from the test application, then checks
 * StringUtils.generateResourceKey and the fallback for a text with no resource.
 */
package com.solsanor.onesafe.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solsanor.onesafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Texts stored in the data (field names, category help texts) find their translation under their
 * resource name; a text without one is shown as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void storedTextsFindTheStringNamedAfterThem() {
        Context context = RuntimeEnvironment.getApplication();

        // Spaces and capitals must not stop the lookup: "Card Holder" has to give the same text as
        // R.string.card_holder.
        assertEquals(context.getString(R.string.card_holder),
                StringUtils.getStringResourceByName(context, "Card Holder"));
        // The comma, the ampersand and the apostrophe and full stop in the next text must also be
        // handled by the name lookup.
        assertEquals(context.getString(R.string.cards_ids_bank_account),
                StringUtils.getStringResourceByName(context, "Cards, IDs & Bank Account"));
        assertEquals(context.getString(R.string.cards_stored_in_a_protected_category_can_t_be_flagged_as_favorites),
                StringUtils.getStringResourceByName(context,
                        "Cards stored in a protected category can't be flagged as favorites."));
        // Feeding a generated key back into the generator leaves it unchanged for this input, so a
        // text already in key form maps to itself.
        assertEquals("card_holder", StringUtils.generateResourceKey(StringUtils.generateResourceKey("Card Holder")));
        assertEquals("My own label", StringUtils.getStringResourceByName(context, "My own label"));
    }
}
