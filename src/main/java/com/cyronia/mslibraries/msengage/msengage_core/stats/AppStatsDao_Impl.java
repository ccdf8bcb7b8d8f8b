/*
 * Implements the app statistics DAO over a RoomDatabase. Inserts and updates go through prepared
 * statement adapters, each in its own transaction, and getStats() reads the first row through a
 * cursor into a new AppStatsEntity.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppStatsDao_Impl implements AppStatsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppStatsEntity> __insertionAdapterOfAppStatsEntity;

  private final EntityDeletionOrUpdateAdapter<AppStatsEntity> __updateAdapterOfAppStatsEntity;

  public AppStatsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppStatsEntity = new EntityInsertionAdapter<AppStatsEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 4 are bound in column order below. OR ABORT makes inserting a second
        // row with an existing lock key fail with a constraint error.
        return "INSERT OR ABORT INTO `AppStatsEntity` (`lock`,`app_first_launch_millis`,`app_launch_count`,`app_active_millis`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AppStatsEntity entity) {
        statement.bindLong(1, entity.lock);
        statement.bindLong(2, entity.appFirstLaunchMillis);
        statement.bindLong(3, entity.appLaunchCount);
        statement.bindLong(4, entity.appActiveMillis);
      }
    };
    this.__updateAdapterOfAppStatsEntity = new EntityDeletionOrUpdateAdapter<AppStatsEntity>(__db) {
      @Override
      public String createQuery() {
        // The fifth placeholder is the lock key in the WHERE clause, so only the row with that key
        // changes; with no matching row, nothing is written.
        return "UPDATE OR ABORT `AppStatsEntity` SET `lock` = ?,`app_first_launch_millis` = ?,`app_launch_count` = ?,`app_active_millis` = ? WHERE `lock` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AppStatsEntity entity) {
        statement.bindLong(1, entity.lock);
        statement.bindLong(2, entity.appFirstLaunchMillis);
        statement.bindLong(3, entity.appLaunchCount);
        statement.bindLong(4, entity.appActiveMillis);
        statement.bindLong(5, entity.lock);
      }
    };
  }

  @Override
  public void insertStats(final AppStatsEntity entity) {
    // Throws if called from within a suspending transaction.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfAppStatsEntity.insert(entity);
      this.__db.setTransactionSuccessful();
    } finally {
      // In finally, so it runs even when the insert throws; setTransactionSuccessful() is reached
      // only if insert(entity) returns.
      this.__db.endTransaction();
    }
  }

  @androidx.annotation.Nullable
  @Override
  public AppStatsEntity getStats() {
    // LIMIT 1 yields at most one row; the pooled query takes no arguments and is released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AppStatsEntity LIMIT 1", 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      // Each lookup throws if its column is missing from the result, so a mismatched table fails
      // here.
      final int _cursorIndexOfLock = CursorUtil.getColumnIndexOrThrow(_cursor, "lock");
      final int _cursorIndexOfAppFirstLaunchMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "app_first_launch_millis");
      final int _cursorIndexOfAppLaunchCount = CursorUtil.getColumnIndexOrThrow(_cursor, "app_launch_count");
      final int _cursorIndexOfAppActiveMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "app_active_millis");
      final AppStatsEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new AppStatsEntity();
        // lock is stored as INTEGER and narrowed back to char.
        _result.lock = (char) _cursor.getInt(_cursorIndexOfLock);
        _result.appFirstLaunchMillis = _cursor.getLong(_cursorIndexOfAppFirstLaunchMillis);
        _result.appLaunchCount = _cursor.getLong(_cursorIndexOfAppLaunchCount);
        _result.appActiveMillis = _cursor.getLong(_cursorIndexOfAppActiveMillis);
      } else {
        // An empty table gives null, which AppStatsRepository.getOrCreateStats() answers by
        // inserting a new row.
        _result = null;
      }
      return _result;
    } finally {
      // Both run even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateStats(final AppStatsEntity entity) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__updateAdapterOfAppStatsEntity.handle(entity);
      this.__db.setTransactionSuccessful();
    } finally {
      // In finally, so it runs even when the update throws; setTransactionSuccessful() is reached
      // only if handle(entity) returns.
      this.__db.endTransaction();
    }
  }

  // No type converters are needed, because every column is bound as a long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
