/*
 * Single-row usage record for the app as a whole: first launch time, launch count and active time,
 * with times in milliseconds.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

/**
 * The single row of AppStatsEntity: when the app was first launched, how often it was launched
 * and how long it was in use. lock is the primary key and stays at its default, so there is only
 * ever one row.
 */
public class AppStatsEntity {

    public char lock;

    public long appFirstLaunchMillis;
    public long appLaunchCount;
    public long appActiveMillis;
}
