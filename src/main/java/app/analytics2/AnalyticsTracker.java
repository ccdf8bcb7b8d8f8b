/*
 * Wraps a y2_2 instance and forwards each public call to one of its methods, so callers see
 * descriptive names instead of y2_2's own. The only state is the delegate given to the
 * constructor, and every method reads it without any checks of its own. The static create method
 * builds the delegate through y2_2.v and returns the tracker produced by its s method.
 */
package app.analytics2;

import app.util.EventListener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.y2_2;

import java.util.List;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Final and set once by the constructor; every instance method calls through it.
     */
    private final y2_2 delegate;

    public AnalyticsTracker(y2_2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Hands all five arguments to y2_2.v unchanged and returns the tracker produced by s on the
     * result.
     */
    public static AnalyticsTracker create(Context context, String appInstanceId, String sessionId, String gmpAppId,
                                          Bundle bundle) {
        return y2_2.v(context, appInstanceId, sessionId, gmpAppId, bundle).s();
    }

    public void setCurrentScreen(Activity activity, String screen, String title) {
        delegate.e(activity, screen, title);
    }

    public void setConditionalUserProperty(String name, String origin, Bundle bundle) {
        delegate.L(name, origin, bundle);
    }

    public String getSessionId() {
        return delegate.x();
    }

    /**
     * Note the argument order: origin comes before name here, and the fourth argument is always
     * true.
     */
    public void setUserProperty(String origin, String name, Object value) {
        delegate.h(origin, name, value, true);
    }

    public void removeUserProperty(String key) {
        delegate.J(key);
    }

    public String getAppInstanceId() {
        return delegate.y();
    }

    public List<Bundle> getConditionalUserProperties(String key, String origin) {
        return delegate.C(key, origin);
    }

    public String getCurrentScreenName() {
        return delegate.z();
    }

    public String getCurrentScreenClass() {
        return delegate.A();
    }

    public String getGmpAppId() {
        return delegate.B();
    }

    public int getMaxUserProperties(String appName) {
        return delegate.p(appName);
    }

    public Map<String, Object> getUserProperties(String origin, String name, boolean includeInternal) {
        return delegate.D(origin, name, includeInternal);
    }

    public long getTimestamp() {
        return delegate.q();
    }

    /**
     * Shares r with performEventAction; this one passes false and discards the returned Bundle.
     */
    public void setDefaultEventParameters(Bundle bundle) {
        delegate.r(bundle, false);
    }

    /**
     * Same call as setDefaultEventParameters but with true, and the resulting Bundle is returned
     * to the caller.
     */
    public Bundle performEventAction(Bundle args) {
        return delegate.r(args, true);
    }

    public void logEvent(String origin, String key, Bundle bundle) {
        delegate.I(origin, key, bundle);
    }

    public void setUserId(String userId) {
        delegate.H(userId);
    }

    public void setEventParameters(Bundle params) {
        delegate.d(params);
    }

    public void logEventInternal(Bundle bundle) {
        delegate.c(bundle);
    }

    public final void setDataCollectionEnabled(boolean enabled) {
        delegate.f(enabled);
    }

    public void addListener(AnalyticsListener listener) {
        delegate.b(listener);
    }

    /**
     * Adds nothing to EventListener; it only gives addListener a narrower parameter type.
     */
    public static interface AnalyticsListener extends EventListener {
    }
}
