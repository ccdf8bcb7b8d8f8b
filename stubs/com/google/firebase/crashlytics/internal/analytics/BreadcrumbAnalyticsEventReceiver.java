package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Crashlytics' internal BreadcrumbAnalyticsEventReceiver: turns each
 * Analytics event into a breadcrumb "$A$:" + {"name":…,"parameters":{…}} for the registered handler.
 */
public class BreadcrumbAnalyticsEventReceiver implements AnalyticsEventReceiver, BreadcrumbSource {
    private BreadcrumbHandler breadcrumbHandler;

    @Override
    public void onEvent(String name, Bundle params) {
        BreadcrumbHandler handler = breadcrumbHandler;
        if (handler == null) {
            return;
        }
        try {
            JSONObject parameters = new JSONObject();
            // Null params throw here, unlike the Crashlytics class, which skips this loop and
            // writes an empty parameters object.
            for (String key : params.keySet()) {
                parameters.put(key, params.get(key));
            }
            handler.handleBreadcrumb("$A$:" + new JSONObject().put("name", name).put("parameters", parameters));
        } catch (JSONException e) {
            Logger.getLogger().w("Unable to serialize Firebase Analytics event to breadcrumb.");
        }
    }

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        this.breadcrumbHandler = breadcrumbHandler;
    }
}
