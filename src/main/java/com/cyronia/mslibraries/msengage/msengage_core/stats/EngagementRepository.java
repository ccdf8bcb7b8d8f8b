/*
 * Package-private layer over the engagement DAO taken from the EngageCoreDatabase instance; each
 * method forwards to a single DAO call, and EngagementManager is the caller that builds one per
 * operation.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import android.app.Application;

class EngagementRepository {

    private final EngagementDao dao;

    EngagementRepository(Application application) {
        dao = EngageCoreDatabase.getInstance(application).engagementDao();
    }

    EngagementEntity getEngagement(String engagementId){
        return dao.findById(engagementId);
    }

    /**
     * Writes a zeroed entity through dao.insert.
     */
    void createEngagement(String engagementId){
        EngagementEntity entity = new EngagementEntity(engagementId);
        dao.insert(entity);
    }

    /**
     * The varargs array is handed to dao.update as is, so one call can write several entities.
     */
    void updateEngagement(EngagementEntity... entities){
        dao.update(entities);
    }

}
