// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): nothing is sent;
// logged events and user properties are kept in memory, where a test reads them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;

    public static final class Event {
        public static final String SHARE = "share";
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * As Firebase does, an event is dropped while collection is off, or when its name is not 1-40
     * letters, digits or underscores starting with a letter.
     */
    public synchronized void logEvent(String name, Bundle params) {
        // Unlike Firebase, names with the reserved prefixes firebase_, google_ or ga_ pass here,
        // and parameters are not checked.
        if (!collectionEnabled || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) return;
        events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** A null value removes the property. */
    public synchronized void setUserProperty(String name, String value) {
        // Firebase also rejects names over 24 characters and values over 36; this stub stores any.
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Test-facing: the events logged so far, oldest first, as (name, parameters). */
    public synchronized List<Pair<String, Bundle>> getEvents() {
        return events;
    }

    /** Test-facing: the user properties set so far. */
    public synchronized Map<String, String> getUserProperties() {
        return userProperties;
    }

    /** Test-facing: the collection switch. */
    public synchronized boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }
}
