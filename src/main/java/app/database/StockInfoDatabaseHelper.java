/*
 * Opens StockInfo.db at schema version 1 and creates the stockinfo table on first open.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved stock list: table stockinfo, one row per list entry in list order (_id), with its
 * price alerts.
 */
public class StockInfoDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "StockInfo.db";
    /**
     * Raising this calls onUpgrade, which as written leaves the existing table exactly as it was.
     */
    private static final int DATABASE_VERSION = 1;

    public StockInfoDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The alert flags are INTEGER columns because SQLite has no boolean type; the alert prices
        // are REAL.
        db.execSQL("CREATE TABLE stockinfo (_id INTEGER PRIMARY KEY, exchange TEXT, symbol TEXT, fullname TEXT, "
                + "enablealertpricehigh INTEGER, alertpricehigh REAL, enablealertpricelow INTEGER, alertpricelow REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists so far.
    }
}
