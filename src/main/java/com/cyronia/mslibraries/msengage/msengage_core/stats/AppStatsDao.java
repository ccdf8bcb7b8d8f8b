/*
 * Reads, inserts and updates the stored app statistics record.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

public interface AppStatsDao {
    @androidx.annotation.Nullable
    AppStatsEntity getStats();

    void updateStats(AppStatsEntity entity);

    void insertStats(AppStatsEntity entity);
}
