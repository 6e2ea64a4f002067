package com.solsanor.onesafe.install;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solsanor.onesafe.crypto.CryptoUtils;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.persistence.dao.DaoMaster;
import com.solsanor.onesafe.persistence.dao.TypeSectionDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Installs the template catalogue, the read-only "CONFIG" database {@code OneSafeHD-configdb.sqlite}
 * (type sections, preview sets, types, template items with their fields and sections): creates the
 * schema-7 tables of {@link DaoMaster} in it and runs the rows of the asset
 * {@value #SQL_ASSET}. Template names of rows encrypted by the config device ({@code CONF-DEV}) are
 * written in clear in the asset and encrypted here with the config key.
 */
public class ConfigDBHelper {

	static final String DB_NAME = "OneSafeHD-configdb.sqlite";
	static final String SQL_ASSET = "OneSafeHD-configdb.sql";

	private final Context context;
	private final File databaseFile;
	private SQLiteDatabase database;

	public ConfigDBHelper(Context context) {
		this.context = context;
		this.databaseFile = context.getDatabasePath(DB_NAME);
	}

	/**
	 * Builds the catalogue unless the database already holds it (an empty database, created by
	 * opening the CONFIG context first, is filled as well).
	 *
	 * @throws IOException if the asset cannot be read
	 */
	public void createDataBase() throws IOException {
		databaseFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
		try {
			if (!isFilled(db)) {
				fill(db, readAsset());
			}
		} finally {
			db.close();
		}
	}

	private static boolean isFilled(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[]{TypeSectionDao.TABLENAME});
		try {
			return c.moveToFirst() && c.getInt(0) > 0
					&& DatabaseUtils.queryNumEntries(db, TypeSectionDao.TABLENAME) > 0;
		} finally {
			c.close();
		}
	}

	private void fill(SQLiteDatabase db, String sql) {
		db.beginTransaction();
		try {
			DaoMaster.createAllTables(db, true);
			for (String statement : sql.split(";\\s*\\n")) {
				if (!statement.trim().isEmpty()) {
					db.execSQL(statement);
				}
			}
			Cursor c = db.rawQuery("SELECT Z_PK, ZENC_ITEM_NAME FROM ZITEM WHERE ZENCRYPT_DEVICE = ? AND ZENC_ITEM_NAME IS NOT NULL",
					new String[]{"CONF-DEV"});
			try {
				// getString: a blob read of a text value would keep its terminating NUL
				while (c.moveToNext()) {
					db.execSQL("UPDATE ZITEM SET ZENC_ITEM_NAME = ? WHERE Z_PK = ?", new Object[]{
							CryptoUtils.encryptData(c.getString(1).getBytes(StandardCharsets.UTF_8), KeyManagerFactory.getConfigKey()), c.getLong(0)});
				}
			} finally {
				c.close();
			}
			db.setVersion(DaoMaster.SCHEMA_VERSION);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private String readAsset() throws IOException {
		try (InputStream in = context.getAssets().open(SQL_ASSET)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// drop the comment lines
			return out.toString(StandardCharsets.UTF_8.name()).replaceAll("(?m)^\\s*--.*$", "");
		}
	}

	/**
	 * Opens the installed catalogue read-only, checking that it can be read.
	 *
	 * @throws SQLException if it cannot be opened
	 */
	public void openDataBase() throws SQLException {
		try {
			database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			throw new SQLException("Cannot open " + databaseFile, e);
		}
	}

	/**
	 * Closes the database opened by {@link #openDataBase()}.
	 */
	public synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Replaces the installed catalogue with the one shipped with this version.
	 *
	 * @return true if the new catalogue is installed
	 */
	public boolean upgradeDatabase() {
		close();
		SQLiteDatabase.deleteDatabase(databaseFile);
		try {
			createDataBase();
			return true;
		} catch (IOException | SQLiteException e) {
			return false;
		}
	}
}
