/*
 * Static entry points for engagement and app usage stats. Each call takes the Application from
 * AppEnvironment and builds a fresh repository, so nothing is cached here between calls. Reads
 * return what the repository gives back. Usage updates follow a read-modify-write of the single
 * stats row: getOrCreateStats, change a field, then saveStats.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import app.environment.AppEnvironment;
import engagementcore.EngagementSource;

public class EngagementManager {

    /**
     * Inserts a zeroed EngagementEntity under the id the source reports.
     */
    public static void createEngagement(EngagementSource iEngagementSource){
        new EngagementRepository(AppEnvironment.getInstance().getApplication()).createEngagement(iEngagementSource.getEngagementId());
    }

    public static AppStatsEntity getUsageStats(){
        return new AppStatsRepository(AppEnvironment.getInstance().getApplication()).getOrCreateStats();
    }

    public static EngagementEntity getEngagement(EngagementSource iEngagementSource){

        EngagementRepository repository = new EngagementRepository(AppEnvironment.getInstance().getApplication());
        return repository.getEngagement(iEngagementSource.getEngagementId());
    }

    /**
     * Same lookup as getEngagement, for callers that hold only the id string and no
     * EngagementSource.
     */
    public static EngagementEntity getEngagementById(String iEngagementId){

        EngagementRepository repository = new EngagementRepository(AppEnvironment.getInstance().getApplication());
        return repository.getEngagement(iEngagementId);
    }

    /**
     * Adds to the running total rather than replacing it, e.g. 120000 stored plus iTimeMillis
     * 60000 saves 180000.
     */
    public static void addUsageTime(long iTimeMillis){
        AppStatsRepository repository = new AppStatsRepository(AppEnvironment.getInstance().getApplication());
        AppStatsEntity stats = repository.getOrCreateStats();
        stats.appActiveMillis += iTimeMillis;
        repository.saveStats(stats);
    }

    public static void recordLaunch(){
        AppStatsRepository repository = new AppStatsRepository(AppEnvironment.getInstance().getApplication());
        AppStatsEntity stats = repository.getOrCreateStats();
        stats.appLaunchCount++;

        // appFirstLaunchMillis is set only while it is still 0, so the first recorded launch time
        // is kept. appLaunchCount goes up on every call, for example from 4 to 5.
        if(stats.appFirstLaunchMillis == 0)
            stats.appFirstLaunchMillis = System.currentTimeMillis();

        repository.saveStats(stats);
    }

    /**
     * Goes through updateEngagement and so dao.update, not the dao.insert used by
     * createEngagement.
     */
    public static void saveEngagement(EngagementEntity iEntity){
        new EngagementRepository(AppEnvironment.getInstance().getApplication()).updateEngagement(iEntity);
    }
}
