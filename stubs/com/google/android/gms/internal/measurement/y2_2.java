/*
 * Nothing is kept or sent beyond this process: properties, parameters and the screen are lost on
 * restart, and events reach only the listeners added through b, whereas Google Analytics uploads
 * the events it logs.
 */
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.analytics2.AnalyticsTracker;
import app.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics measurement client behind AppMeasurementSdk (an obfuscated
 * class of play-services-measurement). Keeps screen, user properties, conditional properties and
 * default event parameters in memory and hands logged events to the registered listeners.
 */
public class y2_2 {
    private static y2_2 instance;

    private final String appInstanceId;
    private final String sessionId;
    private final String gmpAppId;
    private final List<EventListener> listeners = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private final List<Bundle> conditionalProperties = new ArrayList<>();
    private final Bundle defaultParams = new Bundle();
    private AnalyticsTracker tracker;
    private String screenName;
    private String screenClass;
    private String userId;
    private boolean enabled = true;

    private y2_2(String appInstanceId, String sessionId, String gmpAppId, Bundle params) {
        this.appInstanceId = appInstanceId;
        this.sessionId = sessionId;
        this.gmpAppId = gmpAppId;
        if (params != null) {
            defaultParams.putAll(params);
        }
    }

    /** The process-wide client; the first call's values stay. */
    public static synchronized y2_2 v(Context context, String appInstanceId, String sessionId, String gmpAppId,
            Bundle params) {
        if (instance == null) {
            instance = new y2_2(appInstanceId, sessionId, gmpAppId, params);
        }
        return instance;
    }

    public synchronized AnalyticsTracker s() {
        if (tracker == null) {
            tracker = new AnalyticsTracker(this);
        }
        return tracker;
    }

    public synchronized void e(Activity activity, String name, String screenClassOverride) {
        screenName = name;
        screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
    }

    public synchronized void L(String name, String origin, Bundle params) {
        Bundle property = new Bundle(params);
        property.putString("name", name);
        property.putString("origin", origin);
        conditionalProperties.add(property);
    }

    public synchronized List<Bundle> C(String name, String origin) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle property : conditionalProperties) {
            if (name.equals(property.getString("name")) && (origin == null || origin.equals(property.getString("origin")))) {
                found.add(property);
            }
        }
        return found;
    }

    public String x() {
        return sessionId;
    }

    public String y() {
        return appInstanceId;
    }

    public String B() {
        return gmpAppId;
    }

    public synchronized String z() {
        return screenName;
    }

    public synchronized String A() {
        return screenClass;
    }

    public synchronized void h(String origin, String name, Object value, boolean setInternal) {
        userProperties.put(name, value);
    }

    public synchronized void J(String name) {
        userProperties.remove(name);
    }

    /** Firebase allows 25 user properties. */
    public int p(String origin) {
        return 25;
    }

    public synchronized Map<String, Object> D(String origin, String name, boolean includeInternal) {
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, Object> property : userProperties.entrySet()) {
            if ((name == null || name.equals(property.getKey())) && (includeInternal || !property.getKey().startsWith("_"))) {
                found.put(property.getKey(), property.getValue());
            }
        }
        return found;
    }

    public long q() {
        return System.currentTimeMillis();
    }

    /** Adds to the default event parameters; with a response, returns them. */
    public synchronized Bundle r(Bundle params, boolean withResponse) {
        defaultParams.putAll(params);
        return withResponse ? new Bundle(defaultParams) : null;
    }

    /** Replaces the default event parameters. */
    public synchronized void d(Bundle params) {
        defaultParams.clear();
        defaultParams.putAll(params);
    }

    public synchronized void H(String id) {
        userId = id;
    }

    /** Logs an event whose "origin", "name" and "params" come in one Bundle. */
    public void c(Bundle event) {
        I(event.getString("origin"), event.getString("name"), event.getBundle("params"));
    }

    public void I(String origin, String name, Bundle params) {
        List<EventListener> targets;
        Bundle merged;
        synchronized (this) {
            if (!enabled) {
                return;
            }
            merged = new Bundle(defaultParams);
            if (params != null) {
                merged.putAll(params);
            }
            if (userId != null) {
                merged.putString("_uid", userId);
            }
            targets = new ArrayList<>(listeners);
        }
        long now = q();
        for (EventListener listener : targets) {
            listener.onEvent(origin, name, merged, now);
        }
    }

    public synchronized void f(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void b(EventListener listener) {
        listeners.add(listener);
    }
}
