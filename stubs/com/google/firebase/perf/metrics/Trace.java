// Stand-in for Firebase Performance's custom trace (com.google.firebase.perf.metrics.Trace): keeps its name,
// attributes and start/stop state in memory.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private boolean started;
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void start() {
        started = true;
    }

    /** Stopping counts only after a start, and only once. */
    public synchronized void stop() {
        if (started) stopped = true;
    }

    public synchronized void putAttribute(String attribute, String value) {
        // Firebase trims attributes and drops any that break its limits, such as more than five
        // per trace; this stub keeps every one as given.
        attributes.put(attribute, value);
    }

    public synchronized String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public synchronized Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }

    /** Test-facing: whether the trace was started and then stopped. */
    public synchronized boolean isStopped() {
        return stopped;
    }
}
