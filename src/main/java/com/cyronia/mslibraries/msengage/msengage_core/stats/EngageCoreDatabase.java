/*
 * Holds one Room database named "msengage_core_database" per process, built on the first
 * getInstance() call with double-checked locking, and exposes both DAOs.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

abstract class EngageCoreDatabase extends RoomDatabase {
    private static volatile EngageCoreDatabase instance;
    static EngageCoreDatabase getInstance(Context context){
        if(instance == null){
            synchronized (EngageCoreDatabase.class){
                if(instance==null){
                    // Passing the application context means the singleton does not hold on to a
                    // caller's Activity.
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            EngageCoreDatabase.class,
                            "msengage_core_database")
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * Empty, but registering it lets Room open a version 1 file by stepping it to 2.
     */
    static final Migration MIGRATION_1_2 = new Migration(1,2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };

    static final Migration MIGRATION_2_3 = new Migration(2,3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // DEFAULT 0 fills existing rows. It must match the column Room expects for version 3,
            // or validation fails.
            database.execSQL("ALTER TABLE AppStatsEntity "
                    + " ADD COLUMN app_first_launch_millis INTEGER NOT NULL DEFAULT 0");
        }
    };

    abstract AppStatsDao appStatsDao();
    abstract EngagementDao engagementDao();
}
