package crashlytics.analytics;

import android.os.Bundle;

import i7.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import q6.f_2;

import r6.b_2;
import r6.c_2;

/**
 * Defers listener registration and event logging until the analytics connector is available.
 */
public class AnalyticsBridge {
    private final a_2<m6.a_2> analyticsProvider;
    /**
     * Replaced once, when the connector becomes available. addListener decides from this field's
     * type whether to keep listeners for replay.
     */
    private volatile b_2 publisher;
    private final List<r6.a_2> pendingListeners;
    /**
     * forwardEvent reads this without the lock, so volatile makes the sink set in
     * onConnectorAvailable visible to later events.
     */
    private volatile q6.a_2 eventSink;

    public AnalyticsBridge(a_2<m6.a_2> deferredAnalytics) {
        this(deferredAnalytics, new c_2(), new f_2());
    }

    public AnalyticsBridge(
            a_2<m6.a_2> deferredAnalytics, b_2 listenerRegistry, q6.a_2 errorSink) {
        this.analyticsProvider = deferredAnalytics;
        this.publisher = listenerRegistry;
        this.pendingListeners = new ArrayList<>();
        this.eventSink = errorSink;

        // This runs last, so pendingListeners and both fields are set even if the callback fires
        // at once.
        registerWhenAvailable();
    }

    /**
     * Returns a {@link q6.a_2} that forwards each event to the current event sink.
     */
    public q6.a_2 createEventSink() {
        // The reference reads eventSink on every call, so sinks handed out before the connector
        // arrives reach the new sink afterwards.
        return AnalyticsBridge.this::forwardEvent;
    }

    /**
     * Returns a {@link b_2} that adds listeners through this bridge.
     */
    public b_2 createListener() {
        return AnalyticsBridge.this::addListener;
    }

    /**
     * Registers for Analytics events once the Analytics SDK is available.
     */
    private void registerWhenAvailable() {
        analyticsProvider.a(this::onConnectorAvailable);
    }

    private void forwardEvent(String name, Bundle extras) {
        eventSink.a(name, extras);
    }

    /**
     * Adds an event listener to receive Analytics events.
     *
     * <p>This method may be called before Analytics is available; this adds to the subscription
     * list so that it can be wired up once Analytics is ready.
     */
    private void addListener(r6.a_2 listener) {
        synchronized (this) {
            // While the publisher is still a c_2, keep the listener so onConnectorAvailable can
            // add it to the new publisher. It goes to the current publisher either way.
            if (publisher instanceof c_2) {
                pendingListeners.add(listener);
            }
            publisher.a(listener);
        }
    }

    /**
     * Handles the connection to Analytics. This will be given a provider of an
     * {@link m6.a_2} once it is ready.
     *
     * <p>This method registers listeners against the underlying Analytics framework as well as
     * notifies any delayed listeners of Analytics being ready.
     */
    private void onConnectorAvailable(i7.b_2 konnector) {
        p6.f_2.f().b("AnalyticsConnector now available.");
        m6.a_2 analytics = (m6.a_2) konnector.get();
        q6.e_2 analyticsEventLogger = new q6.e_2(analytics);
        ConnectorListener subscriber = new ConnectorListener();

        // If neither origin registers, the initial publisher and sink stay in place and pending
        // listeners are never replayed.
        if (AnalyticsBridge.registerCrashlyticsListener(analytics, subscriber) != null) {
            p6.f_2.f().b("Registered Firebase Analytics listener.");
            q6.d_2 eventPublisher = new q6.d_2();
            q6.c_2 eventSink =
                    new q6.c_2(analyticsEventLogger, 500, TimeUnit.MILLISECONDS);
            // Replay and swap hold the same lock as addListener, so no listener can be added
            // between copying the list and replacing the publisher, where it would be lost.
            synchronized (this) {
                for (r6.a_2 listener : pendingListeners) {

                    eventPublisher.a(listener);
                }
                subscriber.setPublisher(eventPublisher);
                subscriber.setEventSink(eventSink);
                this.publisher = eventPublisher;
                this.eventSink = eventSink;
            }
        } else {
            p6.f_2.f()
                    .k(
                            "Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Tries the "clx" origin first and falls back to "crash". It returns null only when both fail,
     * and the update notice is logged only when the fallback succeeds.
     */
    private static m6.a_2.a_3 registerCrashlyticsListener(
            m6.a_2 analytics, ConnectorListener subscriber) {
        m6.a_2.a_3 listenerRegistration =
                analytics.f("clx", subscriber);
        if (listenerRegistration == null) {
            p6.f_2.f()
                    .b(
                            "Could not register AnalyticsConnectorListener with Crashlytics origin.");
            listenerRegistration =
                    analytics.f("crash", subscriber);
            if (listenerRegistration != null) {
                p6.f_2.f()
                        .k(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                                        + "performance and compatibility with Crashlytics, please update to the latest "
                                        + "version.");
            }
        }
        return listenerRegistration;
    }
}
