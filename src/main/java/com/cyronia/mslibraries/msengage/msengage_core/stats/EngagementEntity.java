/*
 * Keeps the counts and last-occurrence data for one engagement, identified by engagementId: how
 * many times it was shown and engaged, plus the time in millis and app version code of the last
 * showing and of the last engagement with its result. The one-argument constructor starts every
 * counter at zero through reset, and the full constructor fills all eight fields directly.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import timeformat.TimeFormatter;

public class EngagementEntity {

    public String engagementId;

    public long timesShown;
    public long lastShownTimeMillis;
    public long lastShownAppVersionCode;

    public long timesEngaged;

    // The result of the last engagement.
    public int lastEngageResult;
    public long lastEngagedTimeMillis;
    public long lastEngagedAppVersionCode;

    /**
     * Zeroes all seven counter, time and version fields but leaves engagementId alone, so the
     * entity keeps its key while its history is cleared.
     */
    public void reset(){
        timesShown = 0;
        lastShownTimeMillis = 0;
        lastShownAppVersionCode = 0;
        timesEngaged = 0;
        lastEngageResult = 0;
        lastEngagedTimeMillis = 0;
        lastEngagedAppVersionCode = 0;

    }

    /**
     * Delegates to reset so the zero state of a new engagement is defined in one place.
     */
    public EngagementEntity(String iEngagementId){
        engagementId = iEngagementId;
        reset();
    }

    public EngagementEntity(String iEngagementId, long iTimesShown,
                            long iLastShownTimeMillis, long iLastShownAppVersionCode, long iTimesEngaged,
                            int iLastEngageResult, long iLastEngagedTimeMillis, long iLastEngagedAppVersionCode){
        engagementId = iEngagementId;
        timesShown = iTimesShown;
        lastShownTimeMillis = iLastShownTimeMillis;
        lastShownAppVersionCode = iLastShownAppVersionCode;
        timesEngaged = iTimesEngaged;
        lastEngageResult = iLastEngageResult;
        lastEngagedTimeMillis = iLastEngagedTimeMillis;
        lastEngagedAppVersionCode = iLastEngagedAppVersionCode;
    }

    @Override
    public String toString() {
        // Both time fields go through TimeFormatter.format with a null second argument, while
        // counts and version codes print as raw numbers.
        return "mEngagementId " + engagementId +
                ", mTimesShown " + timesShown +
                ", mLastShownTimeMillis " + TimeFormatter.format(lastShownTimeMillis, null) +
                ", mLastShownAppVersionCode " + lastShownAppVersionCode +
                ", mTimesEngaged " + timesEngaged +
                ", mLastEngageResult " + lastEngageResult +
                ", mLastEngagedTimeMillis " + TimeFormatter.format(lastEngagedTimeMillis, null) +
                ", mLastEngagedAppVersionCode " + lastEngagedAppVersionCode;
    }
}
