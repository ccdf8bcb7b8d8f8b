/*
 * Replaces the entire stockinfo table with the rows carried in the intent. The delete and every
 * insert run in one transaction, and IntentService handles queued intents one at a time on a
 * worker thread.
 */
package com.cyronia.quickstocks;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.StockInfoDatabaseHelper;

public class StockInfoSaveService extends IntentService {
    private StockInfoDatabaseHelper stockInfoDatabaseHelper;

    public StockInfoSaveService(String name) {
        super(name);
        setIntentRedelivery(true);
    }

    public StockInfoSaveService() {
        this("StockInfoSaveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ArrayList<ContentValues> stockInfoValues = intent.getParcelableArrayListExtra("StockInfo");
        // Without the extra, the table is left as it is; an empty list clears it.
        if (stockInfoValues == null) {
            return;
        }
        stockInfoDatabaseHelper = new StockInfoDatabaseHelper(getApplicationContext());
        final SQLiteDatabase db = stockInfoDatabaseHelper.getWritableDatabase();
        db.beginTransaction();

        db.execSQL("DELETE FROM stockinfo");
        for (int i = 0; i < stockInfoValues.size(); i++) {
            final ContentValues values = stockInfoValues.get(i);
            final String table = "stockinfo";
            // With a null column hack, an empty ContentValues row cannot be inserted, so insert
            // returns -1 for it instead of adding a row.
            final String nullColumnHack = null;
            db.insert(table, nullColumnHack, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        stockInfoDatabaseHelper.close();
    }
}
