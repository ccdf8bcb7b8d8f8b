/*
 * Returns the stored app statistics row, inserting and returning a new AppStatsEntity when none
 * exists. Changes are saved by updating the row with the same lock key.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import android.app.Application;

public class AppStatsRepository {
    private final AppStatsDao dao;

    AppStatsRepository(Application application){
        dao = EngageCoreDatabase.getInstance(application).appStatsDao();
    }

    AppStatsEntity getOrCreateStats(){
        AppStatsEntity statsEntity = dao.getStats();
        if(statsEntity == null){
            statsEntity = new AppStatsEntity();
            dao.insertStats(statsEntity);
        }
        return statsEntity;
    }

    void saveStats(AppStatsEntity stats){
        dao.updateStats(stats);
    }
}
