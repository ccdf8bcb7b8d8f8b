package com.cyronia.mslibraries.msengage.msengage_core.stats;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.p_2;
import androidx.room.q_2;
import androidx.room.r0_2;
import androidx.room.u0_2;

import i1.k_2;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppStatsDao_Impl implements AppStatsDao {
  private final r0_2 __db;

  private final q_2<AppStatsEntity> __insertionAdapterOfAppStatsEntity;

  private final p_2<AppStatsEntity> __updateAdapterOfAppStatsEntity;

  public AppStatsDao_Impl(@NonNull final r0_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppStatsEntity = new q_2<AppStatsEntity>(__db) {
      @Override
      public String d() {
        // OR ABORT: inserting a row whose lock already exists fails instead of replacing it.
        return "INSERT OR ABORT INTO `AppStatsEntity` (`lock`,`app_first_launch_millis`,`app_launch_count`,`app_active_millis`) VALUES (?,?,?,?)";
      }

      @Override
      public void g(final k_2 statement, final AppStatsEntity entity) {
        statement.w(1, entity.lock);
        statement.w(2, entity.appFirstLaunchMillis);
        statement.w(3, entity.appLaunchCount);
        statement.w(4, entity.appActiveMillis);
      }
    };
    this.__updateAdapterOfAppStatsEntity = new p_2<AppStatsEntity>(__db) {
      @Override
      public String d() {
        // lock is bound twice, as the new value and as the WHERE key. Only the row with the
        // entity's own lock changes, and no match changes nothing.
        return "UPDATE OR ABORT `AppStatsEntity` SET `lock` = ?,`app_first_launch_millis` = ?,`app_launch_count` = ?,`app_active_millis` = ? WHERE `lock` = ?";
      }

      @Override
      public void g(final k_2 statement, final AppStatsEntity entity) {
        statement.w(1, entity.lock);
        statement.w(2, entity.appFirstLaunchMillis);
        statement.w(3, entity.appLaunchCount);
        statement.w(4, entity.appActiveMillis);
        statement.w(5, entity.lock);
      }
    };
  }

  @Override
  public void insertStats(final AppStatsEntity entity) {
    this.__db.d();
    this.__db.e();
    try {
      this.__insertionAdapterOfAppStatsEntity.h(entity);
      this.__db.A();
    } finally {
      // In finally, so it runs even when the insert throws; A() is reached only if h(entity)
      // returns.
      this.__db.i();
    }
  }

  @androidx.annotation.Nullable
  @Override
  public AppStatsEntity getStats() {
    // Only the first row is read; with no row the result is null.
    final u0_2 _statement = u0_2.g("SELECT * FROM AppStatsEntity LIMIT 1", 0);
    this.__db.d();
    final Cursor _cursor = h1.c_2.b(this.__db, _statement, false, null);
    try {
      final int _cursorIndexOfLock = h1.b_2.e(_cursor, "lock");
      final int _cursorIndexOfAppFirstLaunchMillis = h1.b_2.e(_cursor, "app_first_launch_millis");
      final int _cursorIndexOfAppLaunchCount = h1.b_2.e(_cursor, "app_launch_count");
      final int _cursorIndexOfAppActiveMillis = h1.b_2.e(_cursor, "app_active_millis");
      final AppStatsEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new AppStatsEntity();
        // lock is stored as INTEGER and read back as a char.
        _result.lock = (char) _cursor.getInt(_cursorIndexOfLock);
        _result.appFirstLaunchMillis = _cursor.getLong(_cursorIndexOfAppFirstLaunchMillis);
        _result.appLaunchCount = _cursor.getLong(_cursorIndexOfAppLaunchCount);
        _result.appActiveMillis = _cursor.getLong(_cursorIndexOfAppActiveMillis);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both run in finally, so the cursor and statement are released even when a read throws.
      _cursor.close();
      _statement.B();
    }
  }

  @Override
  public void updateStats(final AppStatsEntity entity) {
    this.__db.d();
    this.__db.e();
    try {
      this.__updateAdapterOfAppStatsEntity.h(entity);
      this.__db.A();
    } finally {
      // In finally, so it runs even when the update throws; A() is reached only if h(entity)
      // returns.
      this.__db.i();
    }
  }

  public static List<Class<?>> d() {
    // No type converters for this DAO.
    return Collections.emptyList();
  }
}
