/*
 * Stores past search strings in a SQLite table with a use count and a last-used date, to offer
 * ranked suggestions. When the table is first created it is seeded from SearchXmlParser's bundled
 * list. getSuggestionsForSearchString returns up to six stored names containing the typed text,
 * most used first. recordNewSearchForString either increments the count of a matching name or
 * inserts the name with count 1. Counts are kept as TEXT and cast to INTEGER when ordering.
 */
package com.solsanor.onesafe;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchDatabase extends SQLiteOpenHelper {

    public static final String TABLE_SEARCH = "search";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NB = "nb";
    /**
     * Holds the list most recently parsed by seedData and is otherwise unused by queries.
     */
    ArrayList<Search> savedSearches = new ArrayList<Search>();
    private static final String DATABASE_NAME = "search_directory";
    private static final int DATABASE_VERSION = 1;
    private Context context;

    // Database creation sql statement
    private static final String CREATE_TABLE_SEARCH =
            "CREATE TABLE " + TABLE_SEARCH
                    + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_NAME + " TEXT NOT NULL, "
                    + COLUMN_NB + " TEXT NOT NULL, "
                    + COLUMN_DATE + " TEXT NOT NULL);";

    public SearchDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SEARCH);
        // Seed the table from the bundled search list
        seedData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every recorded search and count, then reseeds from the bundled list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
        onCreate(db);
    }

    private void seedData(SQLiteDatabase db) {
        //New xmlparser
        SearchXmlParser parser = new SearchXmlParser();
        //Here we store the things in a ArrayList
        savedSearches = parser.parse(this.context);
        for (Search search : savedSearches) {
            // Entries whose name is null or the literal text "null" are not inserted.
            if(search._name==null || search._name.equals("null"))
                continue;
            db.execSQL("INSERT INTO " + SearchDatabase.TABLE_SEARCH + " (name, nb, date) values " +
                    "(\"" + search._name + "\", \"" + search._nb + "\", " + "\"" + search._date + "\");");
        }
    }

    public List<Search> getSuggestionsForSearchString(String searchString) {
        List<Search> searchList = new ArrayList<Search>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The cast orders counts numerically, so "10" ranks above "9", which a text comparison
        // would not do.
        String sqlQuery = "SELECT " + TABLE_SEARCH + "." + COLUMN_NAME +
                " as " + COLUMN_NAME +
                " from " + TABLE_SEARCH +
                " WHERE " + TABLE_SEARCH + "." + COLUMN_NAME + " LIKE ? ESCAPE '\\'" +
                " ORDER BY CAST(" + TABLE_SEARCH + "." + COLUMN_NB + " AS INTEGER) DESC LIMIT 6" ;
        // Backslash, % and _ are escaped so they match literally. For example, "a_b" becomes
        // "%a\_b%" and matches only names containing "a_b".
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{"%" + searchString.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"});
            try {
                // An empty result skips the loop, and an empty list is returned.
                if(cursor.getCount() != 0){
                    while (cursor.moveToNext()) {
                        searchList.add(new Search(cursor.getString(cursor.getColumnIndex(COLUMN_NAME))));
                    }

                }
            } finally {
                cursor.close();
            }

        return searchList;
    }

    public void recordNewSearchForString(String searchString) {

        //test si recherche préexistante

        Date date = new Date();

        // The lookup uses COLLATE NOCASE, so "Bank" finds a stored "bank". The update below then
        // overwrites the stored name with the new casing.
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery =
                "SELECT " + TABLE_SEARCH + "." + COLUMN_NAME +
                        ", " + TABLE_SEARCH + "." + COLUMN_ID + " as " + BaseColumns._ID +
                        ", " + TABLE_SEARCH + "." + COLUMN_NB + " as " + COLUMN_NB +
                        " from " + TABLE_SEARCH +
                        " WHERE " + TABLE_SEARCH + "." + COLUMN_NAME +
                        " = ? COLLATE NOCASE"
        ;
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(searchString)});
        if(cursor.getCount() != 0){
            // Only the first matching row is updated.
            cursor.moveToNext();

            String nb = cursor.getString(cursor.getColumnIndex(COLUMN_NB));
            // A missing count is treated as 1, so that row is saved with 2.
            if (nb == null || nb.equals("null"))
                nb = "1";
            SQLiteDatabase dbWrite = this.getWritableDatabase();


            String query ="UPDATE "+SearchDatabase.TABLE_SEARCH+" SET " +
                    COLUMN_NAME +  " = ?, " +
                    COLUMN_NB +  " = ?, " +
                    COLUMN_DATE + " = ? " +
                    "WHERE "+TABLE_SEARCH+"." + COLUMN_ID +" = "+ cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
            // A stored count of "4" becomes "5", and the date is stored as Date.toString() text.
            // Non-numeric nb text makes Integer.parseInt throw NumberFormatException.
            dbWrite.execSQL(query, new Object[]{String.valueOf(searchString),
                    String.valueOf(Integer.parseInt(nb)+1), date.toString()});

            cursor.close();
        }else {
            // No match was found, so a new row starts with count 1.
            cursor.close();
            SQLiteDatabase dbWrite = this.getWritableDatabase();
            dbWrite.execSQL("INSERT INTO " + SearchDatabase.TABLE_SEARCH + " (name, nb, date) values (?, ?, ?);",
                    new Object[]{String.valueOf(searchString), String.valueOf(1), date.toString()});
        }

    }
}
