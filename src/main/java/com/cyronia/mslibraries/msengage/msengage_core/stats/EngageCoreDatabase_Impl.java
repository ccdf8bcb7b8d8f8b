package com.cyronia.mslibraries.msengage.msengage_core.stats;

import androidx.annotation.NonNull;
import androidx.room.n_2;
import androidx.room.t0_2;
import androidx.room.w_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EngageCoreDatabase_Impl extends EngageCoreDatabase {
  private volatile EngagementDao _engagementDao;

  private volatile AppStatsDao _appStatsDao;

  @Override
  protected i1.h_2 h(n_2 config) {
    // 3 matches the target version of MIGRATION_2_3.
    final t0_2 _openCallback = new t0_2(config, new t0_2.a_2(3) {
      @Override
      public void a(i1.g_2 _db) {
        // Types, NOT NULL and DEFAULT 0 here must agree with the expected columns in g() below, or
        // opening reports a mismatch.
        _db.l("CREATE TABLE IF NOT EXISTS `AppStatsEntity` (`lock` INTEGER NOT NULL, `app_first_launch_millis` INTEGER NOT NULL DEFAULT 0, `app_launch_count` INTEGER NOT NULL DEFAULT 0, `app_active_millis` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`lock`))");
        _db.l("CREATE TABLE IF NOT EXISTS `EngagementEntity` (`engagement_id` TEXT NOT NULL, `times_shown` INTEGER NOT NULL DEFAULT 0, `last_shown_time_millis` INTEGER NOT NULL DEFAULT 0, `last_shown_app_version_code` INTEGER NOT NULL DEFAULT 0, `times_engaged` INTEGER NOT NULL DEFAULT 0, `last_engage_result` INTEGER NOT NULL DEFAULT 0, `last_engaged_time_millis` INTEGER NOT NULL DEFAULT 0, `last_engaged_app_version_code` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`engagement_id`))");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must equal the first hash passed at the end of this callback.
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5038564e44feeff8f6d23bd08d3d95a9')");
      }

      @Override
      public void b(i1.g_2 _db) {
        // Drops only the two entity tables, then calls b on each entry of h, if h is set.
        _db.l("DROP TABLE IF EXISTS `AppStatsEntity`");
        _db.l("DROP TABLE IF EXISTS `EngagementEntity`");
        if (EngageCoreDatabase_Impl.this.h != null) {
          final int _size = EngageCoreDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            EngageCoreDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(i1.g_2 _db) {
        if (EngageCoreDatabase_Impl.this.h != null) {
          final int _size = EngageCoreDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            EngageCoreDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(i1.g_2 _db) {
        EngageCoreDatabase_Impl.this.a = _db;
        EngageCoreDatabase_Impl.this.t(_db);
        if (EngageCoreDatabase_Impl.this.h != null) {
          final int _size = EngageCoreDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            EngageCoreDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(i1.g_2 _db) {
      }

      @Override
      public void f(i1.g_2 _db) {
        h1.c_2.a(_db);
      }

      @Override
      protected t0_2.b_2 g(i1.g_2 _db) {
        // lock is the only primary key column (position 1); every other column is NOT NULL with
        // default "0". Any difference from the table on disk returns false with expected and found
        // in the message.
        final HashMap<String, h1.g_2.a_2> _columnsAppStatsEntity = new HashMap<String, h1.g_2.a_2>(4);
        _columnsAppStatsEntity.put("lock", new h1.g_2.a_2("lock", "INTEGER", true, 1, null, 1));
        _columnsAppStatsEntity.put("app_first_launch_millis", new h1.g_2.a_2("app_first_launch_millis", "INTEGER", true, 0, "0", 1));
        _columnsAppStatsEntity.put("app_launch_count", new h1.g_2.a_2("app_launch_count", "INTEGER", true, 0, "0", 1));
        _columnsAppStatsEntity.put("app_active_millis", new h1.g_2.a_2("app_active_millis", "INTEGER", true, 0, "0", 1));
        final HashSet<h1.g_2.b_2> _foreignKeysAppStatsEntity = new HashSet<h1.g_2.b_2>(0);
        final HashSet<h1.g_2.d_2> _indicesAppStatsEntity = new HashSet<h1.g_2.d_2>(0);
        final h1.g_2 _infoAppStatsEntity = new h1.g_2("AppStatsEntity", _columnsAppStatsEntity, _foreignKeysAppStatsEntity, _indicesAppStatsEntity);
        final h1.g_2 _existingAppStatsEntity = h1.g_2.a(_db, "AppStatsEntity");
        if (!_infoAppStatsEntity.equals(_existingAppStatsEntity)) {
          return new t0_2.b_2(false, "AppStatsEntity(com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity).\n"
                  + " Expected:\n" + _infoAppStatsEntity + "\n"
                  + " Found:\n" + _existingAppStatsEntity);
        }
        // Runs only if AppStatsEntity passed, since the first mismatch returns. engagement_id is a
        // TEXT primary key.
        final HashMap<String, h1.g_2.a_2> _columnsEngagementEntity = new HashMap<String, h1.g_2.a_2>(8);
        _columnsEngagementEntity.put("engagement_id", new h1.g_2.a_2("engagement_id", "TEXT", true, 1, null, 1));
        _columnsEngagementEntity.put("times_shown", new h1.g_2.a_2("times_shown", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_shown_time_millis", new h1.g_2.a_2("last_shown_time_millis", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_shown_app_version_code", new h1.g_2.a_2("last_shown_app_version_code", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("times_engaged", new h1.g_2.a_2("times_engaged", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_engage_result", new h1.g_2.a_2("last_engage_result", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_engaged_time_millis", new h1.g_2.a_2("last_engaged_time_millis", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_engaged_app_version_code", new h1.g_2.a_2("last_engaged_app_version_code", "INTEGER", true, 0, "0", 1));
        final HashSet<h1.g_2.b_2> _foreignKeysEngagementEntity = new HashSet<h1.g_2.b_2>(0);
        final HashSet<h1.g_2.d_2> _indicesEngagementEntity = new HashSet<h1.g_2.d_2>(0);
        final h1.g_2 _infoEngagementEntity = new h1.g_2("EngagementEntity", _columnsEngagementEntity, _foreignKeysEngagementEntity, _indicesEngagementEntity);
        final h1.g_2 _existingEngagementEntity = h1.g_2.a(_db, "EngagementEntity");
        if (!_infoEngagementEntity.equals(_existingEngagementEntity)) {
          return new t0_2.b_2(false, "EngagementEntity(com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity).\n"
                  + " Expected:\n" + _infoEngagementEntity + "\n"
                  + " Found:\n" + _existingEngagementEntity);
        }
        // Reached only when both tables match.
        return new t0_2.b_2(true, null);
      }
    }, "5038564e44feeff8f6d23bd08d3d95a9", "5289011f948f1b701b36d0d626552a68");
    final i1.h_2.b_2 _sqliteConfig = i1.h_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final i1.h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected w_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked; there are no shadow tables or views.
    return new w_2(this, _shadowTablesMap, _viewTables, "AppStatsEntity","EngagementEntity");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keys are the DAO interfaces; AppStatsDao maps to an empty list.
    _typeConvertersMap.put(EngagementDao.class, EngagementDaoImpl.d());
    _typeConvertersMap.put(AppStatsDao.class, AppStatsDao_Impl.d());
    return _typeConvertersMap;
  }

  // No auto-migration specs; upgrades rely only on the migrations added in
  // EngageCoreDatabase.getInstance.
  @Override
  public Set<Class<? extends g1.a_2>> n() {
    final HashSet<Class<? extends g1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends g1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<g1.b_2> j(
      @NonNull final Map<Class<? extends g1.a_2>, g1.a_2> autoMigrationSpecsMap) {
    // No auto-migrations are returned.
    return Arrays.asList();
  }

  // Created once per database under this lock; the volatile field lets later calls skip locking.
  @Override
  AppStatsDao appStatsDao() {
    if (_appStatsDao != null) {
      return _appStatsDao;
    } else {
      synchronized(this) {
        if(_appStatsDao == null) {
          _appStatsDao = new AppStatsDao_Impl(this);
        }
        return _appStatsDao;
      }
    }
  }

  // Same lazy pattern as appStatsDao.
  @Override
  EngagementDao engagementDao() {
    if (_engagementDao != null) {
      return _engagementDao;
    } else {
      synchronized(this) {
        if(_engagementDao == null) {
          _engagementDao = new EngagementDaoImpl(this);
        }
        return _engagementDao;
      }
    }
  }
}
