package crashlytics.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Defers listener registration and event logging until the analytics connector is available.
 */
public class AnalyticsBridge {
    private final Deferred<AnalyticsConnector> analyticsProvider;
    /**
     * Replaced once, when the connector becomes available. addListener decides from this field's
     * type whether to keep listeners for replay.
     */
    private volatile BreadcrumbSource publisher;
    private final List<BreadcrumbHandler> pendingListeners;
    /**
     * forwardEvent reads this without the lock, so volatile makes the sink set in
     * onConnectorAvailable visible to later events.
     */
    private volatile AnalyticsEventLogger eventSink;

    public AnalyticsBridge(Deferred<AnalyticsConnector> deferredAnalytics) {
        this(deferredAnalytics, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    public AnalyticsBridge(
            Deferred<AnalyticsConnector> deferredAnalytics, BreadcrumbSource breadcrumbSource, AnalyticsEventLogger eventLogger) {
        this.analyticsProvider = deferredAnalytics;
        this.publisher = breadcrumbSource;
        this.pendingListeners = new ArrayList<>();
        this.eventSink = eventLogger;

        // This runs last, so pendingListeners and both fields are set even if the callback fires
        // at once.
        registerWhenAvailable();
    }

    /**
     * Returns a {@link AnalyticsEventLogger} that forwards each event to the current event sink.
     */
    public AnalyticsEventLogger createEventSink() {
        // The reference reads eventSink on every call, so sinks handed out before the connector
        // arrives reach the new sink afterwards.
        return AnalyticsBridge.this::forwardEvent;
    }

    /**
     * Returns a {@link BreadcrumbSource} that adds listeners through this bridge.
     */
    public BreadcrumbSource createListener() {
        return AnalyticsBridge.this::addListener;
    }

    /**
     * Registers for Analytics events once the Analytics SDK is available.
     */
    private void registerWhenAvailable() {
        analyticsProvider.whenAvailable(this::onConnectorAvailable);
    }

    private void forwardEvent(String name, Bundle extras) {
        eventSink.logEvent(name, extras);
    }

    /**
     * Adds an event listener to receive Analytics events.
     *
     * <p>This method may be called before Analytics is available; this adds to the subscription
     * list so that it can be wired up once Analytics is ready.
     */
    private void addListener(BreadcrumbHandler listener) {
        synchronized (this) {
            // While the publisher is still a DisabledBreadcrumbSource, keep the listener so
            // onConnectorAvailable can add it to the new publisher. It goes to the current
            // publisher either way.
            if (publisher instanceof DisabledBreadcrumbSource) {
                pendingListeners.add(listener);
            }
            publisher.registerBreadcrumbHandler(listener);
        }
    }

    /**
     * Handles the connection to Analytics. This will be given a provider of an
     * {@link AnalyticsConnector} once it is ready.
     *
     * <p>This method registers listeners against the underlying Analytics framework as well as
     * notifies any delayed listeners of Analytics being ready.
     */
    private void onConnectorAvailable(Provider<AnalyticsConnector> connectorProvider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector analytics = connectorProvider.get();
        CrashlyticsOriginAnalyticsEventLogger analyticsEventLogger = new CrashlyticsOriginAnalyticsEventLogger(analytics);
        ConnectorListener subscriber = new ConnectorListener();

        // If neither origin registers, the initial publisher and sink stay in place and pending
        // listeners are never replayed.
        if (AnalyticsBridge.registerCrashlyticsListener(analytics, subscriber) != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsEventReceiver eventPublisher = new BreadcrumbAnalyticsEventReceiver();
            BlockingAnalyticsEventLogger eventSink =
                    new BlockingAnalyticsEventLogger(analyticsEventLogger, 500, TimeUnit.MILLISECONDS);
            // Replay and swap hold the same lock as addListener, so no listener can be added
            // between copying the list and replacing the publisher, where it would be lost.
            synchronized (this) {
                for (BreadcrumbHandler listener : pendingListeners) {

                    eventPublisher.registerBreadcrumbHandler(listener);
                }
                subscriber.setPublisher(eventPublisher);
                subscriber.setEventSink(eventSink);
                this.publisher = eventPublisher;
                this.eventSink = eventSink;
            }
        } else {
            Logger.getLogger()
                    .w(
                            "Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Tries the "clx" origin first and falls back to "crash". It returns null only when both fail,
     * and the update notice is logged only when the fallback succeeds.
     */
    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(
            AnalyticsConnector analytics, ConnectorListener subscriber) {
        AnalyticsConnector.AnalyticsConnectorHandle listenerRegistration =
                analytics.registerAnalyticsConnectorListener("clx", subscriber);
        if (listenerRegistration == null) {
            Logger.getLogger()
                    .d(
                            "Could not register AnalyticsConnectorListener with Crashlytics origin.");
            listenerRegistration =
                    analytics.registerAnalyticsConnectorListener("crash", subscriber);
            if (listenerRegistration != null) {
                Logger.getLogger()
                        .w(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                                        + "performance and compatibility with Crashlytics, please update to the latest "
                                        + "version.");
            }
        }
        return listenerRegistration;
    }
}
