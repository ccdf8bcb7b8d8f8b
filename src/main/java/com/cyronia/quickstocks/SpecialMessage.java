/*
 * An immutable holder for one remote-config message and the two thresholds that gate it. Every
 * field is final and is set only by the constructor.
 */
package com.cyronia.quickstocks;

/**
 * A message from remote config, shown once when the app has been launched at least minLaunches
 * times and first launched at least minDays ago. The message text is HTML.
 */
public class SpecialMessage {
    public final String id;
    public final String title;
    public final String message;
    public final long minLaunches;
    public final long minDays;

    /**
     * Stores the values exactly as given, with no checks, so null text or zero and negative
     * thresholds pass through unchanged.
     */
    public SpecialMessage(String id, String title, String message, long minLaunches, long minDays) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.minLaunches = minLaunches;
        this.minDays = minDays;
    }
}
