/*
 * Replaces the stored read-news articles for one exchange and symbol with the list carried in the
 * intent. IntentService runs onHandleIntent for queued intents one at a time on a worker thread.
 * The delete and all inserts share one transaction, so they are committed together.
 */
package com.cyronia.quickstocks;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.database.ReadNewsDatabaseHelper;

public class ReadNewsArticlesSaveService extends IntentService {
    private ReadNewsDatabaseHelper m_ReadNewsDatabaseHelper;

    public ReadNewsArticlesSaveService(String name) {
        super(name);
        // With redelivery on, the platform restarts the service with the same intent if the
        // process dies before onHandleIntent returns.
        setIntentRedelivery(true);
    }

    /**
     * The platform creates services through this no-argument constructor.
     */
    public ReadNewsArticlesSaveService() {
        this("ReadNewsArticlesSaveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ArrayList<ContentValues> readNewsArticles = intent.getParcelableArrayListExtra("ReadNewsArticles");
        final String exchange = intent.getStringExtra("Exchange");
        final String symbol = intent.getStringExtra("Symbol");

        // If any extra is missing, nothing is written.
        if (readNewsArticles == null || exchange == null || symbol == null) {
            return;
        }

        m_ReadNewsDatabaseHelper = new ReadNewsDatabaseHelper(getApplicationContext());
        final SQLiteDatabase db = m_ReadNewsDatabaseHelper.getWritableDatabase();

        db.beginTransaction();

        String table = "readnewsarticles";
        String whereClause = "exchange=? AND symbol=?";
        String[] whereArgs = new String[]{exchange, symbol};
        // The delete is limited to this exchange and symbol, so other symbols' rows stay and an
        // empty list just clears this pair.
        db.delete(table, whereClause, whereArgs);
        for (int i = 0; i < readNewsArticles.size(); i++) {
            final ContentValues article = readNewsArticles.get(i);
            table = "readnewsarticles";
            final String nullColumnHack = "null";
            db.insert(table, nullColumnHack, article);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        m_ReadNewsDatabaseHelper.close();
    }
}
