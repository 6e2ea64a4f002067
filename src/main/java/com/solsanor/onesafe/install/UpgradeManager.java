package com.solsanor.onesafe.install;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxOAuth1AccessToken;
import com.dropbox.core.DbxOAuth1Upgrader;
import com.dropbox.core.DbxRequestConfig;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.graphics.ImageLoader;
import com.solsanor.onesafe.graphics.ImageLoaderFactory;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.AllItemsCategory;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.FavoritesCategory;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemSortBy;
import com.solsanor.onesafe.persistence.PersistenceContext;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.utils.FileUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is responsible for doing all the migration steps of each
 * application versions if anything is required.
 */
public class UpgradeManager {

    private final String LOG_TAG = UpgradeManager.this.getClass().getSimpleName();

    private static class SingletonHolder {
        private static UpgradeManager INSTANCE = new UpgradeManager();
    }

    private UpgradeManager() {
    }

    public final static UpgradeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Determines if the upgrade process is needed.
     *
     * @return returns true if and only if a migration is required to maintain
     * compatibility.
     */
    public boolean isUpgradeNeeded() {
        String lastKnownVersionName = ApplicationPreferences.getApplicationVersionName();
        int lastKnownVersionCode = ApplicationPreferences.getApplicationVersionCode();
        String[] lastKnownVersion = lastKnownVersionName.split("\\."); //$NON-NLS-1$

        String[] currentVersion = "4.5.6".split("\\."); //$NON-NLS-1$

        boolean upgradeNeeded;
        if (lastKnownVersionName.isEmpty()) {
            upgradeNeeded = false;
            ApplicationPreferences.updateVersionInfo();
        } else {
            upgradeNeeded = !lastKnownVersion[0].equals(currentVersion[0])
                    || !lastKnownVersion[1].equals(currentVersion[1])
                    || shouldUpgradeDatabase(lastKnownVersionCode);
            OSLog.w(LOG_TAG, "Upgrade is needed? [" + upgradeNeeded + "]");
        }
        return upgradeNeeded;
    }

    /**
     * Performs the upgrade step by step. The last version of the application
     * is remembered by storing its version code in the configuration. This
     * information is used to inform the application if there is something to
     * upgrade.
     *
     * @return returns true if the entire process succeeded. That way the app
     * can notify the user if the update failed.
     */
    public boolean performUpgrade() {
        int lastKnownVersionCode = ApplicationPreferences.getApplicationVersionCode();
        String lastKnownVersionName = ApplicationPreferences.getApplicationVersionName();
        boolean upgraded;
        if (StringUtils.hasText(lastKnownVersionName) && lastKnownVersionCode >= 0) {
            if (lastKnownVersionCode <= 9) {
                upgraded = upgradeConfigDatabase();
            } else {
                upgraded = true;
            }
        } else {
            upgraded = upgradeTempest();
        }
        if (upgraded) {
            // UserOneSafe 1.1 migration
            if (lastKnownVersionName.equals("1.1")) { //$NON-NLS-1$
                upgraded = moveUserDatabase() & moveUserKeysFile();
            }
        }
        if (upgraded && shouldUpgradeDatabase(lastKnownVersionCode)) {
            upgraded = upgradeConfigDatabase();
            if (!upgraded) {
                upgraded = upgradeConfigDatabase();
            }
        }
        if (upgraded && isDropboxUpgradeNeeded()) {
            upgraded = upgradeToDropboxV2();
        }
        if (upgraded) {
            regenAllThumbnails();
            upgradeItemOrders();
            ApplicationPreferences.updateVersionInfo();
        }
        return upgraded;
    }

    /**
     * Returns whether or not we need to upgrade from Dropbox API v1 to v2.
     *
     * @return true if we need to upgrade from v1 API to v2 API
     */
    private boolean isDropboxUpgradeNeeded() {
        int lastKnownVersionCode = ApplicationPreferences.getApplicationVersionCode();
        try {
            SharedPreferences prefs = OneSafe.getAppContext()
                    .getSharedPreferences("dropbox-credentials", Context.MODE_PRIVATE); //$NON-NLS-1$
            JSONArray tokenJson = new JSONArray(prefs.getString("accounts", "[]")); //$NON-NLS-1$ //$NON-NLS-2$
            // migrate dropbox tokens if they exist and were stored before
            // version code 174
            return (lastKnownVersionCode > 0) && (tokenJson.length() > 0) && (lastKnownVersionCode < 174);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Upgrade token from Dropbox API v1 to v2.
     *
     * @return true on success, false otherwise.
     */
    private boolean upgradeToDropboxV2() {
        String token = null;
        try {
            SharedPreferences prefs = OneSafe.getAppContext()
                    .getSharedPreferences("dropbox-credentials", Context.MODE_PRIVATE); //$NON-NLS-1$
            JSONArray tokenJson = new JSONArray(prefs.getString("accounts", "[]")); //$NON-NLS-1$ //$NON-NLS-2$
            // retrieve user token, and transform it to OAuth2 token
            if (tokenJson.length() > 0) {
                String userToken = tokenJson.getJSONObject(0).getString("userToken"); //$NON-NLS-1$
                if (userToken.startsWith("|oa2|")) { //$NON-NLS-1$
                    token = userToken.substring(5);
                } else {
                    // split on '|'
                    String[] tokenParts = userToken.split("\\|"); //$NON-NLS-1$
                    String dbxApiKey = tokenParts[0];
                    String dbxApiSecret = tokenParts[1];
                    DbxOAuth1AccessToken dbxv1AccessToken = new DbxOAuth1AccessToken(dbxApiKey, dbxApiSecret);
                    DbxAppInfo dbxApp = new DbxAppInfo(dbxApiKey, dbxApiSecret);
                    DbxRequestConfig dbxRequestConfig = new DbxRequestConfig(
                            OneSafe.getAppContext().getString(R.string.oneSafe)
                                    + "/4.5.6"); //$NON-NLS-1$
                    DbxOAuth1Upgrader upgrader = new DbxOAuth1Upgrader(dbxRequestConfig, dbxApp);
                    token = upgrader.createOAuth2AccessToken(dbxv1AccessToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (token != null) {
            PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext()).edit()
                    .putString("dropbox-access-token", //$NON-NLS-1$
                            token).apply();
            // Initialize the DropboxManager with the access token
            DbxManager.getInstance().startup();
        }

        return true;
    }

    /**
     * Moves the user keys file to its new location. (physically)
     *
     * @return true if succeeds
     */
    private boolean moveUserKeysFile() {
        File oldParentDir = new File(OneSafe.INSTANCE.getFilesDir(), "FileContextDefault"); //$NON-NLS-1$
        File oldKeysDir = new File(oldParentDir, "UserKeys"); //$NON-NLS-1$
        File oldFile = new File(oldKeysDir, "keys"); //$NON-NLS-1$
        File userKeysDir = new File(OneSafe.INSTANCE.getFilesDir(), "UserKeys"); //$NON-NLS-1$
        if (!userKeysDir.exists()) {
            userKeysDir.mkdirs();
        }
        File newFile = new File(userKeysDir, "keys"); //$NON-NLS-1$
        boolean result;
        try {
            FileUtils.copyFile(oldFile, newFile);
            oldFile.delete();
            oldKeysDir.delete();
            result = true;
        } catch (IOException e) {
            OSLog.e(LOG_TAG, "An error occurred during the migration of the User keys file", e);
            result = false;
        }
        return result;
    }

    /**
     * Moves the database content to the new db file.
     *
     * @return true if no errors occurred, false otherwise.
     */
    private boolean moveUserDatabase() {
        InputStream is = null;
        OutputStream os = null;
        boolean copied = false;
        try {
            is = new FileInputStream(OneSafe.getAppContext().getDatabasePath("UserOneSafe.sqlite")); //$NON-NLS-1$
            PersistenceContext ctx = PersistenceContext.getDefaultContext();
            File newDb = ctx.getDatabasePath();
            os = new FileOutputStream(newDb.getPath());

            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            copied = true;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // ensure the streams are closed and the copy erases the original
            // file.
            try {
                if (os != null) {
                    os.close();
                    File oldDb = OneSafe.getAppContext().getDatabasePath("UserOneSafe.sqlite"); //$NON-NLS-1$
                    if (copied && oldDb.exists()) {
                        oldDb.delete();
                    }
                    File journal = new File(oldDb.getPath() + "-journal"); //$NON-NLS-1$
                    if (copied && journal.exists()) {
                        journal.delete();
                    }
                }
            } catch (IOException ignore) {
                // Ignore
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignore) {
                // Ignore
            }
        }
    }

    /**
     * This method will regenerate all pre-computed item thumbnails. This method
     * is intended to be used after an upgrade process that changes the way
     * thumbnails are generated.
     *
     * @return true if every step of the migration finished.
     */
    private boolean regenAllThumbnails() {
        // drop the existing thumbnails before regenerating them
        ImageManager.getInstance().deleteThumbnails();

        for (Category category : PersistenceManager.loadAllCategoriesInEveryContext()) {
            List<Item> items = new ArrayList<Item>(category.getItems());
            // iterate over a copy of the category items
            for (Item item : items) {
                ImageLoader imageLoader = ImageLoaderFactory.createInstance(item, ImageLoader.Type.THUMBNAIL);
                if (imageLoader != null) {
                    imageLoader.loadImage();
                }
            }
        }
        return true;
    }

    /**
     * Sets the missing item orders according to the
     * ItemSortBy#TitleComparator rules.
     *
     * @return always returns true
     */
    private boolean upgradeItemOrders() {
        ItemSortBy.TitleComparator comparator = new ItemSortBy.TitleComparator();
        float i;
        Float floatObj;

        // all items category
        List<Item> allItems = PersistenceManager.findItemsInEveryContext();
        Collections.sort(allItems, comparator);
        i = AllItemsCategory.getInstance().getMaxItemOrder() + 1;
        for (Item item : allItems) {
            floatObj = item.getAllOrder();
            if (floatObj == null || floatObj == 0) {
                item.setAllOrder(i++);
                item.save();
            }
        }

        // favorites
        i = FavoritesCategory.getInstance().getMaxItemOrder() + 1;
        List<Item> favItems = PersistenceManager.findAllFavoriteItems();
        Collections.sort(favItems, comparator);
        for (Item item : favItems) {
            floatObj = item.getFavOrder();
            if (floatObj == null) {
                item.setFavOrder(i);
                item.save();
                i++;
            }
        }

        // Other categories
        for (Category category : PersistenceManager.loadAllCategoriesInEveryContext()) {
            i = category.getMaxItemOrder() + 1;
            List<Item> items = category.getItems();
            Collections.sort(items, comparator);

            for (Item item : items) {
                floatObj = item.getOrder();
                if (floatObj == null || floatObj == 0) {
                    item.setOrder(i++);
                    item.save();
                }
            }
        }
        return true;
    }

    /**
     * Performs Configuration Database upgrade.
     *
     * @return true if operation succeeded, false otherwise.
     */
    private boolean upgradeConfigDatabase() {
        ConfigDBHelper configLoader = new ConfigDBHelper(OneSafe.getAppContext());
        return configLoader.upgradeDatabase();
    }

    /**
     * Perform upgrade for older versions.
     *
     * @return true if operation succeeded, false otherwise.
     */
    private boolean upgradeTempest() {
        OSLog.w(LOG_TAG, "Performing Upgrade [upgradeTempest]");
        boolean result = true;
        try {
            PersistenceManager manager = PersistenceManager.getDefaultInstance();
            for (Category category : manager.loadAllCategories()) {
                if (!StringUtils.hasText(category.getIcon())) {
                    category.setIcon("IMG_UUID/" + UUID.randomUUID());
                    category.save();
                }
            }
        } catch (Exception e) {
            result = false;
            OSLog.e(LOG_TAG, "An error occurred during the upgrade process [upgradeTempest]", e);
        }
        return result;
    }

    private boolean shouldUpgradeDatabase(int lastKnownVersionCode) {
        return lastKnownVersionCode < 207;
    }
}
