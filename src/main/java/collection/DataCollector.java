/*
 * Singleton switch for Firebase Performance collection. setEnabled forwards the flag on every call
 * and keeps no state of its own.
 */
package collection;

import com.google.firebase.perf.FirebasePerformance;

/**
 * The performance-data collector, switched with the user's analytics consent.
 */
public final class DataCollector {
    private static final DataCollector instance = new DataCollector();

    public static DataCollector getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled);
    }
}
