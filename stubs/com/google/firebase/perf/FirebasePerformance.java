// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance): nothing is
// sent; the traces made while collection is on are kept in memory, where a test reads them.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public final class FirebasePerformance {
    private static FirebasePerformance instance;

    private final List<Trace> traces = new ArrayList<>();
    /**
     * Firebase keeps this setting across restarts of the app; this stub holds it in memory only,
     * so every run starts with collection on.
     */
    private boolean collectionEnabled = true;

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) instance = new FirebasePerformance();
        return instance;
    }

    /** A trace made while collection is off still works but is not kept. */
    public synchronized Trace newTrace(String name) {
        Trace trace = new Trace(name);
        if (collectionEnabled) traces.add(trace);
        return trace;
    }

    public synchronized void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }

    /** Test-facing: the traces kept so far, oldest first. */
    public synchronized List<Trace> getTraces() {
        return traces;
    }
}
