/*
 * Finds an engagement record by id, and inserts or updates any number of records.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

interface EngagementDao {
    EngagementEntity findById(String engagementId);

    void insert(EngagementEntity... entity);

    void update(EngagementEntity... entity);
}
