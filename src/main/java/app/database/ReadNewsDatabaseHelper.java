/*
 * Opens readnewsarticles.db at schema version 1. The single readnewsarticles table is created on
 * first open and is dropped and rebuilt on any upgrade.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The articles the user has read, per exchange and symbol; timestamp is the article's publication
 * time in milliseconds.
 */
public class ReadNewsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * _id is the only key; no other column is unique, so the same article can be stored more than
     * once.
     */
    private static final String CREATE = "CREATE TABLE readnewsarticles (_id INTEGER PRIMARY KEY,"
            + " exchange TEXT, symbol TEXT, url TEXT, timestamp INTEGER)";

    public ReadNewsDatabaseHelper(Context context) {
        // Raising this version makes onUpgrade throw away every stored read mark.
        super(context, "readnewsarticles.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    /**
     * Read marks are only a convenience, so an older table is dropped and made anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS readnewsarticles");
        onCreate(db);
    }
}
