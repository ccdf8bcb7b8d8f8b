/*
 * Room data access for EngagementEntity rows keyed by engagement_id. The constructor builds the
 * statement adapters once, each pairing a SQL string with a bind method that writes entity fields
 * into numbered placeholders. insert and update run an adapter over a whole batch inside one
 * transaction. findById runs a pooled read query and maps the first row back into an entity. Each
 * method first asserts that it is not being called from inside a suspending transaction.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class EngagementDao_Impl implements EngagementDao {
   /**
    * Owns connections and transactions; every DAO method goes through it.
    */
   private final RoomDatabase database;
   /**
    * insert() writes through this adapter, so inserting an entity whose engagement_id already
    * exists leaves the stored row unchanged.
    */
   private final EntityInsertionAdapter<EngagementEntity> insertionAdapter;
   private final EntityInsertionAdapter<EngagementEntity> insertAbortAdapter;
   private final EntityDeletionOrUpdateAdapter<EngagementEntity> deleteAdapter;
   /**
    * update() writes through this adapter, matching rows by engagement_id.
    */
   private final EntityDeletionOrUpdateAdapter<EngagementEntity> updateAdapter;

   public EngagementDao_Impl(RoomDatabase database) {
      this.database = database;
      // Each adapter's createQuery supplies the SQL, and its bind method fills the placeholders
      // for one entity; the adapter calls bind once for each entity in a batch.
      this.insertionAdapter = new EntityInsertionAdapter<EngagementEntity>(database) {
         @Override
         public String createQuery() {
            // OR IGNORE means that on a constraint conflict the row already stored keeps its
            // values, and no error is raised.
            return "INSERT OR IGNORE INTO `EngagementEntity` (`engagement_id`,`times_shown`,`last_shown_time_millis`,`last_shown_app_version_code`,`times_engaged`,`last_engage_result`,`last_engaged_time_millis`,`last_engaged_app_version_code`) VALUES (?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, EngagementEntity entity) {
            // Position 1 is the engagement_id column. Positions 2 to 8 must follow the column
            // order listed in createQuery().
            if (entity.engagementId == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.engagementId);
            }

            // Counters and timestamps are bound as 64-bit integers. lastEngageResult, which
            // findById reads back with getInt, is widened to a long here.
            statement.bindLong(2, entity.timesShown);
            statement.bindLong(3, entity.lastShownTimeMillis);
            statement.bindLong(4, entity.lastShownAppVersionCode);
            statement.bindLong(5, entity.timesEngaged);
            statement.bindLong(6, entity.lastEngageResult);
            statement.bindLong(7, entity.lastEngagedTimeMillis);
            statement.bindLong(8, entity.lastEngagedAppVersionCode);
         }
      };
      // Same columns and binding as insertionAdapter, but a duplicate engagement_id makes the
      // insert fail instead of being ignored.
      this.insertAbortAdapter = new EntityInsertionAdapter<EngagementEntity>(database) {
         @Override
         public String createQuery() {
            // OR ABORT means a constraint conflict raises an error and undoes this statement.
            return "INSERT OR ABORT INTO `EngagementEntity` (`engagement_id`,`times_shown`,`last_shown_time_millis`,`last_shown_app_version_code`,`times_engaged`,`last_engage_result`,`last_engaged_time_millis`,`last_engaged_app_version_code`) VALUES (?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, EngagementEntity entity) {
            if (entity.engagementId == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.engagementId);
            }

            statement.bindLong(2, entity.timesShown);
            statement.bindLong(3, entity.lastShownTimeMillis);
            statement.bindLong(4, entity.lastShownAppVersionCode);
            statement.bindLong(5, entity.timesEngaged);
            statement.bindLong(6, entity.lastEngageResult);
            statement.bindLong(7, entity.lastEngagedTimeMillis);
            statement.bindLong(8, entity.lastEngagedAppVersionCode);
         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<EngagementEntity>(database) {
         @Override
         public String createQuery() {
            // Only the key is bound, so the other fields of the entity passed in do not affect
            // which row is deleted.
            return "DELETE FROM `EngagementEntity` WHERE `engagement_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, EngagementEntity entity) {
            // A null id binds NULL, and "= NULL" matches nothing, so deleting an entity without an
            // id removes no row.
            if (entity.engagementId == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.engagementId);
            }

         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<EngagementEntity>(database) {
         // Position 9 binds the WHERE key. Since positions 1 and 9 take the same engagementId, the
         // row keeps its key and only the other columns change.
         @Override
         public String createQuery() {
            return "UPDATE OR ABORT `EngagementEntity` SET `engagement_id` = ?,`times_shown` = ?,`last_shown_time_millis` = ?,`last_shown_app_version_code` = ?,`times_engaged` = ?,`last_engage_result` = ?,`last_engaged_time_millis` = ?,`last_engaged_app_version_code` = ? WHERE `engagement_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, EngagementEntity entity) {
            if (entity.engagementId == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.engagementId);
            }

            statement.bindLong(2, entity.timesShown);
            statement.bindLong(3, entity.lastShownTimeMillis);
            statement.bindLong(4, entity.lastShownAppVersionCode);
            statement.bindLong(5, entity.timesEngaged);
            statement.bindLong(6, entity.lastEngageResult);
            statement.bindLong(7, entity.lastEngagedTimeMillis);
            statement.bindLong(8, entity.lastEngagedAppVersionCode);
            // A null id makes the WHERE clause compare against NULL, so no row is updated.
            if (entity.engagementId == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.engagementId);
            }

         }
      };
   }

   /**
    * Every column is a String, long or int, so no type converters are needed.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public void insert(EngagementEntity... entities) {
      // The whole batch runs in one transaction. endTransaction in the finally block commits only
      // if setTransactionSuccessful was reached, so an exception on any entity rolls back all of
      // them.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // Binds and executes the OR IGNORE statement once per entity, in array order.
         this.insertionAdapter.insert(entities);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   /**
    * Returns null when no row matches. Only the first row of the cursor is read.
    */
   @Override
   public EngagementEntity findById(String engagementId) {
      // acquire borrows a pooled query object sized for one argument. It must be released exactly
      // once, which the finally block below does.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM EngagementEntity WHERE engagement_id == ?", 1);
      // A null id is bound as SQL NULL, and "engagement_id == NULL" matches no row, so a null
      // argument always gives null.
      if (engagementId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, engagementId);
      }

      // This runs before the query is executed. The cursor and the pooled query are released in
      // the finally block even if mapping throws.
      this.database.assertNotSuspendingTransaction();

      EngagementEntity result = null;
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      try {
         // Column indexes are resolved by name before any row is read, so the column order of
         // SELECT * does not matter. A missing column throws IllegalArgumentException.
         int engagementIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "engagement_id");
         int timesShownIndex = CursorUtil.getColumnIndexOrThrow(cursor, "times_shown");
         int lastShownTimeMillisIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_shown_time_millis");
         int lastShownAppVersionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_shown_app_version_code");
         int timesEngagedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "times_engaged");
         int lastEngageResultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_engage_result");
         int lastEngagedTimeMillisIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_engaged_time_millis");
         int lastEngagedAppVersionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_engaged_app_version_code");
         // moveToFirst returns false on an empty cursor, which leaves result at null.
         if (cursor.moveToFirst()) {
            // engagement_id can be NULL in a row, so it is null-checked; the numeric columns are
            // read directly.
            String id = !cursor.isNull(engagementIdIndex) ? cursor.getString(engagementIdIndex) : null;
            long timesShown = cursor.getLong(timesShownIndex);
            long lastShownTimeMillis = cursor.getLong(lastShownTimeMillisIndex);
            long lastShownAppVersionCode = cursor.getLong(lastShownAppVersionCodeIndex);
            long timesEngaged = cursor.getLong(timesEngagedIndex);
            int lastEngageResult = cursor.getInt(lastEngageResultIndex);
            long lastEngagedTimeMillis = cursor.getLong(lastEngagedTimeMillisIndex);
            long lastEngagedAppVersionCode = cursor.getLong(lastEngagedAppVersionCodeIndex);
            // The constructor arguments follow the same column order that the bind methods use.
            result = new EngagementEntity(id, timesShown, lastShownTimeMillis, lastShownAppVersionCode,
                    timesEngaged, lastEngageResult, lastEngagedTimeMillis, lastEngagedAppVersionCode);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public void update(EngagementEntity... entities) {
      // Same transaction pattern as insert(): the entities are committed together or not at all.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // Runs the UPDATE once per entity. An entity whose id matches no row changes nothing and
         // raises no error.
         this.updateAdapter.handleMultiple(entities);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }
}
