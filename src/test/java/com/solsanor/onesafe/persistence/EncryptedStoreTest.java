package com.solsanor.onesafe.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.crypto.DefaultPasswordManager;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.PasswordManager;
import com.solsanor.onesafe.crypto.PasswordType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The encrypted store end to end: master password, an item made from a catalogue template, its
 * values encrypted in SQLite and in the plist mirror, logout and login again.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedStoreTest {

    @Test
    public void itemFromTemplateIsStoredEncryptedAndReadBackAfterLogin() throws Exception {
        PasswordManager passwords = DefaultPasswordManager.getInstance();
        passwords.setPassword(PasswordType.LongPasswordController, "blue-horse-42");
        assertTrue(passwords.isPasswordSet());

        // the catalogue: the "Web Accounts" set and its web login template
        PersistenceManager config = PersistenceManager.getConfigInstance();
        PreviewSet webAccounts = config.getWebAccountPreviewSet();
        List<Item> templates = config.findItemsForPreviewSet(webAccounts.getId(),
                ApplicationPreferences.getListTemplateCountry());
        Item template = templates.get(0);
        assertEquals("Web Login", template.getItemName());
        List<ItemField> fields = config.loadItemFieldsForTemplateItemName(template.getItemId());
        assertEquals("Url", fields.get(0).getFieldName());

        // a category and an item of the template with its field values
        PersistenceManager store = PersistenceManager.getDefaultInstance();
        Category category = store.createCategoryInstance();
        category.setName("Private");
        category.save();
        Item item = store.createItemInstance();
        item.setCategory(category);
        item.setTypeId(template.getTypeId());
        item.setPreviewSetId(template.getPreviewSetId());
        item.setTemplateItemName(template.getItemId());
        item.setItemName("My mail");
        store.insertOrReplace(item);
        for (ItemField field : fields) {
            FieldValue value = store.createFieldValueInstance(item);
            value.setFieldName(field.getFieldName());
            value.setStringContent("secret " + field.getFieldName());
            value.save();
        }
        item.resetFieldValues();
        item.save();

        // stored encrypted: no clear text in the SQLite blob nor in the plist mirror
        FieldValue stored = store.getFieldValuesForItem(item.getId()).get(0);
        assertFalse(new String(stored.getEncStringContent(), StandardCharsets.UTF_8).contains("secret"));
        File plist = new File(store.getPersistenceContext().getDataDirectory(), "RootUserDocument/c_"
                + category.getCategoryId() + "/i_" + item.getItemId() + "/item-info.plist");
        String plistText = new String(java.nio.file.Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8);
        assertFalse(plistText.contains("secret"));
        assertFalse(plistText.contains("My mail"));
        assertNotNull(((NSDictionary) PropertyListParser.parse(plist)).objectForKey("ENC_ITEM_NAME"));

        // log out: the keys are gone; a wrong password is refused and counts
        OneSafe.INSTANCE.logout();
        assertFalse(passwords.isAuthenticated());
        int tries = passwords.getTentativeRemain();
        try {
            passwords.authenticate("wrong-horse");
            fail("wrong password accepted");
        } catch (InvalidPasswordException expected) {
            assertEquals(tries - 1, passwords.getTentativeRemain());
        }

        // log in again and read the values back
        passwords.authenticate("blue-horse-42");
        assertTrue(passwords.isAuthenticated());
        Item reloaded = PersistenceManager.getDefaultInstance().loadItem(item.getId());
        assertEquals("My mail", reloaded.getItemName());
        assertEquals("secret Password", reloaded.getFieldValueByFieldName("Password").getStringContent());
    }
}
