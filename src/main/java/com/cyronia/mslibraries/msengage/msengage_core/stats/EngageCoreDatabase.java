package com.cyronia.mslibraries.msengage.msengage_core.stats;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.o0_2;
import androidx.room.r0_2;

/**
 * One database per process, built on the application context so no activity is held.
 */
abstract class EngageCoreDatabase extends r0_2 {
    private static volatile EngageCoreDatabase instance;
    static EngageCoreDatabase getInstance(Context context){
        if(instance == null){
            synchronized (EngageCoreDatabase.class){
                if(instance==null){
                    instance = o0_2.a(
                            context.getApplicationContext(),
                            EngageCoreDatabase.class,
                            "msengage_core_database")
                            .b(MIGRATION_1_2)
                            .b(MIGRATION_2_3)
                            .d();
                }
            }
        }
        return instance;
    }

    /**
     * Empty: version 1 reaches version 2 with no schema change, but a path from 1 to 2 is still
     * given.
     */
    static final g1.b_2 MIGRATION_1_2 = new g1.b_2(1,2) {
        @Override
        public void a(@NonNull i1.g_2 database) {
        }
    };

    static final g1.b_2 MIGRATION_2_3 = new g1.b_2(2,3) {
        @Override
        public void a(@NonNull i1.g_2 database) {
            // DEFAULT 0 fills existing rows. NOT NULL and the default must match the creation SQL
            // and the checks in EngageCoreDatabase_Impl.
            database.l("ALTER TABLE AppStatsEntity "
                    + " ADD COLUMN app_first_launch_millis INTEGER NOT NULL DEFAULT 0");
        }
    };

    abstract AppStatsDao appStatsDao();
    abstract EngagementDao engagementDao();
}
