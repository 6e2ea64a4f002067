package com.solsanor.onesafe.install;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsanor.onesafe.persistence.PersistenceContext;

import java.io.File;

/**
 * A {@link SQLiteOpenHelper} for the database file of a {@link PersistenceContext} (an absolute
 * path, e.g. {@code files/FileContextDefault/UserOneSafe.sqlite}) rather than a name under the
 * app's database folder. Creates the file's folder when it does not exist yet.
 */
public abstract class LBSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * @param context                the application context
	 * @param persistenceContext     the context whose database file is opened
	 * @param factory                cursor factory, or null for the default
	 * @param version                the schema version (onCreate/onUpgrade as for any open helper)
	 * @param writeAheadLoggingEnabled whether the database uses write-ahead logging
	 */
	public LBSQLiteOpenHelper(Context context, PersistenceContext persistenceContext,
			SQLiteDatabase.CursorFactory factory, int version, boolean writeAheadLoggingEnabled) {
		super(context, prepare(persistenceContext.getDatabasePath()), factory, version);
		setWriteAheadLoggingEnabled(writeAheadLoggingEnabled);
	}

	private static String prepare(File databasePath) {
		File folder = databasePath.getAbsoluteFile().getParentFile();
		if (folder != null && !folder.isDirectory()) {
			folder.mkdirs();
		}
		return databasePath.getAbsolutePath();
	}

	/**
	 * Closes the database and deletes its file (with its journal files).
	 *
	 * @param db the open database of this helper
	 */
	public void dropDatabase(SQLiteDatabase db) {
		File file = new File(db.getPath());
		close();
		SQLiteDatabase.deleteDatabase(file);
	}
}
