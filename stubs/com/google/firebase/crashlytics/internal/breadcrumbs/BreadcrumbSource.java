package com.google.firebase.crashlytics.internal.breadcrumbs;

/**
 * Stand-in for Firebase Crashlytics' internal BreadcrumbSource: something that hands breadcrumbs
 * to a registered handler.
 */
public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler);
}
