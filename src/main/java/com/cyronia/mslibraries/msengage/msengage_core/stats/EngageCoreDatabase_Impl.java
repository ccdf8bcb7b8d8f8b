/*
 * Implements the version 3 Room database for AppStatsEntity and EngagementEntity.
 * createOpenHelper() gives Room a delegate that creates, drops and validates both tables and
 * forwards create, open and destructive-migration events to any registered callbacks. The identity
 * hash written into room_master_table is the one passed to the helper, so Room can tell whether a
 * file on disk matches this schema. Each DAO is built lazily, once per database, through
 * double-checked locking on a volatile field. clearAllTables() empties both tables in one
 * transaction, then checkpoints and vacuums the file.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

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
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 3 is the schema version, which the manual migrations in EngageCoreDatabase reach from
    // versions 1 and 2.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Types, NOT NULL and DEFAULT 0 here must agree with the expected columns in onValidateSchema, or
        // opening reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppStatsEntity` (`lock` INTEGER NOT NULL, `app_first_launch_millis` INTEGER NOT NULL DEFAULT 0, `app_launch_count` INTEGER NOT NULL DEFAULT 0, `app_active_millis` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`lock`))");
        // Keyed by its text engagement_id. Every other column is a NOT NULL integer defaulting to
        // 0, matching onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EngagementEntity` (`engagement_id` TEXT NOT NULL, `times_shown` INTEGER NOT NULL DEFAULT 0, `last_shown_time_millis` INTEGER NOT NULL DEFAULT 0, `last_shown_app_version_code` INTEGER NOT NULL DEFAULT 0, `times_engaged` INTEGER NOT NULL DEFAULT 0, `last_engage_result` INTEGER NOT NULL DEFAULT 0, `last_engaged_time_millis` INTEGER NOT NULL DEFAULT 0, `last_engaged_app_version_code` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`engagement_id`))");
        // room_master_table holds Room's record of which schema created the file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first string given to RoomOpenHelper below; OR REPLACE keeps a
        // single row in the master table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5038564e44feeff8f6d23bd08d3d95a9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables, then calls onDestructiveMigration on each callback, if set.
        _db.execSQL("DROP TABLE IF EXISTS `AppStatsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `EngagementEntity`");
        // mCallbacks is null when no callbacks were added, so each loop is guarded.
        if (EngageCoreDatabase_Impl.this.mCallbacks != null) {
          final int _size = EngageCoreDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            EngageCoreDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Forwards the first-creation event to each registered callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (EngageCoreDatabase_Impl.this.mCallbacks != null) {
          final int _size = EngageCoreDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            EngageCoreDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // onOpen callbacks see a ready database.
        EngageCoreDatabase_Impl.this.mDatabase = _db;
        EngageCoreDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (EngageCoreDatabase_Impl.this.mCallbacks != null) {
          final int _size = EngageCoreDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            EngageCoreDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers left after migrating.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAppStatsEntity = new HashMap<String, TableInfo.Column>(4);
        // The Column arguments are name, type, NOT NULL, primary key position, default text and
        // creation source. lock is key position 1 with no default; the other columns default to
        // "0".
        _columnsAppStatsEntity.put("lock", new TableInfo.Column("lock", "INTEGER", true, 1, null, 1));
        _columnsAppStatsEntity.put("app_first_launch_millis", new TableInfo.Column("app_first_launch_millis", "INTEGER", true, 0, "0", 1));
        _columnsAppStatsEntity.put("app_launch_count", new TableInfo.Column("app_launch_count", "INTEGER", true, 0, "0", 1));
        _columnsAppStatsEntity.put("app_active_millis", new TableInfo.Column("app_active_millis", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppStatsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppStatsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppStatsEntity = new TableInfo("AppStatsEntity", _columnsAppStatsEntity, _foreignKeysAppStatsEntity, _indicesAppStatsEntity);
        // Reads the table as it exists in the file. Any difference in columns, keys or indices
        // returns a failure that shows both the expected and the found descriptions.
        final TableInfo _existingAppStatsEntity = TableInfo.read(_db, "AppStatsEntity");
        if (!_infoAppStatsEntity.equals(_existingAppStatsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "AppStatsEntity(com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity).\n"
                  + " Expected:\n" + _infoAppStatsEntity + "\n"
                  + " Found:\n" + _existingAppStatsEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsEngagementEntity = new HashMap<String, TableInfo.Column>(8);
        // engagement_id is the sole primary key column, typed TEXT.
        _columnsEngagementEntity.put("engagement_id", new TableInfo.Column("engagement_id", "TEXT", true, 1, null, 1));
        _columnsEngagementEntity.put("times_shown", new TableInfo.Column("times_shown", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_shown_time_millis", new TableInfo.Column("last_shown_time_millis", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_shown_app_version_code", new TableInfo.Column("last_shown_app_version_code", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("times_engaged", new TableInfo.Column("times_engaged", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_engage_result", new TableInfo.Column("last_engage_result", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_engaged_time_millis", new TableInfo.Column("last_engaged_time_millis", "INTEGER", true, 0, "0", 1));
        _columnsEngagementEntity.put("last_engaged_app_version_code", new TableInfo.Column("last_engaged_app_version_code", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEngagementEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEngagementEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEngagementEntity = new TableInfo("EngagementEntity", _columnsEngagementEntity, _foreignKeysEngagementEntity, _indicesEngagementEntity);
        final TableInfo _existingEngagementEntity = TableInfo.read(_db, "EngagementEntity");
        if (!_infoEngagementEntity.equals(_existingEngagementEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "EngagementEntity(com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity).\n"
                  + " Expected:\n" + _infoEngagementEntity + "\n"
                  + " Found:\n" + _existingEngagementEntity);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5038564e44feeff8f6d23bd08d3d95a9", "5289011f948f1b701b36d0d626552a68");
    // The configured factory builds the SQLite helper for the database name, with the Room
    // callback driving create, migrate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so the tracker watches just the two entity tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppStatsEntity","EngagementEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AppStatsEntity`");
      _db.execSQL("DELETE FROM `EngagementEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the deletions into the main file. VACUUM cannot run inside a
      // transaction, hence the inTransaction() check before it compacts the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks these lists against the registered converters; AppStatsDao_Impl needs none.
    _typeConvertersMap.put(EngagementDao.class, EngagementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppStatsDao.class, AppStatsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations or specs are declared; upgrades rely on the manual migrations added in
    // EngageCoreDatabase.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  AppStatsDao appStatsDao() {
    // After the first creation, the volatile read returns without locking. The second null check
    // inside the lock stops two threads from building separate DAOs.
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

  @Override
  EngagementDao engagementDao() {
    // Same lazy, single-creation pattern as appStatsDao().
    if (_engagementDao != null) {
      return _engagementDao;
    } else {
      synchronized(this) {
        if(_engagementDao == null) {
          _engagementDao = new EngagementDao_Impl(this);
        }
        return _engagementDao;
      }
    }
  }
}
